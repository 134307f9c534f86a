package com.garrobex.tasksnotes.ui.property.binding;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.garrobex.common.ui.editor.ContentField;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.FolderPropertyEditView;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;

/**
 * A binding to the folder edit view: it shows the item's folder, follows the account chosen in
 * the account edit view (another account brings its default folder) and writes the folder picked.
 */
public class FolderPropertyBinding extends ContentField<FolderPropertyEditView> {
    /**
     * The key for the account id in the values.
     */
    private final String accountIdKey;

    /**
     * The view choosing the item's account.
     */
    private final AccountEditView accountView;

    /**
     * The folder saved last; the field is dirty when the view holds another one.
     */
    private long baseline = -1;

    /**
     * @param folderIdKey the key for the folder id in the values
     * @param accountIdKey the key for the account id in the values
     * @param folderTypes the two types of the folders offered
     * @param view the folder view
     * @param accountView the view choosing the item's account
     */
    public FolderPropertyBinding(final String folderIdKey, final String accountIdKey, final int[] folderTypes,
            final FolderPropertyEditView view, final AccountEditView accountView) {
        super(folderIdKey, view);
        this.accountIdKey = accountIdKey;
        view.setFolderTypes(folderTypes);
        // Until an item is read from the store, the item is a new one.
        view.setIsCreatingNew(true);
        this.accountView = accountView;
        accountView.addOnChangeListener(new PropertyEditView.OnChangeListener() {
            @Override
            public void onChanged() {
                // The local account (0) keeps no folders (its items get the folder 0), so the
                // field shows only for another account.
                view.setVisibility(hasFolders() ? View.VISIBLE : View.GONE);
                view.setAccountId(accountView.getAccount());
            }
        });
    }

    private boolean hasFolders() {
        return accountView.getAccount() > 0;
    }

    @Override
    public boolean isDirty() {
        final long folderId = getView().getFolderId();
        return hasFolders() && folderId > 0 && folderId != baseline;
    }

    @Override
    public void resetBaseline() {
        baseline = getView().getFolderId();
    }

    @Override
    protected void restoreFromCursor(final Cursor c) {
        baseline = c.getLong(c.getColumnIndexOrThrow(getKey()));
        getView().setIsCreatingNew(false);
        // The folder is set first, so it cancels a default lookup the account listener started.
        getView().setFolderId(baseline);
        getView().setAccountId(c.getLong(c.getColumnIndexOrThrow(accountIdKey)));
    }

    @Override
    public void readValues(final ContentValues from) {
        if (from.containsKey(accountIdKey)) {
            getView().setAccountId(from.getAsLong(accountIdKey));
        }
        if (from.containsKey(getKey())) {
            getView().setFolderId(from.getAsLong(getKey()));
        }
    }

    @Override
    public void writeValues(final ContentValues to) {
        // Without a folder nothing is written for this field.
        if (hasFolders() && getView().getFolderId() > 0) {
            to.put(getKey(), getView().getFolderId());
        }
    }

    @Override
    public void writeValuesAndReset(final ContentValues to) {
        writeValues(to);
        resetBaseline();
    }

    @Override
    public void onSaveInstanceState(final Bundle state) {
        state.putLong(getKey(), baseline);
    }

    @Override
    public void onRestoreInstanceState(final Bundle state) {
        if (state.containsKey(getKey())) {
            baseline = state.getLong(getKey());
        }
    }
}
