package com.garrobex.provider;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Uris of the contacts provider that the contact tags read.
 */
public final class ContactUris {

    /**
     * The data rows (email addresses, phone numbers, ...) of all contacts; a row is read at
     * DATA_URI/&lt;id&gt;.
     */
    public static final Uri DATA_URI = ContactsContract.Data.CONTENT_URI;

    private ContactUris() {
    }
}
