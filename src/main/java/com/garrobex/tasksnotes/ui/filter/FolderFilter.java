package com.garrobex.tasksnotes.ui.filter;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.garrobex.folder.service.FolderValue;
import com.garrobex.provider.ProviderContract;
import com.garrobex.provider.UriUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells which folders the app may offer. A folder belongs to an account, and the app may use the
 * folders of the local account (id 0) and of the accounts the accounts provider lists to it; when
 * those permissions change, a filter is loaded and made current. Until then every folder is
 * accepted.
 */
public final class FolderFilter {
    private static FolderFilter current;

    private final Set<Long> accountIds;

    private FolderFilter(Set<Long> accountIds) {
        this.accountIds = accountIds;
    }

    /**
     * Loads the accounts whose folders may be used now.
     */
    public static FolderFilter load(Context context) {
        final Set<Long> ids = new HashSet<>();
        ids.add(0L);
        try (Cursor c = context.getContentResolver().query(
                UriUtils.buildQueryUri(ProviderContract.Accounts.CONTENT_URI),
                new String[] {BaseColumns._ID}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        }
        return new FolderFilter(ids);
    }

    /**
     * Makes the filter the one {@link #accepts} applies.
     */
    public static synchronized void setCurrent(FolderFilter filter) {
        current = filter;
    }

    public static synchronized boolean accepts(FolderValue folder) {
        return current == null || current.accountIds.contains(folder.accountId);
    }
}
