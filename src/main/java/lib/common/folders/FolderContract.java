package lib.common.folders;

import android.net.Uri;

/**
 * Contract of the folder store, the separate program that keeps the folders of every account.
 */
public final class FolderContract {
    public static final String AUTHORITY = "com.garrobex.folders";

    private FolderContract() {
    }

    /**
     * The folders. A single folder is CONTENT_URI/&lt;id&gt;; writes (inserts, updates, deletes) go to
     * CONTENT_URI, and a deleted folder takes its subfolders with it. A folder's parent is the folder
     * whose entity_uri its parent_entity_uri names (none for a top-level folder); the store gives a
     * new folder the entity_uri CONTENT_URI/&lt;id&gt; when none is given.
     */
    public static final class Folders {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/folders");

        /** Where the folders are queried: the store answers queries at CONTENT_URI itself. */
        public static final Uri QUERY_URI = CONTENT_URI;

        /** The columns of a folder, as {@link com.garrobex.folder.service.FolderValue} reads them. */
        public static final String[] PROJECTION = new String[] {
                "_id", "entity_uri", "mime_type", "name", "description", "type", "account_id",
                "parent_entity_uri", "remote_id", "parent_remote_id", "capabilities", "timestamp",
                "creation_timestamp", "state", "sync1", "sync2", "sync3", "sync4", "sync5", "dirty",
                "last_sync_timestamp", "sync_enabled", "sync_on_demand_invoked_timestamp"
        };

        private Folders() {
        }
    }
}
