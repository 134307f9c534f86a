package com.garrobex.common.ui.editor;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.common.log.Logger;
import com.garrobex.profile.ProfileAware;
import com.garrobex.profile.ProfileValue;

import java.util.LinkedList;
import java.util.List;

/**
 * ContentEditorView is meant to be used to display and edit the fields of a
 * content item through a {@link ContentEditor}, which also loads and saves them.
 */
public abstract class ContentEditorView extends LinearLayout implements
        View.OnClickListener, ContentEditor.ContentObserverListener, ProfileAware {

    /**
     * Inflated once in the constructor and never replaced. The "no content" placeholder is only
     * created the first time content has to be hidden.
     */
    private final View contentView;
    private TextView noContentView;
    private ContentEditor contentEditor;
    private boolean suppressToast;

    private List<ChangeListener> changeListeners = new LinkedList<>();

    public interface ChangeListener {
        void onChanged(ContentEditorView editor, boolean saved);
    }

    public ContentEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated without a root and then added explicitly, so the content layout is always the
        // first child and the placeholder, if any, comes after it.
        contentView = this.inflate(context, getLayoutId(), null);
        addView(contentView);
    }

    @Override
    public ProfileValue getProfile() {
        // All methods that delegate to contentEditor require open() to have run first; before that
        // the field is null and they throw NullPointerException.
        return contentEditor.getProfile();
    }

    public Uri getUpdateUri() {
        return contentEditor.getUpdateUri();
    }

    /**
     * Must be called after instantiating this view. Called without ContentValues will load the
     * content of the selected itemId, if there's any.
     *
     * @param activity   owner of this view
     * @param itemId     the database id if content belongs to an existing item, may be 0
     * @param startLoad  indicates whether to retrieve item data from the database or not
     * @param values     contains the values to set, with he database column name is the key
     */
    public void open(Activity activity, Long itemId, boolean startLoad, ContentValues values) {
        // A new editor is created on every open. The observer is registered before values are set
        // or loading starts, so load results always reach onFieldsLoaded.
        contentEditor = createEditor(activity, itemId, contentView);
        contentEditor.addContentObserverListener(this);

        // Non-empty values take precedence over loading: the loader is skipped even when startLoad
        // is true. An empty ContentValues counts as no values.
        if ( values != null && values.size() > 0) {
            this.setValues(values);
        } else  {
            // A null itemId never starts the loader, whatever startLoad says.
            if (itemId != null && startLoad) {
                contentEditor.startLoader();
            }
        }
    }

    public void release() {
        // Unlike the other methods, this one is allowed before open().
        if (contentEditor != null) {
            contentEditor.unregisterObserver();
        }
    }

    /**
     * Sets the values in this view as though they had been retrieved from
     * the database.
     *
     * @param values from the database
     */
    public void setValues(ContentValues values) {
        contentEditor.setValues(values);
    }

    /**
     * Applies the values in this view to ContentValues to be commited to
     * the database.
     *
     * @param values containing values that have been applied as edits
     */
    public void applyValues(ContentValues values) {
        contentEditor.writeValues(values);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The saved Bundle holds two keys. onRestoreInstanceState reads only "super", and
        // restoreEditorState reads only "content_editor", so both must be called with this same
        // Bundle.
        Bundle bundle = new Bundle();
        bundle.putParcelable("super", super.onSaveInstanceState());
        bundle.putBundle("content_editor", contentEditor.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any state not produced by onSaveInstanceState, or missing its "super" key, throws
        // IllegalStateException instead of being ignored.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("super")) {
                super.onRestoreInstanceState(bundle.getParcelable("super"));
            } else {
                throwMissingState();
            }
        } else {
            throwMissingState();
        }
    }

    /**
     * Restore a previously saved state. Should be called from an Activity's
     * {@link Activity#onRestoreInstanceState(Bundle) }
     *
     * @param state
     *            containing data to restore to ContentEditor
     */
    public void restoreEditorState(Parcelable state) {
        // Same contract as onRestoreInstanceState, but for the editor's own Bundle.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            if (bundle.containsKey("content_editor")) {
                contentEditor.onRestoreInstanceState(bundle.getBundle("content_editor"));
            } else {
                throwMissingState();
            }
        } else {
            throwMissingState();
        }
    }

    @Override
    public boolean isDirty() {
        return contentEditor.isDirty();
    }

    public boolean isNewItem() {
        return contentEditor.isNewItem();
    }

    @Override
    public void onClick(View v) {
        Logger.debug("ContentEditorView", "ContentEditorView.onClick");
        // Disable duplicate clicks while app doesn't have window focus
        if (!contentView.hasWindowFocus()) {
            return;
        }
    }

    private void setContentVisible(boolean visible){
        // The placeholder is built lazily and added only once. Later calls just toggle visibility,
        // so exactly one of the two views is VISIBLE.
        if (!visible) {
            if (noContentView == null) {
                noContentView = new TextView(this.getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                noContentView.setLayoutParams(layoutParams);
                noContentView.setGravity(Gravity.CENTER);
                noContentView.setText(getNoContentId());
                addView(noContentView);
            }
        }
        if (contentView != null) {
            contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (noContentView != null) {
            noContentView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    private boolean isContentVisible() {
        // This gates save() and delete(): after a failed load, save only notifies listeners and
        // delete returns false without reaching the editor.
        return contentView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onFieldsLoaded(ContentEditor contentEditor, boolean success) {
        Logger.debug("ContentEditorView", "ContentEditorView.onLoadFinished");
        // A failed load replaces the fields with the placeholder text.
        setContentVisible(success);
    }

    @Override
    public void onChanged(ContentEditor contentEditor, boolean saved) {
        notifyListeners(saved);
    }

    @Override
    public void onDeleted(boolean deleted) {}

    /**
     * Collects the changes from the views and saves them.
     */
    public void save() {
        // With hidden content, listeners still get onChanged with false, so a caller waiting for
        // the save result is not left hanging.
        if (isContentVisible()) {
            contentEditor.save();
        } else {
            // Nothing to save, but still send the changed event
            notifyListeners(false);
        }
    }

    public void addListener(ChangeListener changeListener) {
        // Null listeners are ignored. Duplicates are kept and notified once per registration.
        if (changeListener != null) {
            changeListeners.add(changeListener);
        }
    }

    public void setSupressToast(boolean suppressToast) {
        this.suppressToast = suppressToast;
    }

    public boolean isToastSuppressed() {
        return suppressToast;
    }

    private void notifyListeners(boolean saved) {
        // Listeners are notified synchronously, in registration order.
        for (ChangeListener changeListener : changeListeners) {
            changeListener.onChanged(this, saved);
        }
    }

    public boolean delete() {
        // Short-circuits, so the editor is never asked to delete while the placeholder is shown.
        return isContentVisible() && contentEditor.delete();
    }

    private void throwMissingState() {
        throw new IllegalStateException(
                "Something went wrong. Missing restore state. Check subclass's implementation.");
    }

    /**
     * Must be implemented to provide the id of the editor's content layout.
     *
     * @return the content layout id
     */
    protected abstract int getLayoutId();

    /**
     * Must be implemented to provide the id of the place holder string resource, which is used
     * if there is no valid content to display.
     *
     * @return the resource id
     */
    protected abstract int getNoContentId();

    /**
     * A {@link ContentEditorView} subclass must implement to provide its own {@link ContentEditor}
     * out of the necessary parameters. It is called each time the view is opened.
     *
     * @param activity  the token, taken from Activity
     * @param itemId    DB identifier of the item, or possibly <code>null</code> for a new item
     * @param rootView  the content layout
     * @return the created {@link ContentEditor}
     */
    protected abstract ContentEditor createEditor(Activity activity, Long itemId, View rootView);
}
