package com.garrobex.provider;

import android.net.Uri;

/**
 * Contract of the accounts provider.
 */
public final class ProviderContract {
    public static final String AUTHORITY = "com.garrobex.note.provider.accounts";

    private ProviderContract() {
    }

    /**
     * The accounts: _id, capabilities (bit mask), display_name, type, profile_id, color. A
     * property of the accounts is read at CONTENT_URI/&lt;key&gt; and written by an update of
     * CONTENT_URI with {key: value}.
     */
    public static final class Accounts {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");

        private Accounts() {
        }
    }
}
