package com.garrobex.widget.tags.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.garrobex.profile.ProfileValue;
import com.garrobex.profile.ProfileManager;

/**
 * Singleton wrapper around the calls of the profile library.
 */
public class ProfileFacade {
    /**
     * The private constructor keeps getInstance as the only way to get an instance.
     */
    private ProfileFacade() {
    }

    public static ProfileFacade getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialized on the first call to getInstance. Java class initialization
     * creates the single instance lazily and exactly once, even across threads.
     */
    private static class InstanceHolder {
        private static ProfileFacade instance = new ProfileFacade();
    }

    /**
     * Unregisters a content observer for the given profile.
     */
    public void unregisterObserver(Context context, long profileId, ContentObserver observer) {
        // Every method passes its arguments on unchanged and keeps no state of its own.
        ProfileManager.unregisterObserver(context, profileId, observer);
    }

    /**
     * Sends an intent within the given profile.
     */
    public void sendIntentForProfile(Context context, ProfileValue managedProfile, Intent sendIntent) {
        ProfileManager.startActivityInProfile(context, managedProfile, sendIntent);
    }

    /**
     * Registers a content observer for the given profile.
     */
    public void registerObserver(Context context, long profileId, Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        ProfileManager.registerObserver(context, profileId, uri, notifyForDescendents, observer);
    }

    /**
     * Queries a content provider within the given profile.
     */
    public Cursor queryProfile(Context context, ProfileValue managedProfile, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return ProfileManager.query(context, managedProfile, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * Starts an activity for a result within the given profile.
     */
    public void startActivityForProfile(Activity startingActivity, ProfileValue managedProfile, Intent intent, int requestCode, Bundle options) {
        ProfileManager.startActivityForResult(startingActivity, managedProfile, intent, requestCode, options);
    }
}
