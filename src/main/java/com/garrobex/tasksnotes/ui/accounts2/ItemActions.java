package com.garrobex.tasksnotes.ui.accounts2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.QueryBuilder;
import com.garrobex.common.content.query.condition.Conditions;
import com.garrobex.common.logging.LogUtils;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.editor.ContentEditorView;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.common.ui.snackbar.SnackBarHost;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.UriUtils;
import com.garrobex.provider.types.TypesContract;
import com.garrobex.tasksnotes.ui.TasksNotesResources;
import com.garrobex.tasksnotes.ui.base.BaseDetailActivity;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.a.AlertUndoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class with various static helper functions for actions that can be performed on items.
 */
public final class ItemActions {

    public static final CharSequence LIST_SEPARATOR = ";";
    private static final Pattern NEWLINE_PATTERN = Pattern.compile("[\r\n]+");
    private static final String[] ACCOUNT_PROJECTION =
            new String[] { BaseColumns._ID, "account_id", "type",
                    "parent_entity_uri" };
    /**
     * Property keys are namespaced by this class's package. The key "sort" becomes
     * "com.garrobex.tasksnotes.ui.accounts2.sort". Moving the class to another package changes
     * every stored key.
     */
    private static final String KEY_PREFIX =
            ItemActions.class.getPackage().getName() + ".";

    private ItemActions() {

    }

    /**
     * A wrapper for an item id and account id. Also holds a profile.
     */
    public static class ProfileTarget {

        public final ProfileValue profile;

        /**
         * The ID of the matching type entry.
         */
        public final int itemId;

        /**
         * The account_id of the matching type entry.
         */
        public final long accountId;

        /**
         * Package-private, so outside the package targets come only from resolveTarget.
         */
        ProfileTarget(final ProfileValue profile, final int itemId,
                final long accountId) {
            this.profile = profile;
            this.itemId = itemId;
            this.accountId = accountId;
        }
    }

    /**
     * Returns the default profile target.
     *
     * @param context an application context.
     * @return the default profile target.
     */
    private static ProfileTarget getDefaultTarget(final Context context) {
        // Built once from the first context's current profile and kept for the life of the
        // process. itemId and accountId are 0, which marks the target as not tied to a type row.
        if (cachedDefaultTarget == null) {
            final ProfileValue profile = ProfileManager.getCurrentProfile(context);
            cachedDefaultTarget = new ProfileTarget(profile, 0, 0);
        }
        return cachedDefaultTarget;
    }
    private static ProfileTarget cachedDefaultTarget;

    /**
     * Start an activity to edit an item. The assumption here is that the item being edit
     * is in a cursor, from which we can extract the required information including its uri.
     *
     * @param cursor  the cursor item being editted.
     */
    public static void editFromCursor(final Object cursor, final Context context,
            final Class callingClass) {
        // Anything other than a Cursor is logged and ignored.
        if (cursor instanceof Cursor) {
            try {
                final Cursor d = (Cursor) cursor;
                // getColumnIndex returns -1 for a missing column, and the read that follows then
                // fails. The catch below turns that into a log entry.
                final String uri = d.getString(d.getColumnIndex(
                        "uri"));
                final String contentType = d.getString(d.getColumnIndex(
                        "mime_type"));
                final ProfileValue profile = ProfileManager.getProfileFromCursor(context, d);
                editCursorItem(context, uri, contentType, profile);
            } catch (final Exception e) {
                LogUtils.error("TaskNotesCommon", "error editting cursor item: %s",
                        e.toString());
            }
        } else {
            LogUtils.error("TaskNotesCommon", "editCursorItem expects a Cursor object: %s",
                    cursor.toString());
        }
    }

    /**
     * Start an activity to edit an item.
     *
     * @param context     the context of the activity to edit the item.
     * @param uri         the uri of the item to edit.
     * @param contentType the mimetype of the content for the item.
     * @param profile     the profile under which the edit operation is performed.
     */
    public static void editCursorItem(final Context context,
            final String uri, final String contentType, final ProfileValue profile) {
        LogUtils.info("TaskNotesCommon", "editCursorItem %s", uri);

        final Intent i = new Intent(Intent.ACTION_EDIT);
        i.setDataAndType(Uri.parse(uri), contentType);
        ProfileManager.putProfileExtra(i, profile);
        // The context must be an Activity, or the cast throws ClassCastException. The request code
        // is always 1.
        ProfileManager.startActivityForResult((Activity) context, profile, i,
                1, null);
    }

    /**
     * Start an activity to create a new item.
     *
     * @param context the context of the activity to create the item.
     * @param uri     the uri of the item to create.
     */
    public static void startCreateDetailsActivity(final Context context, final Uri uri,
            final String contentType, final ProfileValue profile,
            final String values_key, final ContentValues values) {
        LogUtils.info("TaskNotesCommon", "startCreateDetailsActivity %s", uri.toString());

        // Send the intent to launch a new activity to create the details for the item.
        final Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setDataAndType(uri, contentType);

        // The values are attached only when a key is given and there is at least one value.
        // Otherwise the insert starts blank.
        if ((values != null) && (values_key != null) && (values.size() > 0)) {
            intent.putExtra(values_key, values);
        }

        ProfileManager.putProfileExtra(intent, profile);
        ProfileManager.startActivity(context, profile, intent);
    }

    /**
     * Shares an item via native share intent.
     *
     * @param context  the application context.
     * @param profile  the profile under which the share operation is to be performed.
     * @param subject  the subject of the shared item.
     * @param body     the body of the shared item.
     * @param mimeType the MIME type of the body.
     */
    public static void shareItem(final Context context,
            final ProfileValue profile, final String subject,
            final String body, final String mimeType) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(mimeType);
        Preconditions.checkNotNull(body);
        Preconditions.checkNotNull(subject);
        // A null profile falls back to the current profile.
        final ProfileValue targetProfile = profile == null ?
                ProfileManager.getCurrentProfile(context) : profile;
        TelemetryUtils.trackButtonClick("details/share");
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType(mimeType);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The chooser is started under the target profile, so the share targets come from that
        // profile.
        ProfileManager.startActivity(context, targetProfile,
                Intent.createChooser(sendIntent,
                        context.getString(
                                TasksNotesResources.string.abc_shareactionprovider_share_with)));
    }

    /**
     * Delete the targets items provided.
     *
     * @param context Context to use to fetch resources.
     * @param uri     The uri to use for the delete operation.
     * @param items   The items to be deleted.
     */
    public static void deleteItems(final Context context, final Uri uri,
            final ArrayList<ItemInfo> items) {
        Preconditions.checkNotNullWithMessage(context, "Context is null");
        Preconditions.checkNotNullWithMessage(uri, "Delete uri is null");
        Preconditions.checkNotNullWithMessage(items, "Items to delete is null");

        // An empty list does nothing, so buildInClause is never called with 0.
        if (items.size() > 0) {
            final HashMap<Long, ArrayList<String>> itemMap =
                    groupByProfile(items);
            for (final Map.Entry<Long, ArrayList<String>> entry : itemMap.entrySet()) {
                final long profileId = entry.getKey();
                final ArrayList<String> ids = entry.getValue();
                // Each profile gets its own delete, because the delete runs through that profile's
                // resolver. The ids of one profile share a single IN clause.
                final String[] selectionArgs = toStringArray(ids);
                final String selection = buildInClause(selectionArgs.length);
                LogUtils.debug("TaskNotesCommon", "selection=%s\nargs=%s", selection,
                        Arrays.toString(selectionArgs));

                final int count = ResolverWrapper.deleteWithProfile(context,
                        ProfileValue.fromId(profileId), uri, selection, selectionArgs);

                // Only a count of zero or less is logged. A count lower than the number of ids
                // passes without notice, and the other profiles are still processed.
                if (count <= 0) {
                    LogUtils.error("TaskNotesCommon", "Failed to delete items. Uri:%s;Profile:%d",
                            uri.toString(), entry.getKey());
                }
            }
        }
    }

    /**
     * Take the items provided by the user and group them by profile.
     *
     * @param items the list of items to group by profile.
     * @return map between profile and item ids that belong to that profile.
     */
    static HashMap<Long, ArrayList<String>> groupByProfile(
            final ArrayList<ItemInfo> items) {
        // Generate a list of tuple items per profile
        final HashMap<Long, ArrayList<String>> itemMap = new HashMap<>();
        for (final ItemInfo info : items) {
            // Ids are kept as strings because they become selection arguments for the IN clause.
            final long profileId = info.profile.profileId;

            ArrayList<String> ids;
            if (!itemMap.containsKey(profileId)) {
                ids = new ArrayList<String>();
            } else {
                ids = itemMap.get(profileId);
            }
            ids.add(String.valueOf(info.id));
            // Storing the list again only matters the first time a profile is seen. After that the
            // map already holds the same list.
            itemMap.put(profileId, ids);
        }

        return itemMap;
    }

    /**
     * Take the  items provided by the user and group them by account ID. Null items are
     * skipped.
     *
     * @param items List of items to group.
     * @return map between account id and list of item ids that belong to that account.
     */
    public static Map<String, List<String>> groupByAccount(final List<ItemInfo> items) {
        Preconditions.checkNotNullWithMessage(items, "List of items cannot " +
                "be null.");

        final Map<String, List<String>> itemMap = new HashMap<>();

        for (final ItemInfo item : items) {
            if (item != null) {
                // Account ids become string keys. Within each account, ids keep the order of the
                // input list.
                final String accountId = String.valueOf(item.accountId);
                final String id = String.valueOf(item.id);
                if (!itemMap.containsKey(accountId)) {
                    final List<String> ids = new ArrayList<>();
                    ids.add(id);

                    itemMap.put(accountId, ids);
                } else {
                    itemMap.get(accountId).add(id);
                }
            } else {
                LogUtils.warn("TaskNotesCommon", "Ignoring attempt to group a null item by " +
                        "account.");
            }
        }

        return itemMap;
    }

    /**
     * Build an 'IN' clause with a select and number of arguments.
     *
     * @param argCount number of parameters
     * @return select string
     */
    public static String buildInClause(final int argCount) {
        final String parameter = "?";
        // Builds "_id IN (?,?,?)" when argCount is 3: one "?" plus argCount - 1 copies of ",?".
        // argCount must be at least 1, because 0 would pass -1 to repeat. deleteItems keeps to
        // this since every profile group holds at least one id.
        return String.format(Locale.US, "%s IN (%s)", BaseColumns._ID, parameter + repeat(",?", argCount - 1));
    }

    private static String repeat(final String pattern, int n) {
        // n must not be negative, because StringBuilder throws NegativeArraySizeException for a
        // negative capacity. The capacity is exact, so appending never grows the buffer.
        final StringBuilder sb = new StringBuilder(pattern.length() * n);
        while (n-- > 0) {
            sb.append(pattern);
        }
        return sb.toString();
    }

    //converts ArrayList<String> to String array

    /**
     * @param list list to be converted
     * @return array with same elements as list.
     */
    private static String[] toStringArray(final ArrayList<String> list) {
        // The array has exactly the list's size, so toArray fills and returns it rather than
        // allocating another.
        final String[] array = new String[list.size()];
        return list.toArray(array);
    }

    /**
     * @param activity Base details activity
     * @return true if details activity was launched internally.
     */
    public static boolean isInternalCaller(
            final BaseDetailActivity activity) {
        Preconditions.checkNotNullWithMessage(activity, "Details activity cannot be null.");
        final String caller = activity.getCallingPackage();
        // getCallingPackage is null when the activity was not started for a result. The equals
        // checks then return false, and the caller counts as external.
        return activity.getPackageName().equals(caller) ||
                "com.garrobex.infrastructure".equals(caller);
    }

    /**
     * Extract required extras (account id, subject and account/profile information) from
     * the editor and pass them to the provided intent.
     *
     * @param intent          Intent to put the extras on.
     * @param editorView      Editor to read the data from
     * @param accountColumn   Account column name
     * @param subjectColumn   Subject column name
     */
    public static void putEditorExtras(final Intent intent, final ContentEditorView editorView,
            final String accountColumn, final String subjectColumn) {
        Preconditions.checkNotNullWithMessage(intent, "Intent cannot be null.");
        Preconditions.checkNotNullWithMessage(editorView, "Editor cannot be null.");
        Preconditions.checkNotNullWithMessage(accountColumn, "Account column name cannot be null.");
        Preconditions.checkNotNullWithMessage(subjectColumn, "Subject column name cannot be null.");

        final ContentValues values = new ContentValues();
        editorView.applyValues(values);

        // getAsLong returns null when the column is missing or not numeric, and that null is put
        // into the extra as-is.
        intent.putExtra("key_extra_account_id",
                values.getAsLong(accountColumn));
        intent.putExtra("key_extra_subject", values.getAsString(subjectColumn));
        intent.putExtra("key_extra_profile", editorView.getProfile());
        intent.putExtra("key_extra_uri", editorView.getUpdateUri());
    }

    /**
     * Show a snackbar with a truncated subject. If the provided subject is null or empty,
     * show an appropriate empty subject message.
     *
     * @param context   Application context with reference to strings.
     * @param callback  Undo callback to present with the snackbar.
     * @param subject   Subject to truncate.
     * @param noSubjId  String ID for a no-subject message. (e.g. "Delete this event?")
     * @param fmtId     String ID for a subject-formatted message.
     *                   (e.g. "Delete %1$s?")
     */
    public static void showSubjectSnackBar(final Context context,
            final AlertUndoHandler callback, final String subject, final int noSubjId,
            final int fmtId) {
        final String message = formatSubject(subject, context, noSubjId, fmtId);
        showSnackBar(context, callback, message);
    }

    /**
     * Show a snackbar with an undo option to explain to the user that {@code count} item(s)
     * were deleted.
     *
     * @param context  Application context with reference to strings.
     * @param callback Undo callback to present with the snackbar.
     * @param count    Count to use in the message
     */
    public static void showItemsDeletedSnackBar(final Context context,
            final AlertUndoHandler callback, final int count) {
        // count is passed twice. The first picks the plural form and the second fills the number
        // into the text.
        final String message = context.getResources().getQuantityString(
                TasksNotesResources.plurals.tasksnotesui_items_deleted, count, count);
        showSnackBar(context, callback, message);
    }

    /**
     * Show a snack bar with an action.
     *
     * @param context Context with reference to the snackbar controller and string resources.
     * @param action  The undo action to offer with the message.
     * @param message The message to show.
     * @throws IllegalArgumentException If {@code context} is not a {@link SnackBarHost}.
     */
    public static void showSnackBar(final Context context,
            final AlertUndoHandler action, final String message) {
        // The context must implement SnackBarHost. Otherwise this throws IllegalArgumentException
        // before anything is shown.
        if (!(context instanceof SnackBarHost)) {
            throw new IllegalArgumentException("Context should be an instance of ISnackbarController.");
        }

        ((SnackBarHost) context).showSnackBar(
                message,
                context.getResources().getString(TasksNotesResources.string.tasksnotesui_undo),
                action);
    }

    /**
     * Limit subject length to 60 characters. If the resulting subject is {@code  null} or
     * empty, return an appropriate empty subject string.
     *
     * @param subject      Subject to clip. May be null or empty.
     * @param context      Context to use to retrieve a no-subject string.
     * @param noSubjectId  ID of the no-subject string.
     * @param subjectFmtId ID of a string that formats with a subject.
     * @return A clipped subject string with formatting or the no subject string.
     */
    private static String formatSubject(final String subject,
            final Context context, final int noSubjectId, final int subjectFmtId) {
        Preconditions.checkNotNullWithMessage(context, "Context must not be null");
        String clippedSubject = subject;
        // Subjects longer than 60 characters keep their first 60 plus "...". A 75-character
        // subject becomes 63 characters.
        if ((clippedSubject != null) && (clippedSubject.length() > 60)) {
            clippedSubject = clippedSubject.substring(0, 60) + "...";
        }

        // The empty check runs after clipping. A subject made only of whitespace is not empty and
        // is still formatted.
        if ((clippedSubject == null) || clippedSubject.isEmpty()) {
            return context.getString(noSubjectId);
        } else {
            // The clipped subject fills the first argument of the format string, for example
            // "Delete %1$s?".
            return String.format(context.getString(subjectFmtId), clippedSubject);
        }
    }

    /**
     * Create a profile, item id and account id target for a provided account type on a
     * provided parent account ID.
     *
     * @param type            a type entry
     * @param entityId        an account ID; -1 matches any account
     * @param context         activity context with which to do content queries
     */
    public static ProfileTarget resolveTarget(final int type, final long entityId,
            final Context context) {
        // As a special case, if the entityId is 0, then return the default profile.
        if (entityId == 0) {
            // Every call with entityId 0 gets the same cached default target without querying.
            return getDefaultTarget(context);
        }

        final QueryBuilder qb = new QueryBuilder();
        qb.addCondition(Conditions.equalTo("type", type));
        // An entityId of -1 drops the account filter, so the first row of the given type in any
        // account is used.
        if (entityId != -1) {
            qb.addCondition(Conditions.equalTo("account_id", entityId));
        }
        qb.orderBy("type");
        final ContentQuery query = qb.build();

        final Uri uri = UriUtils.buildQueryUri(TypesContract.CONTENT_URI);

        final Cursor cursor = ResolverWrapper.query(context, uri, ACCOUNT_PROJECTION,
                query.getSelection(), query.getSelectionArgs(), query.getSortOrder());

        if (cursor != null) {
            try {
                // Only the first row is used, even when several accounts have this type.
                if (cursor.moveToFirst()) {
                    final ProfileValue cursorProfile =
                            ProfileManager.getProfileFromCursor(context, cursor);

                    final long accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
                    final int itemId = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));

                    return new ProfileTarget(cursorProfile, itemId, accountId);
                }
            } finally {
                cursor.close();
            }
        }

        // Reached when the query returns no cursor or no rows, so callers always get a non-null
        // target.
        return getDefaultTarget(context);
    }

    private static String prefixKey(String key) {
        return KEY_PREFIX + key;
    }

    /**
     * Get a property value by key from an account URI.
     *
     * @param context    Context to query with.
     * @param accountUri URI for an account.
     * @param key        Key of the property, without the package prefix.
     * @return The value for the property or null if the property does not exist.
     */
    public static String getProperty(Context context,
            Uri accountUri, String key) {
        Preconditions.checkNotNullWithMessage(context, "Context cannot be null.");
        Preconditions.checkNotNullWithMessage(accountUri, "Uri cannot be null.");
        Preconditions.checkNotNullWithMessage(key, "Property key cannot be null.");
        final String prefixed = prefixKey(key);

        String value = null;
        final Cursor cursor = ResolverWrapper.query(context,
                accountUri.buildUpon().appendPath(prefixed).build(),
                null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    value = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        // A missing property and a stored null both end up here and cannot be told apart.
        if (value == null) {
            LogUtils.error("TaskNotesCommon", "Unable to get property %s. Returning null.", prefixed);
        }

        return value;
    }

    /**
     * Set a property value by key for an account URI in every accessible profile.
     *
     * @param context    Context to update with.
     * @param accountUri Account URI to update.
     * @param key        Key for the property updated.
     * @param value      Value for the property updated.
     */
    public static void setProperty(Context context, Uri accountUri,
            String key, String value) {
        Preconditions.checkNotNullWithMessage(context, "Context cannot be null.");
        Preconditions.checkNotNullWithMessage(accountUri, "Uri cannot be null.");
        Preconditions.checkNotNullWithMessage(key, "Property key cannot be null.");

        final String prefixed = prefixKey(key);
        final ContentValues cv = new ContentValues();
        // A null value is put as-is into the update.
        cv.put(prefixed, value);

        // The same update is sent to every accessible profile. A failure in one profile is logged
        // and does not stop the others. Anything other than exactly one updated row counts as a
        // failure.
        final ProfileValue[] profiles = ProfileManager.getAccessibleProfiles(context);
        if (profiles != null) {
            for (final ProfileValue profile : profiles) {
                final int count = ResolverWrapper.updateWithProfile(context,
                        profile, accountUri, cv, null, null);

                if (count != 1) {
                    LogUtils.error("TaskNotesCommon", "Unable to update property %s in profile %d.",
                            prefixed, profile.profileId);
                }
            }
        }
    }

    /**
     * Whether the current layout direction is RTL.
     *
     * @param context An application context.
     * @return Whether the current layout direction is RTL.
     */
    public static boolean isRtl(Context context) {
        return (context.getResources().getConfiguration().getLayoutDirection() ==
                View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Explicitly requests the soft keyboard for the given view.
     *
     * @param context The activity context.
     * @param view    The view that should receive the input.
     * @return true if the attempt to show the soft input succeeded.
     */
    public static boolean showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 request the keyboard with no extra behaviour. The result is false when the
            // input method service is missing or the view cannot take input.
            return imm.showSoftInput(view, 0);
        }
        return false;
    }

    /**
     * Converts a value in pixels to a value in density independent pixels.
     *
     * @param pixels  The value in pixels.
     * @param context Context for display metrics.
     * @return The value in density independent pixels.
     */
    public static float pxToDp(float pixels, Context context) {
        final DisplayMetrics metrics =
                context.getResources().getDisplayMetrics();

        // densityDpi / DENSITY_DEFAULT gives the scaling from dps to pixels.
        // We want its inverse.
        final float scale = metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        return (pixels / scale);
    }
}
