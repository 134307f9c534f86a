package com.garrobex.tasksnotes.ui.accountswitch;

import android.app.Activity;

import com.garrobex.common.ui.check.DialogFragmentUtils;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.ItemEditActivity;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * Watches the account field of a new item. When the user switches a tagged item to another
 * account, a dialog from {@link #createDialog(String, long)} asks to confirm; confirming keeps the
 * new account (dropping the tags if the dialog says so), cancelling puts the previous account
 * back. An item without tags switches without asking.
 */
public abstract class AccountSwitchController {

    private static final String DIALOG_TAG = "account_switch_dialog";

    private final Activity activity;
    private final ItemEditActivity editActivity;
    private final AccountEditView accountEditView;
    private final TagsProperty tagsProperty;

    /**
     * The account the item is on as far as the user agreed.
     */
    private ProfileValue profile;
    private long account;

    private final AccountSwitchDialog.AccountSwitchListener switchListener =
            new AccountSwitchDialog.AccountSwitchListener() {
                @Override
                public void onSwitchConfirmed(final boolean dropTags) {
                    if (dropTags) {
                        tagsProperty.setTags("");
                    }
                    acceptAccount();
                }

                @Override
                public void onSwitchCancelled() {
                    accountEditView.restoreAccount(profile, account);
                }
            };

    public AccountSwitchController(final Activity activity, final ItemEditActivity editActivity,
            final AccountEditView accountEditView, final TagsProperty tagsProperty) {
        this.activity = activity;
        this.editActivity = editActivity;
        this.accountEditView = accountEditView;
        this.tagsProperty = tagsProperty;
        this.profile = accountEditView.getProfile();
        this.account = accountEditView.getAccount();

        accountEditView.addOnChangeListener(new PropertyEditView.OnChangeListener() {
            @Override
            public void onChanged() {
                onAccountChanged();
            }
        });

        // A dialog shown before the activity was recreated answers to this controller now.
        final AccountSwitchDialog dialog =
                (AccountSwitchDialog) activity.getFragmentManager().findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            dialog.setAccountSwitchListener(switchListener);
        }
    }

    /**
     * Makes the dialog confirming the switch.
     *
     * @param newAccountName the display name of the selected account
     * @param newAccountCapabilities the capabilities of the selected account
     */
    protected abstract AccountSwitchDialog createDialog(String newAccountName, long newAccountCapabilities);

    private void onAccountChanged() {
        final long newAccount = accountEditView.getAccount();
        final ProfileValue newProfile = accountEditView.getProfile();
        if (newAccount == account && newProfile.equals(profile)) {
            return;
        }

        // Accounts set while loading an existing item, or on an item without tags, need no answer.
        if (!editActivity.isNewItem() || tagsProperty.getTagsAsList().isEmpty()) {
            acceptAccount();
            return;
        }

        final AccountSwitchDialog dialog = createDialog(accountEditView.getSelectedAccountDisplayName(),
                accountEditView.getSelectedAccountCapabilities());
        dialog.setAccountSwitchListener(switchListener);
        DialogFragmentUtils.showDialogSafely(activity.getFragmentManager(), dialog, DIALOG_TAG);
    }

    private void acceptAccount() {
        profile = accountEditView.getProfile();
        account = accountEditView.getAccount();
        tagsProperty.setProfile(profile);
    }
}
