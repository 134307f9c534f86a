/*
 * Stand-in for the cross-profile agent's client library (another program): see CrossProfileState.
 * With no agent there is no other profile: the state is DISABLED, and the calls that would reach
 * the other profile reach nothing.
 */
package com.garrobex.hybridagentclient;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public final class CrossProfilePoint {

    private CrossProfilePoint() {
    }

    public static CrossProfileState fetchCrossProfileState(int crossProfileId, Context context, int uid) {
        return CrossProfileState.DISABLED;
    }

    public static Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder, Context context, int uid) {
        return null;
    }

    public static Uri insert(Uri uri, ContentValues values, Context context, int uid) {
        return null;
    }

    public static int update(Uri uri, ContentValues values, String selection, String[] selectionArgs,
            Context context, int uid) {
        return 0;
    }

    public static int delete(Uri uri, String selection, String[] selectionArgs, Context context, int uid) {
        return 0;
    }

    public static Bundle call(Uri uri, String method, String arg, Bundle extras, Context context, int uid) {
        return null;
    }

    public static void registerObserver(ContentObserver observer, Uri uri, boolean notifyDescendants,
            Context context, int uid) {
    }

    public static void unregisterObserver(ContentObserver observer, Context context, int uid) {
    }

    public static boolean isPackageEnabled(Context context, ComponentName component, int crossProfileId, int uid) {
        return false;
    }
}
