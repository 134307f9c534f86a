package com.garrobex.common.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v14.preference.SwitchPreference;
import android.util.AttributeSet;

import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.preferences.EditablePreferences;
import com.garrobex.profile.ProfileManager;
import com.garrobex.theme.ThemeManager;

public class ThemeSwitchPreference extends SwitchPreference {
    private final ThemeManager themeManager;
    private SharedPreferences mirrorPreferences;

    /**
     * Returns the cross-profile preferences when cross-profile is enabled and the current
     * profile is not the personal one; otherwise returns the default preferences. When
     * cross-profile is enabled in the personal profile, the value stored under the key is
     * copied into the cross-profile preferences.
     *
     * @param ctx active context
     * @param key key whose value needs to be retrieved
     * @param defaultPrefs application default preferences
     * @param crossProfilePreferences cross-profile shared preferences
     */
    public static SharedPreferences getThemedPreferences(final Context ctx, final String key,
            final SharedPreferences defaultPrefs, final EditablePreferences crossProfilePreferences) {
        Preconditions.checkNotNull(ctx);
        Preconditions.checkNotEmpty(key);
        Preconditions.checkNotNull(defaultPrefs);
        Preconditions.checkNotNull(crossProfilePreferences);

        SharedPreferences toBeUsedPreferences = defaultPrefs;
        if (ProfileManager.isCrossProfileEnabled(ctx)) {
            // Only profile id 0 counts as personal; every other profile reads the cross-profile
            // preferences.
            if (ProfileManager.getCurrentProfile(ctx).id != 0L) {
                toBeUsedPreferences = crossProfilePreferences;
            } else {
                // in personal now, so copy the value, if set, into the cross-profile prefs
                final String val = defaultPrefs.getString(key, null);
                // Only a stored value is copied, so a missing key leaves the cross-profile
                // preferences untouched.
                if (val != null) {
                    crossProfilePreferences.edit().putString(key, val).apply();
                }
            }
        }

        // In the personal profile the default preferences are returned even when cross-profile is
        // enabled.
        return toBeUsedPreferences;
    }

    public ThemeSwitchPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        themeManager = ThemeManager.getInstance(context);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.preference.Preference#persistBoolean(boolean)
     */
    @Override
    protected boolean persistBoolean(final boolean value) {
        // The switch is stored as a flavour string, not a boolean. Nothing is written, and false
        // is returned, when the value equals what is already stored.
        if (shouldPersist() && value != getPersistedBoolean(false /* unused */)) {
            final String flavour = value ? themeManager.getDarkFlavour() : themeManager.getLightFlavour();
            getSharedPreferences().edit().putString(getKey(), flavour).apply();
            if (mirrorPreferences != null) {
                mirrorPreferences.edit().putString(getKey(), flavour).apply();
            }
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v7.preference.Preference#getPersistedBoolean(boolean)
     */
    @Override
    protected boolean getPersistedBoolean(final boolean defaultValue) {
        // defaultValue is not used. A missing key reads as the light flavour, and any value other
        // than the dark flavour reads as false.
        final String flavour = getSharedPreferences().getString(getKey(), themeManager.getLightFlavour());
        return flavour.equals(themeManager.getDarkFlavour());
    }
}
