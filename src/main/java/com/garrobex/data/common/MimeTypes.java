package com.garrobex.data.common;

import com.garrobex.accountsprovider.contract.AccountsContract;

/**
 * Shared mime types.
 */
public final class MimeTypes {
    /** The type of the add-account (insert) screen: the accounts program's type. */
    public static final String INSERT_TYPE = AccountsContract.CONTENT_TYPE;

    private MimeTypes() {
    }
}
