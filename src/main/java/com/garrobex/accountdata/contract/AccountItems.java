package com.garrobex.accountdata.contract;

import android.net.Uri;

import com.garrobex.notesprovider.contract.NotesUris;

/**
 * The items of all accounts. Providers notify this URI whenever any account's items change.
 */
public final class AccountItems {
    public static final Uri CONTENT_URI = Uri.parse("content://" + NotesUris.AUTHORITY + "/account_items");

    private AccountItems() {
    }
}
