package com.garrobex.concierge;

import android.content.Context;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * Utility class which encapsulates Android profile resolution logic.
 */
public class ProfileResolver {
    /**
     * Android profile resolution.
     *
     * @param context the Android context
     *
     * @return the resolved profile
     */
    public static ProfileValue resolveProfile(Context context) {
        ProfileValue profile = ProfileManager.getCurrentProfile(context);
        if (ProfileManager.isManagedProfile(context, profile)) {
            if (ProfileManager.isCrossProfileEnabled(context)) {
                profile = ProfileManager.getEarliestProfile(context);
            }
        }
        return profile;
    }
}
