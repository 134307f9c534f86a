package com.garrobex.tasksnotes.ui.accounts2;

import android.app.Activity;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.util.HashMap;

/**
 * Utility class to look up accounts by their id using a Loader.
 */
public class AccountLookup {

    /**
     * Filled only by loadAccounts and cleared on reset. It is empty until the first load finishes.
     */
    private final HashMap<Long, Account> accountsById = new HashMap<>();
    private final Activity activity;

    /**
     * Constructor to initialize a lookup.
     * This call will do an asynchronous call to load the available accounts.
     *
     * @param activity  the calling activity
     * @param loaderId  the ID of the loader
     * @param capabilities the selection argument of the capability filter of the account query
     * @param headerId  the string resource of the optional header row
     */
    public AccountLookup(final Activity activity,
            final int loaderId,
            final long capabilities,
            int headerId) {
        this.activity = activity;
        // A null activity fails here, before any loader is started.
        Preconditions.checkNotNullWithMessage(this.activity, "Activity is null");

        AccountLoader.AccountLoaderCallbacks callback =
                new AccountLoader.AccountLoaderCallbacks(this.activity, capabilities) {

                    @Override
                    public void onLoadFinished(Loader loader, Object data) {
                        // Routes through this class's onLoadComplete. The super call reaches the
                        // empty onCursorLoaded, and then the map is rebuilt.
                        onLoadComplete(loader, (Cursor) data);
                    }

                    @Override
                    public void onLoaderReset(Loader loader) {
                        super.onLoaderReset(loader);
                        accountsById.clear();
                    }

                    @Override
                    public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
                        super.onLoadComplete(loader, cursor);
                        loadAccounts(cursor);
                    }

                    @Override
                    public void onCursorLoaded(int loaderId, Cursor cursor) {
                    }
                };

        callback.setHeaderResId(headerId);
        // The map stays empty until the first result arrives, so lookups made right after
        // construction find nothing.
        LoaderManagerWrapper.initLoader(this.activity, loaderId, Bundle.EMPTY, callback);
    }

    /**
     * Does the lookup has the accountID.
     *
     * @param accountID the ID of the account
     * @return true if the account is available in our lookup
     */
    public boolean hasAccount(long accountID) {
        return accountsById.containsKey(accountID);
    }

    /**
     * Returns a fully specified account.
     *
     * @param accountID the ID of the account
     * @return the Account
     */
    public Account getAccount(long accountID) {
        // Unknown ids, including every id asked before loading, give null.
        if (accountsById.containsKey(accountID)) {
            return accountsById.get(accountID);
        } else {
            return null;
        }
    }

    private void loadAccounts(Cursor cursor) {
        // Cleared first, so a null or empty cursor leaves no stale accounts and still reaches
        // onAccountsLoaded.
        accountsById.clear();
        if (cursor != null && cursor.moveToFirst()) {
            // The profile is read once, on the first row, and shared by every account.
            ProfileValue profile = ProfileManager.getProfileFromCursor(activity, cursor);

            int accountIndex = cursor.getColumnIndex("_id");
            int accountNameIndex = cursor.getColumnIndex("display_name");
            int accountColorIndex = cursor.getColumnIndex("color");

            do {
                long id = cursor.getLong(accountIndex);
                int color = cursor.getInt(accountColorIndex);
                Account account = new Account(profile, id, cursor.getString(accountNameIndex), color);
                // Rows with a duplicate id replace the earlier entry.
                accountsById.put(account.accountId, account);
            } while (cursor.moveToNext());
        }
        onAccountsLoaded();

    }

    /**
     * Called when the accounts have been loaded into our list.
     */
    protected void onAccountsLoaded() {
    }

}
