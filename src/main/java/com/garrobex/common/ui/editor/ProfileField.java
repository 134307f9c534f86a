package com.garrobex.common.ui.editor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.garrobex.profile.ProfileAware;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * The profile is resolved in this order: a profile-aware view, then the value loaded from the
 * cursor or saved state, then the current profile.
 */
public abstract class ProfileField<T extends View> extends ContentField<T> implements
        ProfileAware {

    private final Context mContext;

    private ProfileValue profileValue;

    public ProfileField(Context context, String column, T view) {
        super(column, view);
        mContext = context;

        if (view instanceof ProfileAware) {
            profileValue = ((ProfileAware) view).getProfile();
        } else {
            profileValue = null;
        }
    }

    @Override
    public ProfileValue getProfile() {
        T view = getView();
        if (view instanceof ProfileAware) {
            // View is current source of truth for profile if it is aware of profiles.
            return ((ProfileAware) view).getProfile();
        } else if (profileValue != null) {
            // If view isn't profile aware, but we have one from the database, report that
            return profileValue;
        } else {
            // Finally, if neither is set, use the current profile as a default
            return ProfileManager.getCurrentProfile(mContext);
        }
    }

    @Override
    public boolean isDirty() {
        T view = getView();
        // Only a profile-aware view with a stored baseline can report a change. Every other
        // combination is never dirty.
        if (profileValue != null && view instanceof ProfileAware) {
            return !profileValue.equals(((ProfileAware) view).getProfile());
        }
        return false;
    }

    @Override
    public void refreshProfile() {
        T view = getView();
        if (view instanceof ProfileAware) {
            // If view profile aware, then re-read the profile to get our new value
            profileValue = ((ProfileAware) view).getProfile();
        } else {
            // If view isn't profile aware, clear the stored profile
            profileValue = null;
        }
    }

    @Override
    public void resetBaseline() {
        refreshProfile();
    }

    @Override
    protected void restoreFromCursor(Cursor cursor) {
        // The loaded profile becomes the baseline that isDirty compares against.
        profileValue = ProfileManager.getProfileFromCursor(mContext, cursor);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore our state from bundle, if it is set
        if (savedInstanceState.containsKey("com.garrobex.extras.profile.id")) {
            // A Bundle without the key leaves profileValue unchanged.
            profileValue = ProfileValue.fromId(savedInstanceState.getLong("com.garrobex.extras.profile.id"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save our state to a bundle, if it is not null
        if (profileValue != null) {
            // A null profile writes nothing, so a later restore keeps whatever value the field
            // already has.
            savedInstanceState.putLong("com.garrobex.extras.profile.id", profileValue.profileId);
        }
    }

    @Override
    public void writeValuesAndReset(ContentValues values) {
        // No profile column is written to values here. Only the baseline is reset, so isDirty is
        // false right afterwards.
        refreshProfile();
    }
}
