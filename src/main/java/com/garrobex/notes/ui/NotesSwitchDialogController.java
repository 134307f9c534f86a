/*
 * Account-switch controller for the note editor. It passes its constructor arguments unchanged to
 * AccountSwitchController and overrides only dialog creation, so switches show
 * NotesDropTagsDialog.
 */
package com.garrobex.notes.ui;

import android.app.Activity;

import com.garrobex.tasksnotes.ui.ItemEditActivity;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchController;
import com.garrobex.tasksnotes.ui.accountswitch.AccountSwitchDialog;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

public class NotesSwitchDialogController extends AccountSwitchController {

    public NotesSwitchDialogController(Activity activity, ItemEditActivity editActivity,
            AccountEditView accountEditView, TagsProperty tagsProperty) {
        super(activity, editActivity, accountEditView, tagsProperty);
    }

    /**
     * Called on account switch. Supplies NotesDropTagsDialog so the drop-tags message follows the
     * notes rule for account capabilities.
     */
    @Override
    protected AccountSwitchDialog createDialog(final String newAccountName, final long newAccountCapabilities) {
        // That dialog shows the drop-tags text only when capability bit 0x20000000000 is set, and
        // an empty message otherwise.
        return NotesDropTagsDialog.newInstance(newAccountName, newAccountCapabilities);
    }
}
