package com.garrobex.tasksnotes.ui.property.binding;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.utils.Logger;
import com.garrobex.common.ui.editor.ProfileField;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.property.AccountEditView;

/**
 * A binding to the account edit view that lets the user choose the account on the UI
 * and writes the default folder of the given folder type for that account.
 */
public class FolderBinding extends ProfileField<AccountEditView> {
    /**
     * The key for the folder type in the values.
     */
    private final String folderTypeKey;

    /**
     * The folder type used for selecting the default folder of the account.
     */
    private final int folderType;

    /**
     * Keep hold of the context.
     */
    private final Context mContext;

    /**
     * The id of the folder selected.
     */
    private long folderId;

    /**
     * Constructor for the binding.
     */
    public FolderBinding(final String folderIdKey, final String folderTypeKey, final int folderType, final AccountEditView view, final Context context) {
        super(context, folderIdKey, view);
        this.folderType = folderType;
        this.folderTypeKey = folderTypeKey;
        this.mContext = context;
        // The baseline starts as the view's current account value. writeValuesAndReset later sets
        // it to the resolved target's accountId.
        this.folderId = this.getView().getAccount();
    }

    @Override
    public boolean isDirty() {
        // Also dirty when the view's account differs from the baseline. A baseline of -1 never
        // counts as a difference.
        return super.isDirty() || (folderId != -1L && folderId != this.getView().getAccount());
    }

    @Override
    public void resetBaseline() {
        super.resetBaseline();
        folderId = this.getView().getAccount();
    }

    @Override
    protected void restoreFromCursor(final Cursor c) {
        super.restoreFromCursor(c);
        // A null or empty cursor leaves both the baseline and the view unchanged. Otherwise the
        // cursor must already be on a row.
        if (c != null && c.getCount() > 0) {
            folderId = c.getLong(c.getColumnIndexOrThrow(this.getKey()));
            this.getView().restoreAccount(ProfileManager.getProfileFromCursor(mContext, c), folderId);
        }
    }

    @Override
    public void readValues(ContentValues from) {
        // Use the profile from the values when one is present.
        ProfileValue profileValue = getProfile();
        // A profile id in the values takes precedence over the binding's own profile.
        if (from.containsKey("com.garrobex.extras.profile.id")) {
            profileValue = ProfileValue.fromId(from.getAsLong("com.garrobex.extras.profile.id"));
        }

        // Without the key, the view keeps its current account.
        if (from.containsKey(getKey())) {
            this.getView().restoreAccount(profileValue, from.getAsLong(getKey()));
        }
    }

    @Override
    public void writeValues(ContentValues to) {
        // Look up the default folder of the folder type for the selected account.
        ItemActions.ProfileTarget target = ItemActions.resolveTarget(
                folderType, this.getView().getAccount(), mContext);

        if (target != null) {
            // This uses the same extras key that readValues reads the profile from.
            to.put("com.garrobex.extras.profile.id", target.profile.profileId);
            to.put(this.getKey(), target.accountId);
            to.put(this.folderTypeKey, target.itemId);
        } else {
            // On failure nothing is written for this field.
            Logger.e("TaskNotesCommon", "Unable to find default folder for account: %d, folder type: %d", this.getView().getAccount(), this.folderType);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Without the key, the baseline keeps its current value.
        if (state.containsKey(this.getKey())) {
            folderId = state.getLong(this.getKey());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong(this.getKey(), folderId);
    }

    @Override
    public void writeValuesAndReset(ContentValues to) {
        // Look up the default folder of the folder type for the selected account.
        ItemActions.ProfileTarget target = ItemActions.resolveTarget(
                folderType, this.getView().getAccount(), mContext);

        if (target != null) {
            // The resolved account can differ from the one selected. The view is moved to it so
            // the view and the baseline agree afterwards.
            folderId = target.accountId;
            to.put(this.getKey(), folderId);
            to.put(this.folderTypeKey, target.itemId);
            if (folderId != this.getView().getAccount()) {
                this.getView().restoreAccount(target.profile, folderId);
            }
            // This runs only when resolution succeeded. On failure the baseline is not reset, so
            // isDirty stays unchanged.
            super.writeValuesAndReset(to);
        } else {
            Logger.e("TaskNotesCommon", "Unable to find default folder for account: %d, folder type: %d", this.getView().getAccount(), this.folderType);
        }
    }
}
