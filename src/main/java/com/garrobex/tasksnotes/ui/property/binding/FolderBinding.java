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
     * The key for the folder id in the values.
     */
    private final String folderIdKey;

    /**
     * The folder type used for selecting the default folder of the account.
     */
    private final int folderType;

    /**
     * Keep hold of the context.
     */
    private final Context mContext;

    /**
     * The id of the account selected.
     */
    private long accountId;

    /**
     * Constructor for the binding.
     */
    public FolderBinding(final String accountIdKey, final String folderIdKey, final int folderType, final AccountEditView view, final Context context) {
        super(context, accountIdKey, view);
        this.folderType = folderType;
        this.folderIdKey = folderIdKey;
        this.mContext = context;
        // The baseline starts as the view's current account value. writeValuesAndReset later sets
        // it to the resolved target's accountId.
        this.accountId = this.getView().getAccount();
    }

    @Override
    public boolean isDirty() {
        // Also dirty when the view's account differs from the baseline. A baseline of -1 never
        // counts as a difference.
        return super.isDirty() || (accountId != -1L && accountId != this.getView().getAccount());
    }

    @Override
    public void resetBaseline() {
        super.resetBaseline();
        accountId = this.getView().getAccount();
    }

    @Override
    protected void restoreFromCursor(final Cursor c) {
        super.restoreFromCursor(c);
        // A null or empty cursor leaves both the baseline and the view unchanged. Otherwise the
        // cursor must already be on a row.
        if (c != null && c.getCount() > 0) {
            accountId = c.getLong(c.getColumnIndexOrThrow(this.getKey()));
            this.getView().restoreAccount(ProfileManager.getProfileFromCursor(mContext, c), accountId);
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
            to.put(this.folderIdKey, target.itemId);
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
            accountId = state.getLong(this.getKey());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putLong(this.getKey(), accountId);
    }

    @Override
    public void writeValuesAndReset(ContentValues to) {
        // Look up the default folder of the folder type for the selected account.
        ItemActions.ProfileTarget target = ItemActions.resolveTarget(
                folderType, this.getView().getAccount(), mContext);

        if (target != null) {
            // The resolved account can differ from the one selected. The view is moved to it so
            // the view and the baseline agree afterwards.
            accountId = target.accountId;
            to.put(this.getKey(), accountId);
            to.put(this.folderIdKey, target.itemId);
            if (accountId != this.getView().getAccount()) {
                this.getView().restoreAccount(target.profile, accountId);
            }
            // This runs only when resolution succeeded. On failure the baseline is not reset, so
            // isDirty stays unchanged.
            super.writeValuesAndReset(to);
        } else {
            Logger.e("TaskNotesCommon", "Unable to find default folder for account: %d, folder type: %d", this.getView().getAccount(), this.folderType);
        }
    }
}
