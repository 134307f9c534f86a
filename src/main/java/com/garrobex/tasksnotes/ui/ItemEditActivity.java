package com.garrobex.tasksnotes.ui;

/**
 * An activity editing an item whose account the user can switch (see
 * {@link com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchController}).
 */
public interface ItemEditActivity {

    /**
     * @return true while the edited item has not been saved yet; only such an item can be switched
     * to another account
     */
    boolean isNewItem();
}
