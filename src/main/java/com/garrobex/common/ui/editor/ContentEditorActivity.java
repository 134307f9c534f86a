package com.garrobex.common.ui.editor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.check.DialogFragmentUtils;
import com.garrobex.common.ui.check.ThemedToast;
import com.garrobex.common.ui.discard.DiscardChangesDialog;

/**
 * Base class for adding content creation, view support to an activity. The subclasses must be
 * able to provide a valid {@link ContentEditorView} through {@link #createEditor()}.
 * They may override {@link #getInitialValues(Intent)} to be able to set some initial values for
 * new item creation.
 */
public abstract class ContentEditorActivity extends AppCompatActivity implements
        ContentEditorView.ChangeListener {

    private final int layoutResId;
    private final int editorContainerId;
    private final int savedMessageId;
    private final int deletedMessageId;
    private final int confirmMessageId;
    private ContentEditorView contentEditor;
    /**
     * null means no id was parsed. 0 means the data URI's last segment was not a number. Both hide
     * the delete menu item.
     */
    private Long itemId = null;
    /**
     * discarded and deleted stop onPause from saving. savedOnPause is carried through instance
     * state into the next onCreate.
     */
    private boolean discarded = false;
    private boolean deleted = false;
    private boolean savedOnPause;

    /**
     * {@link ContentEditorActivity} subclass must call this constructor. It is meant to provide
     * the basic layout for the editor.
     *
     * @param layoutResId id of the basic layout, with Toolbar support
     * @param editorContainerId the container id in which the editor will be instantiated
     * @param savedMessageId message id of the message which is shown once the item has been
     *                       saved
     * @param deletedMessageId  message id of the message which shows that item was deleted
     * @param confirmMessageId  message id of the message which asks the user for delete
     *                          confirmation
     */
    public ContentEditorActivity(int layoutResId,
                                 int editorContainerId,
                                 int savedMessageId,
                                 int deletedMessageId,
                                 int confirmMessageId) {
        this.layoutResId = layoutResId;
        this.editorContainerId = editorContainerId;
        this.savedMessageId = savedMessageId;
        this.deletedMessageId = deletedMessageId;
        this.confirmMessageId = confirmMessageId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contentEditor != null) {
            contentEditor.release();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(layoutResId);

        final Toolbar toolbar = findViewById(CommonUiResources.ResId.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleUpPress();
                }
            });
        }

        // Load from the database on first creation, or when onPause already wrote the changes
        // there. Otherwise the restored instance state supplies the field values.
        boolean startLoad = (savedInstanceState == null || (savedInstanceState != null &&
                savedInstanceState.getBoolean("saved_on_pause", false)));
        setupEditor(startLoad);

        // Dialog callbacks are plain fields, not fragment state, so recreated dialogs must have
        // them attached again.
        if (savedInstanceState != null) {
            restore();
        }
    }

    /**
     * Action(s) performed in onCreate()
     */
    private void setupEditor(boolean startLoad) {
        // createEditor must not return null, and the editor is attached to its container before
        // open().
        contentEditor = createEditor();
        ViewGroup editorContainer = findViewById(editorContainerId);
        editorContainer.addView(contentEditor);

        contentEditor.open(this, parseItemId(getIntent()), startLoad, getInitialValues(getIntent()));
        // The listener is added after open(), so any change notification raised during open() does
        // not reach this activity.
        contentEditor.addListener(this);
    }

    protected ContentEditorView getEditor() {
        return contentEditor;
    }

    /**
     * Returns null unless the intent is ACTION_INSERT and carries a ContentValues extra. A null
     * result lets open() load by id instead.
     */
    protected ContentValues getInitialValues(Intent intent) {
        // Only provide default values when the intent indicates that the new item
        // is being created through an insert.
        if (intent != null && Intent.ACTION_INSERT.equals(intent.getAction())) {
            if (intent.hasExtra(getValuesExtraKey())) {
                Parcelable parcelableContentValues =
                        intent.getParcelableExtra(getValuesExtraKey());
                if (parcelableContentValues != null &&
                        parcelableContentValues instanceof ContentValues) {
                    return (ContentValues) parcelableContentValues;
                }
            }
        }
        return null;
    }

    protected abstract String getValuesExtraKey();

    /**
     * Sets the itemId field as a side effect. For other actions it returns the field's current
     * value, which is null on the first call.
     */
    private Long parseItemId(Intent intent) {
        // Only take IDs if the activity was called with the proper actions
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_EDIT.equals(action)) {
            String uriString = intent.getDataString();
            if (uriString != null) {
                try {
                    Uri uri = Uri.parse(uriString);
                    // A last segment such as "abc", or no segment at all, makes Long.valueOf throw
                    // NumberFormatException, and the id becomes 0.
                    itemId = Long.valueOf(uri.getLastPathSegment());
                    Logger.info("ContentEditorActivity", "uri=" + uri + ", id=" + itemId);
                } catch (NumberFormatException e) {
                    itemId = 0L;
                }
            } else {
                Logger.error("ContentEditorActivity", "intent.getDataString is null");
            }
        }
        return itemId;
    }

    // Restores dialog callbacks
    private void restore() {
        // These tags must match the ones used when the dialogs were shown.
        DiscardChangesDialog discardDialog =
                (DiscardChangesDialog) getFragmentManager().findFragmentByTag(
                        "DiscardChangesDialogFragment");
        if (discardDialog != null) {
            discardDialog.setDiscardListener(new DiscardChangesCallback());
        }

        BaseConfirmDialog dialog = (BaseConfirmDialog) getFragmentManager().
                findFragmentByTag(TAG_DELETE_DIALOG);
        if (dialog != null) {
            dialog.setConfirmCallback(new BaseConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm(BaseConfirmDialog dialog) {
                    deleteItem();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shadows the itemId field; this is the menu item id.
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            handleUpPress();
            return true;
        } else if (itemId == CommonUiResources.ResId.menu_save) {
            saveAndFinish();
            return true;
        } else if (itemId == CommonUiResources.ResId.menu_delete) {
            confirmDelete();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected boolean isDirty() {
        if (contentEditor != null) {
            return contentEditor.isDirty();
        }
        return false;
    }

    /**
     * Called when the user accepts discarding the changes
     * made in the {@link DiscardChangesDialog}.
     */
    private class DiscardChangesCallback implements DiscardChangesDialog.DiscardListener {
        @Override
        public void onDiscardClicked(View v) {
            discardAndFinish();
        }

        @Override
        public void onCancelClicked(View v) {
        }
    }

    protected void handleUpPress() {
        // Prompt the user if necessary, the finish in either case.  Note that the prompt may be
        // asynchronous (so this method may return before leaving) and that the prompt result
        // handler could complete the finish.
        if (contentEditor.isDirty()) {
            final DiscardChangesDialog fragment = new DiscardChangesDialog();
            fragment.setDiscardListener(new DiscardChangesCallback());
            DialogFragmentUtils.showDialogSafely(getFragmentManager(), fragment, "DiscardChangesDialogFragment");
        } else {
            discardAndFinish();
        }
    }

    /**
     * discarded is set before finish(), so the following onPause skips the save.
     */
    private void discardAndFinish() {
        discarded = true;
        finish();
    }

    private void saveAndFinish() {
        // Nothing is saved here directly. Clearing discarded lets onPause save the dirty fields.
        discarded = false;
        finish();
    }

    private void confirmDelete() {
        DeleteConfirmDialog deleteDialog = DeleteConfirmDialog.newInstance(confirmMessageId);
        deleteDialog.setConfirmCallback(new BaseConfirmDialog.ConfirmCallback() {
                               @Override
                               public void onConfirm(BaseConfirmDialog dialog) {
                                   deleteItem();
                               }
                           });
        deleteDialog.show(getFragmentManager(), TAG_DELETE_DIALOG);
    }

    private void deleteItem() {
        // deletion doesn't make any sense if there is no data in the intent
        if (getIntent().getData() != null) {
            // deleted is set only on success, so after a failed delete, onPause still saves dirty
            // changes. The activity finishes in every case.
            String text;
            if (contentEditor.delete()) {
                deleted = true;
                text = getString(deletedMessageId);
            } else {
                text = getString(CommonUiResources.ResString.commonui_delete_failed);
            }
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    protected boolean hasUnsavedChanges() {
        return !deleted && !discarded && contentEditor.isDirty();
    }

    /**
     * Saving is skipped during configuration changes, because the edits travel through instance
     * state instead. savedOnPause tells the next onCreate to reload.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Save any changes, unless this is a configuration change.
        savedOnPause = false;
        if (!isChangingConfigurations() && hasUnsavedChanges()) {
            contentEditor.save();
            savedOnPause = true;
        }
    }

    @Override
    public void onChanged(ContentEditorView editor, boolean saved) {
        // The flag is the save result passed by ContentEditorView. A save with hidden
        // content passes false, so it never shows this toast.
        if (saved && !editor.isToastSuppressed()) {
            ThemedToast.makeText(editor.getContext(), savedMessageId, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Persist Item ID
        if (itemId != null) {
            // Stored as a primitive, so a null id is simply left out of the Bundle.
            outState.putLong("saved_item_id_tag", itemId.longValue());
        }

        // Persist editor
        outState.putParcelable("saved_editor_tag", contentEditor.onSaveInstanceState());

        // Read back in onCreate to decide whether to start the loader.
        outState.putBoolean("saved_on_pause", this.savedOnPause);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The same Parcelable goes to both editor restore calls: the first restores view state,
        // the second the editor's field data.
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the editor view state
        contentEditor.onRestoreInstanceState(savedInstanceState.getParcelable("saved_editor_tag"));

        // Restore Item ID
        if (savedInstanceState.containsKey("saved_item_id_tag")) {
            // A restored id also decides whether the delete menu item is shown.
            this.itemId = savedInstanceState.getLong("saved_item_id_tag");
        }

        // Restore the underlying editor state back to the editor widgets.
        contentEditor.restoreEditorState(savedInstanceState.getParcelable("saved_editor_tag"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate our menu.
        getMenuInflater().inflate(CommonUiResources.ResMenu.commonui_details_menu, menu);

        // If itemId is empty, then deleting is meaningless since it is a "new" item.  Do
        // not show the 'delete' menu item.
        if (itemId == null || itemId == 0) {
            MenuItem menuItem = menu.findItem(CommonUiResources.ResId.menu_delete);
            if (menuItem != null) {
                menuItem.setVisible(false);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Must be implemented to provide a {@link ContentEditorView} instance which represents the
     * UI which gathers the user input(s).
     *
     * @return the editor instance. MUST not be <code>null</code>, otherwise
     * {@link #onCreate(Bundle)} would fail
     */
    protected abstract ContentEditorView createEditor();

    /**
     * The message id is kept in the fragment arguments so it survives recreation. The confirm
     * callback does not survive, which is why restore() sets it again.
     */
    public static class DeleteConfirmDialog extends BaseConfirmDialog {
        public static DeleteConfirmDialog newInstance(int messageId) {
            DeleteConfirmDialog result = new DeleteConfirmDialog();
            Bundle args = new Bundle();
            args.putInt(ARG_ID_TAG, messageId);
            result.setArguments(args);
            return result;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int messageId = getArguments().getInt(ARG_ID_TAG);

            return new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(messageId)
                    .setPositiveButton(
                            CommonUiResources.ResString.commonui_dialog_button_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    onConfirmed();
                                }
                            })
                    .setNegativeButton(CommonUiResources.ResString.commonui_cancel, null)
                    .create();
        }
    }

    private static abstract class BaseConfirmDialog extends DialogFragment {

        public interface ConfirmCallback {
            void onConfirm(BaseConfirmDialog dialog);
        }

        private ContentEditorActivity.BaseConfirmDialog.ConfirmCallback confirmCallback = null;

        public void setConfirmCallback(ContentEditorActivity.BaseConfirmDialog.ConfirmCallback confirmCallback) {
            this.confirmCallback = confirmCallback;
        }

        protected void onConfirmed() {
            // Confirming is a no-op when no callback has been attached.
            if (confirmCallback != null) {
                confirmCallback.onConfirm(this);
            }
        }
    }

    /**
     * Used both to show the delete dialog and to find it again in restore().
     */
    private static final String TAG_DELETE_DIALOG = "simple_content_editor_activity.f_delete_dialog";

    private static final String ARG_ID_TAG = "confirm_string_id";
}
