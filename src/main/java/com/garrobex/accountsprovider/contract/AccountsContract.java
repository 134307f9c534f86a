package com.garrobex.accountsprovider.contract;

/**
 * Contract of the accounts program.
 */
public final class AccountsContract {
    /** The type an ACTION_INSERT intent names to add an account. */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.garrobex.account";

    private AccountsContract() {
    }
}
