package com.garrobex.common.ui.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garrobex.common.log.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * ResolverWrapper class is a convenience class around the content resolver and the ProfileManager class.
 *
 * Each operation logs a SecurityException and returns a default value instead of throwing it.
 */
public final class ResolverWrapper {

    /**
     * Delete a row or rows based on the Uri and selection conditions.
     *
     * @param context The application context.
     * @param profileValue The profile to perform the operation on.
     * @param uri The Uri for the operation.
     * @param selection The SQL selection conditions.
     * @param args The SQL selection condition arguments.
     * @return The return values for the operation, or 0 if a security exception has occurred (insufficient permission).
     */
    public static int deleteWithProfile(Context context, ProfileValue profileValue, Uri uri, String selection, String[] args) {
        // A SecurityException leaves this at 0, the same value as deleting no rows.
        int result = 0;

        try {
            // profileValue must be non-null because profileId is read from it. Only
            // SecurityException is caught; other exceptions propagate.
            result = ProfileManager.delete(context, profileValue.profileId, uri, selection, args);
        } catch (SecurityException ex) {
            Logger.error("ResolverWrapper", ex.toString());
        }

        return result;
    }

    /**
     * Insert a new row into the provider using the supplied values and the Uri, through the
     * content resolver of the current profile.
     *
     * @param context The application context.
     * @param uri The Uri to insert.
     * @param values The values for the new row.
     * @return The Uri of the newly added row, or null if a security exception has occurred.
     */
    public static Uri insert(Context context, Uri uri, ContentValues values) {
        Uri result = null;

        try {
            // Uses the current profile's resolver directly, without ProfileManager.
            result = context.getContentResolver().insert(uri, values);
        } catch (SecurityException ex) {
            Logger.error("ResolverWrapper", ex.toString());
        }

        return result;
    }

    /**
     * Insert a new row into the provider using the supplied values and the Uri.
     *
     * This method is able to support cross profile inserts.
     *
     * @param context The application context.
     * @param profileValue The profile to perform the insert into.
     * @param uri The Uri to insert.
     * @param values The values for the new row.
     * @return The Uri of the newly added row, or null if a security exception has occurred.
     */
    public static Uri insertWithProfile(Context context, ProfileValue profileValue, Uri uri, ContentValues values) {
        Uri result = null;

        try {
            // profileValue must be non-null. A SecurityException leaves the result null.
            result = ProfileManager.insert(context, profileValue.profileId, uri, values);
        } catch (SecurityException ex) {
            Logger.error("ResolverWrapper", ex.toString());
        }

        return result;
    }

    /**
     * Query the provider to return data from the provider, filtered by the supplied
     * conditions, through the content resolver of the current profile.
     *
     * @param context The application context.
     * @param uri The Uri to perform the query on.
     * @param projection The SQL projection (which columns to return).
     * @param selection The SQL query selection clause.
     * @param selectionArgs The arguments for the selection clause.
     * @param sortOrder The sort order for the results.
     * @return The resulting cursor, or null if a security exception has occurred.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // Only SecurityException is caught. Other exceptions from the provider reach the
            // caller.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (SecurityException ex) {
            Logger.error("ResolverWrapper", ex.toString());
        }

        return cursor;
    }

    /**
     * Query the provider to return data from the provider, filtered by the supplied
     * conditions. This method is able to support queries on non-current profiles.
     *
     * @param context The application context.
     * @param profileValue The profile to perform the query on.
     * @param uri The Uri to perform the query on.
     * @param projection The SQL projection (which columns to return).
     * @param selection The SQL query selection clause.
     * @param selectionArgs The arguments for the selection clause.
     * @param sortOrder The sort order for the results.
     * @return The resulting cursor, or null if a security exception has occurred.
     */
    public static Cursor queryWithProfile(Context context, ProfileValue profileValue, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // Passes the whole ProfileValue, while the insert, update and delete methods pass only
            // its profileId.
            cursor = ProfileManager.query(context, profileValue, uri, projection, selection, selectionArgs, sortOrder);
        } catch (SecurityException ex) {
            Logger.error("ResolverWrapper", ex.toString());
        }

        return cursor;
    }

    /**
     * Update rows in the provider that meet the selection criteria by substituting in the
     * supplied values.
     *
     * @param context The application context.
     * @param profileValue The profile to perform the operation against.
     * @param uri The Uri to operate on.
     * @param values The values to apply to rows that meet the selection criteria.
     * @param selection The which rows to operate on
     * @param selectionArgs The arguments for the selection clause.
     * @return The number of rows affected, or 0 if the operation fails (insufficient permission)
     */
    public static int updateWithProfile(Context context, ProfileValue profileValue, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A SecurityException leaves this at 0, the same value as updating no rows.
        int result = 0;

        try {
            // profileValue must be non-null because profileId is read from it.
            result = ProfileManager.update(context, profileValue.profileId, uri, values, selection, selectionArgs);
        } catch (SecurityException ex) {
            Logger.error("ResolverWrapper", ex.toString());
        }

        return result;
    }
}
