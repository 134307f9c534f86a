package com.garrobex.notes.ui;

import com.garrobex.notes.R;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchDialog;

/**
 * Dialog prompting about dropping tags as part of the account switch.
 */
public class NotesDropTagsDialog extends AccountSwitchDialog {

    public static NotesDropTagsDialog newInstance(final String accountName,
                                             final long capabilities) {
        return (NotesDropTagsDialog) initInstance(new NotesDropTagsDialog(), accountName, capabilities);
    }

    @Override
    protected String getDropTagsMessage(long capabilities) {
        final int dropCategoriesStringResId;
        // Bit 0x20000000000 is 2^41. Only capabilities with that bit set get the drop-tags message.
        if ((capabilities & 0x20000000000L) != 0L) {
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
