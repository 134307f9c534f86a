package com.garrobex.provider.types;

import android.net.Uri;

/**
 * Contract of the types provider: per account, the entities of each type (for one, the default
 * folder). Columns _id, account_id, type, parent_entity_uri.
 */
public final class TypesContract {
    public static final String AUTHORITY = "com.garrobex.note.provider.types";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/types");

    private TypesContract() {
    }
}
