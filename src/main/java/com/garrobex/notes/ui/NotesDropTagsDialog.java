package com.garrobex.notes.ui;

import com.garrobex.notes.R;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchDialog;

/**
 * Dialog prompting about dropping tags as part of the account switch.
 */
public class NotesDropTagsDialog extends AccountSwitchDialog {

    public static NotesDropTagsDialog newInstance(final String accountType,
                                             final long accountId) {
        return (NotesDropTagsDialog) initInstance(new NotesDropTagsDialog(), accountType, accountId);
    }

    @Override
    protected String getDropTagsMessage(long accountId) {
        final int dropCategoriesStringResId;
        // Bit 0x20000000000 is 2^41. Only ids with that bit set get the drop-tags message.
        if ((accountId & 0x20000000000L) != 0L) {
            dropCategoriesStringResId = R.string.tasksnotesui_account_switch_dialog_drop_tags;
        } else {
            dropCategoriesStringResId = 0;
        }

        // A resource id of 0 means no message, and an empty string is returned instead of a
        // resource lookup.
        if (dropCategoriesStringResId == 0) {
            return "";
        } else {
            return getResources().getString(dropCategoriesStringResId);
        }
    }
}
