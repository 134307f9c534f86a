package com.garrobex.tasksnotes.ui.accounts2;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.profile.ProfileCursor;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.provider.ProviderContract;
import com.garrobex.provider.UriUtils;

import java.util.Locale;

/**
 * Utilities methods to interact with {@link Account}, like creating or parsing Cursors.
 */
public final class AccountUtils {

    /**
     * Each id is a string's hashCode times 53, computed in int and then widened to long, so the
     * product can wrap. For example, 100000000 * 53 gives 1005032704, not 5300000000. Treat these
     * ids as opaque.
     */
    public static final long headerTypeId = "HEADER_TYPE".hashCode() * 53;
    public static final long allItemsTypeId = "ALL_ITEMS_TYPE".hashCode() * 53;
    public static final long addAccountTypeId = "ACCOUNTS_LABEL_TYPE_ADD".hashCode() * 53;
    public static final long tagsLabelTypeId = "TAGS_LABEL_TYPE".hashCode() * 53;
    public static final long subscribeTypeId = "SUBSCRIBE_TYPE".hashCode() * 53;
    private static final long dividerTypeId = "DIVIDER_TYPE".hashCode() * 53;

    /**
     * The capability selection being used in a selection query.
     */
    public final static String capabilitySelection =
            String
                    .format(Locale.US, "(%s & ?) != 0", "capabilities");

    /**
     * Commonly used projection for querying accounts.
     */
    public final static String[] projection = new String[]{
            "_id",
            "capabilities",
            "display_name",
            "type",
            "profile_id",
            "color"
    };

    /**
     * Creates a cursor holding a single header row with the given name,
     * using the column layout of {@link #projection}.
     *
     * @return Returns a non-null cursor with the header row.
     */
    public static Cursor createHeaderCursor(String headerName, Context context) {
        // Construct & Add Header Row to Cursor
        MatrixCursor headerCursor = new MatrixCursor(projection);
        // The single header row is wrapped in a ProfileCursor for the current profile.
        headerCursor.addRow(headerRow(headerName, context));
        return new ProfileCursor(context, headerCursor, ProfileManager.getCurrentProfile(context));
    }

    public static Account createAllItemsAccount(Context context) {
        Preconditions.checkNotNullWithMessage(context, "Context must not be null.");
        // Id -1 with a null name is what typeOf reports as ALL_ITEMS_TYPE.
        return new Account(ProfileManager.getCurrentProfile(context),
                -1,
                null);
    }

    /**
     * Creates an {@code Account} with the id 0 in the current profile.
     *
     * @param context The current context
     * @return An {@code Account} object for the default local
     * account with the given display name.
     */
    private static Account createDefaultAccount(Context context, String displayName) {
        Preconditions.checkNotNullWithMessage(context, "Context must not be null.");

        ProfileValue profile = ProfileManager.getCurrentProfile(context);
        // Id 0, so typeOf reports this account as ACCOUNT_TYPE.
        return new Account(
                profile,
                0,
                displayName);
    }

    /**
     * Creates an {@code Account} object extracting the information from
     * the specified cursor. The cursor is not modified in any way.
     *
     * @param context The current context
     * @param cursor  The cursor containing an account
     * @return Returns the {@code Account} object that is
     * represented by the current account. A missing id column
     * gives the id -1, a missing name column a null name.
     */
    public static Account accountFromCursor(final Context context, Cursor cursor) {
        Preconditions.checkNotNullWithMessage(context, "Context must not be null.");
        Preconditions.checkNotNullWithMessage(cursor, "Cursor must not be null.");
        ProfileValue profileValue = ProfileManager.getProfileFromCursor(context, cursor);

        // Basic Account information
        int idIndex = cursor.getColumnIndex("_id");
        // Missing columns give -1 and null. If both are missing, typeOf sees the result as
        // ALL_ITEMS_TYPE.
        long accountId = -1;
        if (idIndex >= 0) {
            accountId = cursor.getLong(idIndex);
        } else {
            Logger.error("AccountUtils", "Missing id column in account cursor. Setting to %d", (long) -1);
        }

        String accountName = null;
        int accountNameIndex = cursor.getColumnIndex("display_name");
        if (accountNameIndex >= 0) {
            accountName = cursor.getString(accountNameIndex);
        } else {
            Logger.error("AccountUtils", "Missing name column in account cursor. Setting to null");
        }

        // No color is read, so the account gets the transparent resource default.
        return new Account(profileValue, accountId, accountName);
    }

    /**
     * Creates an {@code Account} with the id -1 and the given name
     * in the current profile.
     *
     * @param context The current context
     * @return An {@code Account} object with the given name.
     */
    public static Account createNamedAccount(final Context context, final String accountName) {
        Preconditions.checkNotNullWithMessage(context, "Context must not be null.");
        // Id -1 with a non-null name is classed as TAG_TYPE by typeOf. With a null name it is
        // ALL_ITEMS_TYPE.
        return new Account(
                ProfileManager.getCurrentProfile(context),
                -1,
                accountName);
    }

    /**
     * Identifies the type of the given account.
     *
     * @param account the account to identify
     * @return the type as a non-null string: ACCOUNT_TYPE,
     * ALL_ITEMS_TYPE or TAG_TYPE
     */
    public static String typeOf(Account account) {
        String type;
        // A null account counts as all items. Any id other than -1, including 0 from the default
        // account, is ACCOUNT_TYPE.
        if (account == null) {
            type = "ALL_ITEMS_TYPE";
        } else if (account.accountId == -1) {
            if (account.displayName == null) {
                type = "ALL_ITEMS_TYPE";
            } else {
                type = "TAG_TYPE";
            }
        } else {
            type = "ACCOUNT_TYPE";
        }
        return type;
    }

    /**
     * Creates a header row with the specified header name and Profile columns.
     * <p/>
     * This will have the same column layout as {@link #projection}.
     *
     * @param headerName The header name to be used.
     * @return The array of objects representing the header row.
     * @see MatrixCursor#addRow(Object[])
     */
    private static Object[] headerRow(String headerName, Context context) {
        ProfileValue currentProfile = ProfileManager.getCurrentProfile(context);

        // Values follow projection order: id, capabilities, display_name, type, profile_id, color.
        // Only the name and the current profile id vary.
        return new Object[]{
                0L,
                3332894621736L,
                headerName,
                0L,
                currentProfile.id,
                0L
        };

    }

    /**
     * Creates a divider row with nulls everywhere except for the div type.
     *
     * @return The array of objects representing the divider row.
     */
    public static Object[] dividerRow() {
        // Only the id, name and type slots are set, and the name is null, so the divider has no
        // label.
        return makeRow(dividerTypeId, null, "DIVIDER_TYPE");
    }

    /**
     * Creates a row with the specified account id, account name, and type.
     * <p/>
     * This will have the same column layout as defined in {@link #projection}.
     * <p/>
     * This is used to set information into {@link MatrixCursor}.
     *
     * @param id       the id associated with this row
     * @param name     the account name to be used, can be null if needed
     * @param typeName The name of the account type to insert
     * @return The array of objects representing the row.
     */
    public static Object[] makeRow(final long id, final String name, final String typeName) {
        // Construct & Add Row to Cursor
        return new Object[]{
                id,
                null,
                name,
                typeName,
                null,
                null
        };
    }

    /**
     * Adds a row for each tag in the given {@link Cursor} to the given
     * {@link MatrixCursor}, assuming the given {@code MatrixCursor}
     * has the same number of columns as per {@link #projection}.
     *
     * @param to      The matrix cursor to which tag rows should be added.
     * @param tagData The cursor containing the tag data.
     */
    public static void addTagRows(final MatrixCursor to, Cursor tagData) {
        // Ensure we can do the required operations.
        if (to == null) {
            Logger.error("AccountUtils", "Null MatrixCursor. Unable to add tags data.");
            return;
        }

        if (tagData == null) {
            Logger.error("AccountUtils", "Null tags cursor. Unable to add tags data.");
            return;
        }

        // Move to first to check whether there is any data in the cursor.
        if (!tagData.moveToFirst()) {
            Logger.error("AccountUtils", "Unable to move to first in tags cursor. Unable to add tags data.");
            return;
        }

        int idTagsColIndex = tagData.getColumnIndex("name");
        if (idTagsColIndex == -1) {
            Logger.error("AccountUtils", "Missing name column in tags cursor. Unable to add tags data.");
        } else {
            do {
                // Each row is guarded on its own, so a row that throws, for example one with a
                // null name, is skipped and the rest are still added.
                try {
                    String tag = tagData.getString(idTagsColIndex);
                    // The tag's id is its name's hashCode, so different names can share an id. For
                    // example, "Aa" and "BB" both hash to 2112.
                    to.addRow(makeRow(tag.hashCode(), tag, "TAG_TYPE"));
                } catch (Exception e) {
                    Logger.warn("AccountUtils", e, "Unable to add a particular tag's data");
                }
            } while (tagData.moveToNext());
        }
    }

    /**
     * Get the last added {@link Account} using
     * {@link android.provider.BaseColumns#_ID} for ordering.
     * If no valid Account is found a default account is created.
     *
     * @param c         the application context
     * @param capabilities the selection argument of the capability filter
     * @return the last added account or a default value, never null
     */
    private static Account lastAddedAccount(Context c, long capabilities) {
        Preconditions.checkNotNullWithMessage(c, "Context cannot be null");
        Account result = null;
        // Sorted by _id descending, so the first row is the most recently added account.
        Cursor cursor = ResolverWrapper.query(c, UriUtils.convert(ProviderContract.Accounts.CONTENT_URI),
                projection, capabilitySelection, new String[]{Long.toString(capabilities)},
                String.format(
                        Locale.US, "%s DESC", "_id"));
        try {
            if (cursor != null) {
                cursor.moveToFirst();
                ProfileValue profileValue = ProfileManager.getProfileFromCursor(c, cursor);
                // The value read here is the account's _id.
                long accountId = cursor.getLong(cursor.getColumnIndex("_id"));
                result = new Account(profileValue, accountId, null);
            }

        } catch (Exception e) {
            Logger.errorWithThrowable("TaskNotesCommon", e, "Unable to retrieve last added account.");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Make sure a valid account is returned.
        if (result == null) {
            // Falls back to id 0 with a null name in the current profile, so callers never get
            // null.
            result = createDefaultAccount(c, null);
        }
        return result;
    }

    /**
     * Helper method to create a string representation of last used.
     * This method will return null in case of error.
     *
     * @param last_used an {@code Account} object to create a property string
     * @return A string representation of the given {@code Account} object
     */
    private static String toLastUsedProperty(Account last_used) {
        String valueString = null;
        if (last_used != null && last_used.profile != null) {
            // Layout "profileId:accountId". For example, profile 10 and account 42 give "10:42",
            // which parseLastUsed reads back.
            valueString = String.format(Locale.US, "%d:%d", last_used.profile.id, last_used.accountId);
        } else {
            Logger.error("TaskNotesCommon",
                    "Could not create property from account."
                            + "Some arguments are null.");
        }
        return valueString;
    }

    /**
     * Helper method to create an {@link Account} from a last used property.
     * If no valid data is found, null is returned.
     *
     * @param last_used a property describing an {@code Account}
     * @return The corresponding {@code Account} object represented by
     * the property or null
     */
    private static Account parseLastUsed(String last_used) {
        Account a = null;
        try {
            // Only the first two fields are used. A missing field or a non-numeric value throws,
            // is logged, and gives null. For example, "10" alone gives null.
            String[] values = last_used.split(":");
            ProfileValue profile_id = ProfileValue.fromId(Long.valueOf(values[0]));
            long account_id = Long.valueOf(values[1]);
            a = new Account(profile_id, account_id, null);
        } catch (Exception e) {
            Logger.errorWithThrowable("TaskNotesCommon", e,
                    "Failed to parse last used account from property.");
        }
        return a;
    }

    /**
     * Helper method to read the last used property from the database.
     * If no property is found returns null.
     *
     * @param context the application context
     * @param uri     of the item to associate with a last used property
     * @return the last used account or null
     */
    private static Account readLastUsedProperty(Context context, Uri uri) {
        String lastUsedProperty = ItemActions.getProperty(context, uri,
                "lastUsedAccount");
        // The property name must match the one written in saveLastUsed.
        return lastUsedProperty != null ? parseLastUsed(lastUsedProperty) : null;
    }

    /**
     * Gets the last used {@code Account} object or the last
     * added (by {@link android.provider.BaseColumns#_ID}) account if
     * no property could be retrieved.
     *
     * @param context        the Context
     * @param uri            of an Item, whose 'last_used' property
     *                       will be used to return the
     *                       corresponding account
     * @param capabilities   the selection argument of the capability filter
     *                       used to find the last added account
     * @return the last used account
     */
    public static Account getLastUsedAccount(Context context, Uri uri, long capabilities) {
        // Check application context
        Preconditions.checkNotNullWithMessage(context, "Context cannot be null.");
        Preconditions.checkNotNullWithMessage(uri, "Uri cannot be null.");

        // Retrieve the last used account
        Account last_used = readLastUsedProperty(context, uri);
        // Malformed properties also parse to null, so they fall back to the last added account
        // too.
        if (last_used == null) {
            // otherwise return last added
            last_used = lastAddedAccount(context, capabilities);

            Logger.info("TaskNotesCommon", "Returning last added account %d", last_used.accountId);
        } else {
            Logger.info("TaskNotesCommon", "Returning last used account %d", last_used.accountId);
        }

        return last_used;
    }

    /**
     * Returns true if the last used account should be updated, false otherwise.
     * <p/>
     * The property is never updated if the account id equals the stored last used
     * account id. Otherwise, if {@code conditionAtWork} is true, it is updated unless
     * the account is the currently selected one; if false, it is updated only for
     * created items.
     *
     * @param context          the application context
     * @param uri              the location of the database
     * @param conditionAtWork  sensitive to the current active account
     * @param doCreate         true if a new item is to be saved in the database,
     *                         false for updating an existing one
     * @param locAccountId     the account id of the item to save
     * @return true if the account should be updated, false otherwise
     */
    private static boolean shouldUpdateLastUsed(Context context,
                                                Uri uri,
                                                boolean conditionAtWork,
                                                boolean doCreate,
                                                long locAccountId) {
        // Starts from doCreate. Without conditionAtWork, only created items update the property.
        boolean result = doCreate;
        Account old_la = readLastUsedProperty(context, uri);
        // A missing or unparsable property counts as id -1.
        long old_id = old_la != null ? old_la.accountId : -1;
        // An unchanged last used account is never updated.
        if (locAccountId == old_id) {
            result = false;
        }
        // Otherwise skip the update when the item belongs to the selected account.
        else if (conditionAtWork) {
            // Must run on the main thread, because getInstance throws on any other.
            Account selected = AccountSelection.getInstance().getSelectedAccount();
            long account_id = selected != null ? selected.accountId : -1;
            // With no selection, id -1, the result below is true for both creates and updates. So
            // conditionAtWork overrides doCreate.
            boolean has_selection = account_id != -1;
            if (doCreate) {
                // If a new item is to be created
                result = !(has_selection && locAccountId == account_id);
            } else {
                // If an item update is to be performed
                result = !(has_selection && locAccountId == account_id);
            }
        }
        return result;
    }

    /**
     * Saves the last used account property in the database.
     * The given argument {@code Account} object, which defines the last used account,
     * contains the account id and the profile id of the account associated with this
     * Item. Accounts with the id -1 are not saved.
     *
     * @param c            the application context
     * @param uriToSetTo   the uri to set the property to
     * @param conditionAtWork  sensitive to the current active account.
     * @param doCreate     if the usage is for created items.
     * @param last_used    the object representing the last used account
     */
    public static void saveLastUsed(Context c,
                                    Uri uriToSetTo,
                                    boolean conditionAtWork,
                                    boolean doCreate,
                                    Account last_used) {
        Preconditions.checkNotNullWithMessage(c, "Context cannot be null.");
        Preconditions.checkNotNullWithMessage(uriToSetTo, "Uri cannot be null.");
        Preconditions.checkNotNullWithMessage(last_used, "Account cannot be null.");
        // Accounts with id -1, such as the all-items and tag accounts, are never saved. A stored
        // id therefore never equals the -1 default used when no property exists.
        if (last_used.accountId != -1) {
            if (shouldUpdateLastUsed(c, uriToSetTo, conditionAtWork, doCreate, last_used.accountId)) {

                String valueString = toLastUsedProperty(last_used);
                // Null only when the account has no profile.
                if (valueString != null) {
                    ItemActions.setProperty(c, uriToSetTo,
                            "lastUsedAccount", valueString);
                } else {
                    Logger.error("TaskNotesCommon",
                            "Did not update last used account."
                                    + "Unable to create property from account.");
                }
            }
        }
    }
}
