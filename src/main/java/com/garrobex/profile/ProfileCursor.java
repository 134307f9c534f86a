package com.garrobex.profile;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

/**
 * A cursor that tells which profile its rows come from: respond() answers the origin profile key
 * that {@link ProfileManager#getProfileFromCursor} asks for.
 */
public class ProfileCursor extends CursorWrapper {

    private static final String ORIGIN_PROFILE = "com.garrobex.extras.profile.id";

    private final ProfileValue profile;

    public ProfileCursor(Context context, Cursor cursor) {
        this(context, cursor, ProfileManager.getProfileFromCursor(context, cursor));
    }

    public ProfileCursor(Context context, Cursor cursor, ProfileValue profile) {
        super(cursor);
        this.profile = profile;
    }

    @Override
    public Bundle respond(Bundle extras) {
        Bundle result = super.respond(extras);
        if (profile != null) {
            if (result == null || result == Bundle.EMPTY) {
                result = new Bundle();
            }
            result.putLong(ORIGIN_PROFILE, profile.serialNumber);
        }
        return result;
    }
}
