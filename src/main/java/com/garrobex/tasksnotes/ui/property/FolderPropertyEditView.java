/*
 * A form field that shows one folder for an account and lets the user choose it from a picker
 * dialog. Setting the account starts a background lookup of a default folder (FolderIdLoader) or
 * of the current folder's name (FolderNameLoader). A pick from the dialog comes back through
 * onFolderPicked into setFolderId, which records the first positive id as the original, cancels a
 * pending default lookup and loads the name. The account id and the current and original folder
 * ids survive save and restore in a Bundle that wraps the parent state.
 */
package com.garrobex.tasksnotes.ui.property;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import lib.common.folder.util.FolderHelper;
import lib.common.folders.FolderContract;
import lib.common.provider.UriUtils;

import com.garrobex.folder.service.FolderValue;
import com.garrobex.tasksnotes.ui.ResourceIds;
import com.garrobex.tasksnotes.ui.ResourceLayouts;
import com.garrobex.tasksnotes.ui.dialogs.folderpicker.FolderPickerDialogFragment;
import com.garrobex.tasksnotes.ui.filter.FolderFilter;

import java.lang.ref.WeakReference;

public class FolderPropertyEditView extends PropertyEditView
        implements FolderPickerDialogFragment.FolderPickerListener {
    /**
     * -1 means no account has been set yet; setAccountId treats both -1 and 0 as no real account.
     */
    private long accountId = -1;
    private Context context;
    /**
     * Holds the first positive id passed to setFolderId; originalFolderIdSet keeps later calls
     * from overwriting it.
     */
    private long originalFolderId = -1;
    private boolean creatingNew;
    private long folderId = -1;
    private boolean editable = true;
    /**
     * FolderIdLoader reads elements 0 and 1, so this must hold at least two types before a default
     * lookup runs.
     */
    private int[] folderTypes;
    private boolean originalFolderIdSet = false;
    /**
     * Kept so that a later setFolderId can cancel a default lookup that is still running.
     */
    private FolderIdLoader folderIdLoader;
    private TextView folderTextView;

    public FolderPropertyEditView(final Context context, final AttributeSet attrs) {
        super(context, attrs, 1);

        this.context = context;
        FrameLayout frame = findViewById(ResourceIds.property_edit_layout);
        // The folder layout is inflated into the frame supplied by the parent PropertyEditView.
        FrameLayout.inflate(context, ResourceLayouts.tasksnotesui_folder_property_edit, frame);

        folderTextView = findViewById(ResourceIds.property_edit_folder_text);

        // The whole row opens the picker, but only while editable is true.
        findViewById(ResourceIds.property_edit_layouts).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editable) {
                            showFolderPicker(context);
                        }
                    }
                });
    }

    public long getFolderId() {
        return folderId;
    }

    public long getOriginalFolderId() {
        return originalFolderId;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Anything other than a Bundle goes straight to the parent; otherwise the wrapped parent
        // state is unpacked so the parent receives only its own state.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("folder_edit_view.account_id")) {
                accountId = bundle.getLong("folder_edit_view.account_id");
            }
            if (bundle.containsKey("folder_edit_view.folder_id")) {
                folderId = bundle.getLong("folder_edit_view.folder_id");
            }
            if (bundle.containsKey("folder_edit_view.original_folder_id")) {
                originalFolderId = bundle.getLong("folder_edit_view.original_folder_id");
            }
            if (bundle.containsKey("folder_edit_view.state")) {
                state = bundle.getParcelable("folder_edit_view.state");
            }
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parentState = super.onSaveInstanceState();

        // Wraps the parent state with this view's ids under prefixed keys that
        // onRestoreInstanceState reads back.
        Bundle bundle = new Bundle();
        bundle.putLong("folder_edit_view.account_id", accountId);
        bundle.putLong("folder_edit_view.folder_id", folderId);
        bundle.putLong("folder_edit_view.original_folder_id", originalFolderId);
        bundle.putParcelable("folder_edit_view.state", parentState);
        return bundle;
    }

    public void setAccountId(long accountId) {
        boolean noAccount = accountId == -1 || accountId == 0;
        // A default folder is looked up when a real account is given but no folder is chosen yet.
        boolean getFolder = !noAccount && this.folderId < 0;

        // First call. With account 5 and no folder yet, getFolder is true and a default is looked
        // up; with a restored folder 12, only its name is loaded.
        if (this.accountId == -1) {
            this.accountId = accountId;

            if (!noAccount && this.folderId > 0) {
                loadFolderName();
            }
        } else if (this.accountId != accountId) {
            // Switching to another real account, such as 5 to 7, drops the current choice by
            // looking up a default for the new account. Switching to 0 or -1 stores the id and
            // loads nothing.
            getFolder = !noAccount;
            this.accountId = accountId;
        }

        if (getFolder) {
            folderIdLoader = new FolderIdLoader(this);
            folderIdLoader.execute();
        } else if (!noAccount) {
            loadFolderName();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setFolderId(long folderId) {
        // Ids of zero or below are ignored, so a -1 from FolderIdLoader when no folder qualifies
        // leaves the view unchanged.
        if (folderId > 0) {
            if (folderIdLoader != null) {
                folderIdLoader.cancel(true);
            }

            notifyChanged();

            if (!originalFolderIdSet) {
                originalFolderId = folderId;
                originalFolderIdSet = true;
            }

            this.folderId = folderId;
            loadFolderName();
        }
    }

    public void setFolderTypes(int[] types) {
        folderTypes = types;
    }

    public void setIsCreatingNew(boolean creating) {
        creatingNew = creating;
    }

    private void loadFolderName() {
        // With no folder chosen, the label is cleared instead of queried.
        if (folderId > 0) {
            new FolderNameLoader(this).execute();
        } else {
            folderTextView.setText("");
        }
    }

    private void showFolderPicker(Context context) {
        // The context must be a FragmentActivity. The tag lookup stops a second dialog from
        // opening while one is already shown.
        FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();
        FolderPickerDialogFragment tagFragment =
                (FolderPickerDialogFragment) manager.findFragmentByTag("FolderPickerDialogFragment");
        if (tagFragment == null) {
            tagFragment = FolderPickerDialogFragment.newInstance(creatingNew, accountId, folderId,
                    folderTypes);
            tagFragment.setFolderPickerListener(this);
            tagFragment.show(manager, "FolderPickerDialogFragment");
        }
    }

    @Override
    public void onFolderPicked(int folderId) {
        // The picked int id is widened to the long folder id.
        setFolderId(folderId);
    }

    /**
     * Runs a query for the account's folders whose type matches either of the first two folder
     * types, sorted by type and then _id. It returns the first folder that FolderFilter accepts,
     * or -1 if none does, the cursor is null or the view is gone. The weak reference keeps the
     * task from holding the view alive.
     */
    private static class FolderIdLoader extends AsyncTask<Void, Void, Long> {
        private WeakReference<FolderPropertyEditView> viewRef;

        FolderIdLoader(FolderPropertyEditView view) {
            viewRef = new WeakReference<FolderPropertyEditView>(view);
        }

        @Override
        protected Long doInBackground(Void... params) {
            FolderPropertyEditView view = viewRef.get();
            Long id;
            if (view != null) {
                try (Cursor c = view.context.getContentResolver().query(
                        UriUtils.toQueryUri(FolderContract.Folders.CONTENT_URI),
                        FolderContract.Folders.PROJECTION, "account_id=? AND (type=? OR type=?)",
                        new String[]{
                                Long.toString(view.accountId),
                                Integer.toString(view.folderTypes[0]),
                                Integer.toString(view.folderTypes[1])
                        }, "type,_id")
                ) {
                    id = -1L;

                    // The loop stops at the first accepted folder, so the sort order decides which
                    // folder becomes the default.
                    while (c != null && c.moveToNext()) {
                        FolderValue folder = new FolderValue(c);
                        if (FolderFilter.accepts(folder)) {
                            id = folder.id;
                            break;
                        }
                    }
                }
            } else {
                id = -1L;
            }
            return id;
        }

        @Override
        protected void onPostExecute(Long id) {
            // setFolderId ignores the -1 result, so the view keeps its state when no folder was
            // found.
            if (viewRef.get() != null) {
                viewRef.get().setFolderId(id);
            }
        }
    }

    /**
     * Looks up the name of the current folder in the background and writes it into the label.
     */
    private static class FolderNameLoader extends AsyncTask<Void, Void, String> {
        private WeakReference<FolderPropertyEditView> viewRef;

        FolderNameLoader(FolderPropertyEditView view) {
            viewRef = new WeakReference<FolderPropertyEditView>(view);
        }

        @Override
        protected String doInBackground(Void... params) {
            FolderPropertyEditView view = viewRef.get();
            String name;
            if (view != null) {
                try {
                    name = FolderHelper.getFolder(view.context, view.accountId, view.folderId).name;
                } catch (Exception e) {
                    name = "";
                }
            } else {
                name = "";
            }
            return name;
        }

        @Override
        protected void onPostExecute(String name) {
            // Once the view has been collected, the name is dropped.
            if (viewRef.get() != null) {
                viewRef.get().folderTextView.setText(name);
            }
        }
    }
}
