package com.garrobex.tasksnotes.ui.accountswitch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.tasksnotes.ui.TasksNotesResources;

/**
 * Asks the user to confirm switching an item to another account, telling what the item loses
 * there. The answer goes to the {@link AccountSwitchListener}; the owner sets it again after the
 * dialog was recreated.
 */
public abstract class AccountSwitchDialog extends DialogFragment {

    private static final String ARG_ACCOUNT_NAME = "account_switch_dialog.account_type";
    private static final String ARG_ACCOUNT_CAPABILITIES = "account_switch_dialog.account_id";

    /**
     * Told the user's answer.
     */
    public interface AccountSwitchListener {
        /**
         * @param dropTags true if the item's tags are to be dropped with the switch
         */
        void onSwitchConfirmed(boolean dropTags);

        void onSwitchCancelled();
    }

    private AccountSwitchListener listener;

    /**
     * Puts the target account into the dialog's arguments.
     *
     * @param accountName the name of the target account, shown in the title
     * @param capabilities the value {@link #getDropTagsMessage(long)} decides by
     */
    protected static AccountSwitchDialog initInstance(final AccountSwitchDialog dialog,
            final String accountName, final long capabilities) {
        final Bundle args = new Bundle();
        args.putString(ARG_ACCOUNT_NAME, accountName);
        args.putLong(ARG_ACCOUNT_CAPABILITIES, capabilities);
        dialog.setArguments(args);
        return dialog;
    }

    public void setAccountSwitchListener(final AccountSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * @return the message telling that the item's tags are dropped when switched to the given
     * account, or an empty string if that account keeps them
     */
    protected abstract String getDropTagsMessage(long capabilities);

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final String accountName = getArguments().getString(ARG_ACCOUNT_NAME);
        final String dropTagsMessage = getDropTagsMessage(getArguments().getLong(ARG_ACCOUNT_CAPABILITIES));
        final boolean dropTags = !TextUtils.isEmpty(dropTagsMessage);

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(TasksNotesResources.string.tasksnotesui_account_switch_dialog_title, accountName))
                .setPositiveButton(TasksNotesResources.string.tasksnotesui_account_switch_dialog_switch,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                if (listener != null) {
                                    listener.onSwitchConfirmed(dropTags);
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                        if (listener != null) {
                            listener.onSwitchCancelled();
                        }
                    }
                });
        if (dropTags) {
            builder.setMessage(dropTagsMessage);
        }
        return builder.create();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onSwitchCancelled();
        }
    }
}
