/*
 * Base editor screen for an item with a title and body, stored behind a content provider URI that
 * subclasses supply along with column names, the delete prompt and the toolbar background. It sets
 * up a close-icon toolbar and sends every startActivity call through an ExternalLinkHandler
 * registered for application lifecycle callbacks. It fills a new item from shared text and handles
 * the delete and save menu actions. A deleted flag, kept across instance-state saves, makes
 * hasUnsavedChanges report nothing once the item is removed, and saving also requires a reachable
 * provider.
 */
package com.garrobex.tasksnotes.ui.base;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.garrobex.common.ui.discard.DiscardChangesDialog;
import com.garrobex.common.ui.check.DialogFragmentUtils;
import com.garrobex.common.ui.editor.ContentEditorActivity;
import com.garrobex.common.ui.licensing.LicenseUtils;
import com.garrobex.profile.ProfileManager;
import com.garrobex.tasksnotes.ui.TasksNotesResources;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;

public abstract class BaseDetailActivity extends ContentEditorActivity {

    /**
     * Column names and format codes used to turn shared text into ContentValues: a text/html body
     * gets htmlFormatValue, and any other type gets plainFormatValue.
     */
    public static class Columns {
        public final String titleColumn;
        public final String bodyColumn;
        public final String formatColumn;
        public final int htmlFormatValue;
        public final int plainFormatValue;

        public Columns(final String titleColumn, final String bodyColumn, final String formatColumn,
                final int htmlFormatValue, final int plainFormatValue) {
            this.titleColumn = titleColumn;
            this.bodyColumn = bodyColumn;
            this.formatColumn = formatColumn;
            this.htmlFormatValue = htmlFormatValue;
            this.plainFormatValue = plainFormatValue;
        }
    }

    private static final String DELETED_KEY = "main_details_activity." + "deleted";

    /**
     * Set by deleteAndClose and restored in onCreate; once true, hasUnsavedChanges always returns
     * false.
     */
    protected boolean deleted = false;
    private ExternalLinkHandler linkHandler;
    private final Columns columns;

    public BaseDetailActivity(final int layoutResId, final int editorContainerId, final int loadFailedMessageId, final int deletedMessageId, final int confirmMessageId, final Columns columns) {
        super(layoutResId, editorContainerId, loadFailedMessageId, deletedMessageId, confirmMessageId);
        this.columns = columns;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            deleted = savedInstanceState.getBoolean(DELETED_KEY);
        }

        // The toolbar setup runs only when the layout has a Toolbar with this id.
        final View v = findViewById(TasksNotesResources.id.toolbar);
        if (v instanceof Toolbar) {
            final Toolbar toolbar = (Toolbar)v;
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);


            // The same drawable serves as both the action bar's home indicator and the toolbar's
            // navigation icon.
            final Drawable closeDrawable = getResources().getDrawable(
                    TasksNotesResources.drawable.ic_close_white_24dp);
            final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(closeDrawable);
            }
            toolbar.setNavigationIcon(closeDrawable);

            // The background is only replaced above API 22. A nonzero theme tint is multiplied
            // into a mutated copy of the drawable, so other users of that drawable keep their
            // colour; otherwise the plain resource is used.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                final TypedValue tintColor = new TypedValue();
                getTheme().resolveAttribute(TasksNotesResources.attr.actionbar_backgroundTint, tintColor, true);

                if (tintColor.data != 0) {
                    final Drawable background = getDrawable(getBackgroundResId());
                    background.mutate();
                    background.setColorFilter(tintColor.data, PorterDuff.Mode.MULTIPLY);
                    toolbar.setBackground(background);
                } else {
                    toolbar.setBackgroundResource(getBackgroundResId());
                }
            }
        }

        // Listen in again for the discard changes button
        final DiscardChangesDialog fragment = (DiscardChangesDialog) getFragmentManager().findFragmentByTag("DiscardConfirmationDialog");
        // A confirmation dialog that the fragment manager brought back with the activity gets a
        // new listener, so a discard click still saves and deletes.
        if (fragment != null) {
            fragment.setDiscardListener(new DiscardListener());
        }

        // Built with the saved state so its keyboard flag survives recreation. It is registered on
        // the application, which is why onDestroy must unregister it or it would keep receiving
        // callbacks and hold this activity.
        linkHandler = new ExternalLinkHandler(this, ProfileManager.getCurrentProfile(this), savedInstanceState);
        getApplication().registerActivityLifecycleCallbacks(linkHandler);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DELETED_KEY, deleted);
    }

    @Override
    protected void onDestroy() {
        getApplication().unregisterActivityLifecycleCallbacks(linkHandler);
        super.onDestroy();
    }

    @Override
    public void startActivity(final Intent intent) {
        // The handler gets the first chance: a view intent this app created that is not yet
        // handled is claimed and opened later. Any other intent starts normally.
        if (!linkHandler.handleLink(intent)) {
            super.startActivity(intent);
        }
    }

    protected abstract Uri getUri();

    protected abstract String getTitleColumn();

    protected abstract String getBodyColumn();

    protected abstract int getDeleteButtonText();

    protected abstract int getBackgroundResId();

    /**
     * Reports whether any provider answers for getUri() by acquiring a client and releasing it at
     * once (close on API 24+, release before). An exception while acquiring counts as no provider.
     */
    private boolean hasContentProvider() {
        ContentProviderClient contentProviderClient = null;
        try {
            contentProviderClient = getContentResolver().acquireContentProviderClient(getUri());
        } catch (final Exception e) {
            // Ignore
        }
        if (contentProviderClient != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                contentProviderClient.close();
            } else {
                contentProviderClient.release();
            }
        }
        return contentProviderClient != null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        // Deleting with unsaved edits first asks for confirmation. Otherwise tryDelete runs
        // directly, and if it declines, the item falls through to super.
        if (itemId == TasksNotesResources.id.menu_delete) {
            TelemetryUtils.trackButtonClick("details/delete");
            if (isDirty()) {
                final DiscardChangesDialog dialog = new DiscardChangesDialog();
                dialog.setMessageIds(getDeleteButtonText(), 0, TasksNotesResources.string.commonui_dialog_button_delete);
                dialog.setDiscardListener(new DiscardListener());
                DialogFragmentUtils.showDialogSafely(getFragmentManager(), dialog, "DiscardConfirmationDialog");
                return true;
            }
            if (tryDelete()) {
                return true;
            }
        } else if (itemId == TasksNotesResources.id.menu_save) {
            // Without a provider, saving is refused with a toast and super is not called for this
            // item.
            if (!hasContentProvider()) {
                Toast.makeText(this, TasksNotesResources.string.tasksnotesui_unable_to_save, Toast.LENGTH_LONG).show();
                return true;
            }
            TelemetryUtils.trackButtonClick("details/save");
            // The list shows the saved message from this result. It is set now, because the save
            // itself runs in onPause, after finish.
            final Intent result = new Intent();
            // The saved flag is true only when hasUnsavedChanges holds: not deleted, edited, and
            // the provider is reachable.
            result.putExtra("key_extra_is_item_saved", hasUnsavedChanges());
            result.putExtra("key_extra_is_creating_new", getEditor().isNewItem());
            setResult(RESULT_OK, result);
        } else if (itemId == android.R.id.home) {
            TelemetryUtils.trackButtonClick("details/discard");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Title and body are each added only when non-null, and the format column only alongside a
     * body. Example: subject null, text "hi", type text/plain gives the body plus
     * plainFormatValue, with no title.
     */
    private ContentValues buildValues(final String title, final String body, final String mimeType) {
        final ContentValues values = new ContentValues();
        if (title != null) {
            values.put(columns.titleColumn, title);
        }
        if (body != null) {
            values.put(columns.bodyColumn, body);
            values.put(columns.formatColumn,
                    "text/html".equals(mimeType) ? columns.htmlFormatValue : columns.plainFormatValue);
        }
        return values;
    }

    private static boolean isBlankText(final String text) {
        // isEmpty covers null and "", and the trimmed-length check covers whitespace-only text
        // such as "  ".
        return TextUtils.isEmpty(text) || TextUtils.getTrimmedLength(text) == 0;
    }

    @Override
    protected ContentValues getInitialValues(final Intent intent) {
        // A share intent uses EXTRA_SUBJECT as the title and EXTRA_TEXT as the body. Telemetry
        // records their lengths, with null counted as 0. Other intents defer to the base class.
        if (intent != null && Intent.ACTION_SEND.equals(intent.getAction())) {
            final String text = intent.getStringExtra(Intent.EXTRA_TEXT);
            final String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            // No point making values for blank text.
            if (isBlankText(text) && isBlankText(subject)) {
                return null;
            }
            final String mimeType = intent.getType();
            final ContentValues values = buildValues(subject, text, mimeType);
            TelemetryUtils.trackPopupEditorLaunched(
                    subject == null ? 0 : subject.length(),
                    text == null ? 0 : text.length(),
                    mimeType);
            return values;
        }

        return super.getInitialValues(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle any licensing activity finished
        if (requestCode == 1024) {
            LicenseUtils.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * On discard, the current edits are saved with the toast suppressed, and then deletion is
     * tried.
     */
    private class DiscardListener implements DiscardChangesDialog.DiscardListener {
        @Override
        public void onDiscardClicked(final View v) {
            getEditor().setSupressToast(true);
            getEditor().save();
            tryDelete();
        }

        @Override
        public void onCancelClicked(final View v) {
            // Don't do anything
        }
    }

    @Override
    public void onBackPressed() {
        // A dirty editor goes through handleUpPress instead of closing directly.
        if (isDirty()) {
            handleUpPress();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Deletes only when ItemActions.isInternalCaller accepts this activity. Otherwise it returns
     * false, so the menu handler falls back to super.
     */
    protected boolean tryDelete() {
        final boolean deleted;
        if (ItemActions.isInternalCaller(this)) {
            deleteAndClose();
            deleted = true;
        } else {
            deleted = false;
        }
        return deleted;
    }

    /**
     * The launching intent, with editor extras and RESULT_FIRST_USER, goes back to the caller.
     * deleted is set before finish so that hasUnsavedChanges reports false from then on.
     */
    protected void deleteAndClose() {
        final Intent intent = getIntent();
        putResultExtras(intent);

        setResult(RESULT_FIRST_USER, intent);
        deleted = true;
        finish();
    }

    protected void putResultExtras(final Intent intent) {
        ItemActions.putEditorExtras(intent, getEditor(), getTitleColumn(), getBodyColumn());
    }

    @Override
    protected boolean hasUnsavedChanges() {
        // All three must hold: the item is not deleted, the base class sees changes, and a
        // provider answers for the URI.
        return !deleted && super.hasUnsavedChanges() && hasContentProvider();
    }
}
