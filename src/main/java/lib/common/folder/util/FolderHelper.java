package lib.common.folder.util;

import android.content.Context;
import android.database.Cursor;

import lib.common.folders.FolderContract;
import lib.common.folders.UriHelper;

import com.garrobex.folder.service.FolderValue;

/**
 * Reads folders from the folder store.
 */
public final class FolderHelper {
    private FolderHelper() {
    }

    /**
     * Returns the folder of the account with the given id, or null when the store has no such
     * folder.
     */
    public static FolderValue getFolder(Context context, long accountId, long folderId) {
        try (Cursor c = context.getContentResolver().query(
                UriHelper.prepare(FolderContract.Folders.QUERY_URI), FolderContract.Folders.PROJECTION,
                "_id=? AND account_id=?",
                new String[] {Long.toString(folderId), Long.toString(accountId)}, null)) {
            return c != null && c.moveToFirst() ? new FolderValue(c) : null;
        }
    }
}
