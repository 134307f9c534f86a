package com.garrobex.common.ui.editor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.loader.ProfileCursorLoader;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.profile.ProfileAware;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;

/**
 * ContentEditor is an abstract class used to serve as a base class for
 * an activity data editing UI. It loads a single content item into a set of
 * ContentFields, tracks their dirty state and inserts, updates, moves or deletes
 * the item, optionally under a profile selected through a ProfileField.
 * <p>
 * Fields added with addFieldBinding form a group; when such fields are dirty,
 * or a new or moved item is saved, the group's pending work is completed before
 * the changes are committed.
 * <p>
 * In order to bind a content field, subclasses are required to implement:
 * <ul>
 * <li> A constructor that passes required arguments to super</li>
 * <li> bindViews</li>
 * </ul>
 */
public abstract class ContentEditor extends ContentObserver
    implements LoaderManager.LoaderCallbacks, ProfileAware {

    /**
     * ContentObserverListener is notified of the results of load, delete and
     * save operations of the editor.
     */
    public interface ContentObserverListener {
        void onFieldsLoaded(ContentEditor editor, boolean isSuccess);
        void onDeleted(boolean isSuccess);
        void onChanged(ContentEditor editor, boolean isSuccess);
    }

    public interface SaveCallback {
        void onSaveComplete(ContentEditor editor);
    }

    /**
     * Profile the edited item belongs to.
     */
    private ProfileValue profileValue = null;

    /**
     * Field representing the current profile selection.
     */
    private ProfileField profileBinding = null;

    /**
     * Fields is an aggregate list of all ContentFields in the content editor.
     */
    protected final ArrayList<ContentField<?>> fields = new ArrayList<ContentField<?>>();
    private ArrayList<ContentObserverListener> observers =
        new ArrayList<ContentObserverListener>();

    /** column projection */
    private final String[] projection;

    /** URI new items are inserted into */
    private final Uri contentUri;

    /** URI of the underlying content that does not include an item id */
    private final Uri baseUri;

    /** Tracks whether the content has been loaded */
    private boolean contentLoaded = false;

    /** Owner activity */
    private final Activity activity;

    /** Handler for managing a group of field bindings */
    private final FieldGroup fieldGroup;

    /**
     * Fragment used to keep the save state across configuration changes.
     */
    private RetainedFragment retainedFragment;

    // Every editor in the app shares this preferences file, and clearState empties all of it.
    private static final String PLEX_STATE_PREFERENCES = "com.garrobex.common.ui.StatePreferences";

    /**
     * Id of the edited item, null for a new item.
     */
    private Long itemId;

    /**
     * Creates an editor for the item with the given id, or for a new item if the id is null.
     */
    public ContentEditor(final Activity hostActivity, final Uri contentUri, final Uri baseUri,
            final String[] columns, final Long itemId, final View contentView) {
        // The Handler binds to the constructing thread, which must have a Looper. Content change
        // callbacks are delivered there.
        super(new Handler());
        activity = hostActivity;
        projection = columns;
        this.contentUri = contentUri;
        this.baseUri = baseUri;
        this.itemId = itemId;
        fieldGroup = new FieldGroup(this);
        // bindViews runs from this constructor before the subclass constructor body has run, so
        // subclass instance fields are still unset inside it.
        if (contentView != null) {
            this.bindViews(contentView);
        }

        profileValue = ProfileManager.getCurrentProfile(activity);

        // check for profile in the intent
        Intent intent = activity.getIntent();
        if (intent != null) {
            // When the activity has an intent, the profile taken from it replaces the current
            // profile.
            profileValue = ProfileManager.getProfileFromIntent(activity, intent);
        }

        FragmentManager fm = activity.getFragmentManager();
        // The fragment retains its instance, so after a configuration change it is found here
        // under the same tag.
        retainedFragment = (RetainedFragment) fm
                .findFragmentByTag("retained_frag");
        if (retainedFragment == null) {
            // the fragment is non-existent so we add it to the fragment manager
            retainedFragment = new RetainedFragment();
            activity.getFragmentManager().beginTransaction()
                    .add(retainedFragment, "retained_frag").commit();
        }

        // A fresh fragment holds a null id and false. In that case it is filled from the
        // preferences, which outlive the process.
        if (retainedFragment.savedItemId == null && !retainedFragment.savedIsSaved) {
            // restore the state persisted in the preferences
            final SharedPreferences state = getStatePreferences();
            if (state.contains("item_id")) {
                // The default -1 marks a missing id and is turned back into null.
                retainedFragment.savedItemId = state.getLong("item_id", -1);
                if (retainedFragment.savedItemId == -1) {
                    retainedFragment.savedItemId = null;
                }
            }

            if (state.contains("is_saved")) {
                retainedFragment.savedIsSaved = state.getBoolean("is_saved", false);
            }
        }

        // The preferences are cleared right after they are read, so they carry state only to the
        // next editor that is created.
        clearState();
    }

    public void unregisterObserver() {
        activity.getContentResolver().unregisterContentObserver(this);
    }

    abstract protected void bindViews(final View view);

    /**
     * Returns the Activity associated with this ContentEditor
     */
    protected Activity getActivity() {
        return activity;
    }

    @Override
    public ProfileValue getProfile() {
        return profileValue;
    }

    public Uri getUpdateUri() {
        // itemId is unboxed here, so calling this for a new item throws NullPointerException.
        return ContentUris.withAppendedId(baseUri, itemId);
    }

    protected void addField(ContentField<?> field) {
        fields.add(field);
    }

    protected void addFieldBinding(FieldBinding<?> field) {
        addField(field);
        fieldGroup.addBinding(field);
    }

    protected void setProfileBinding(ProfileField field) {
        if (this.profileBinding != null) {
            // Only one profile field is allowed per editor.
            throw new IllegalStateException("Profile binding has already been set: " + this.profileBinding);
        }
        profileBinding = field;
        addField(profileBinding);
    }

    /**
     * Initialize the ContentEditor fields from a set of content values.
     */
    public void setValues(final ContentValues values) {
        for (ContentField<?> field : fields) {
            field.readValues(values);
        }
    }

    /**
     * Writes the values of all ContentFields to the caller-supplied ContentValues.
     */
    public void writeValues(final ContentValues values) {
        for (ContentField<?> field : fields) {
            field.writeValues(values);
        }
    }

    /**
     * Stores sufficient data in the runtime state to restore the user interface.
     */
    public Bundle onSaveInstanceState() {
        final Bundle state = new Bundle();

        state.putBoolean("has_content_loaded", contentLoaded);

        // only store the itemId if we are editing an existing item
        if (!isNewItem()) {
            // Leaving the key out tells onRestoreInstanceState that the item is new.
            state.putLong("item_id", itemId);
        }

        final Bundle tmp = new Bundle();
        for (ContentField<?> field : fields) {
            field.onSaveInstanceState(tmp);
        }

        state.putParcelable("temp_values", tmp);
        return state;
    }

    /**
     * Restores runtime state from a bundle
     */
    public void onRestoreInstanceState(final Bundle state) {
        Logger.debug("ContentEditor",
                 "ContentEditor.onRestoreInstanceState");

        if (state == null) {
            return;
        }

        // A save result held by the retained fragment takes precedence over the bundle's values.
        final boolean isSaved = retainedFragment.savedIsSaved;
        if (isSaved) {
            contentLoaded = true;
            itemId = retainedFragment.savedItemId;
        } else {
            if (state.containsKey("has_content_loaded")) {
                contentLoaded = state.getBoolean("has_content_loaded");
            }
            if (state.containsKey("item_id")) {
                itemId = state.getLong("item_id");
            }
        }

        // An existing item is reloaded if it was never loaded or has just been saved. Otherwise
        // the field state comes from the bundle.
        if (!isNewItem() && (!contentLoaded || isSaved)) {
            startLoader();
        } else {
            if (state.containsKey("temp_values")) {
                Parcelable temp_data = state.getParcelable("temp_values");
                if (temp_data instanceof Bundle) {
                    Bundle values = (Bundle) temp_data;
                    for (ContentField<?> field : fields) {
                        field.onRestoreInstanceState(values);
                    }
                }

                // The values were already saved, so clear the dirty state.
                if (isSaved) {
                    resetFields();
                }

                if (!isNewItem()) {
                    registerContentObserver();
                }
            }
        }

        // The retained save result is used once and then cleared.
        if (isSaved) {
            retainedFragment.savedIsSaved = false;
            retainedFragment.savedItemId = null;
        }
    }

    /**
     * Keeps the item id and save result in the retained fragment and the preferences
     */
    private void saveState(final boolean hasChanged) {
        retainedFragment.savedItemId = itemId;
        retainedFragment.savedIsSaved = hasChanged;

        final SharedPreferences.Editor editor = getStatePreferences().edit();
        // Without an id nothing is written to the preferences, although the fragment still keeps
        // the values.
        if (itemId != null) {
            editor.putLong("item_id", itemId);
            editor.putBoolean("is_saved", hasChanged);
            editor.commit();
        } 
    }

    /**
     * Clears the state stored in the preferences
     */
    private void clearState() {
        getStatePreferences().edit().clear().commit();
    }

    /**
     * Begin loading from the underlying content table.
     */
    public void startLoader() {
        if (!isNewItem()) {
            // Loader id 0 must match the check in onCursorLoaded and the destroyLoader call there.
            LoaderManagerWrapper.initLoader(activity, 0, null, this);
        }
    }

    /**
     * Registers a listener for load, delete and save results; a listener is added only once.
     */
    public void addContentObserverListener(ContentObserverListener listener) {
        // Listeners are compared with equals, so adding one twice has no effect.
        if (!observers.contains(listener)) {
            observers.add(listener);
        }
    }

   /**
     * Notify listeners of a fields loaded event
     */
    private void notifyLoaded(final boolean hasSucessed) {
        if (observers.isEmpty()) {
            return;
        }

        for (ContentObserverListener observer : observers) {
            observer.onFieldsLoaded(this, hasSucessed);
        }
    }

    private void notifyDeleted(final boolean hasSucessed) {
        if (observers.isEmpty()) {
            return;
        }

        for (ContentObserverListener observer : observers) {
            observer.onDeleted(hasSucessed);
        }
    }

    private void notifyChanged(final boolean hasSucessed) {
        for (ContentObserverListener observer : observers) {
            observer.onChanged(this, hasSucessed);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return createLoader(id, args);
    }

    public CursorLoader createLoader(int id, Bundle args) {
        Logger.debug("ContentEditor",
                "ContentEditor.onCreateLoader");

        // A new item has nothing to load, so no loader is created.
        if (isNewItem()) {
            return null;
        }

        Uri uri = ContentUris.withAppendedId(baseUri, itemId);
        return new ProfileCursorLoader.Builder(activity, uri)
                .setProjection(projection).setProfileValue(profileValue)
                .setNotificationUri(uri).build();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded(loader, (Cursor)data);
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        Logger.debug("ContentEditor",
                 "ContentEditor.onLoadFinished id=" + loader.getId());

        // Results from loaders other than id 0 are ignored.
        if (loader.getId() != 0) {
            return;
        }

        // The content counts as loaded if the cursor has a first row
        contentLoaded = (cursor != null && (cursor.moveToFirst()));

        // Fields are read from the first row only.
        if (contentLoaded) {
            for (ContentField<?> field : fields) {
                field.readFromCursor(cursor);
            }

             // Register for content change notifications.
             registerContentObserver();
        }

        notifyLoaded(contentLoaded);

        // Destroy the loader once the content has been read
        LoaderManagerWrapper.destroyLoader(activity, 0);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Stores the save result and informs any registered listeners
     */
    private void persistAndNotify(final boolean hasChanged) {
        saveState(hasChanged);
        notifyChanged(hasChanged);
    }

    /**
     * Registers this editor for content change notifications.
     */
    private void registerContentObserver() {
        // The observer watches a fixed notification URI, including its descendants, rather than
        // the item's own URI.
        activity.getContentResolver().registerContentObserver(
                Uri.parse("content://com.garrobex.infrastructure.NOTIFY_CONTENT_CHANGED"),
                true,
                this);
    }

    /**
     * True if one or more fields in the container has a dirty state
     */
    public boolean isDirty() {
        for (ContentField<?> field : fields) {
            if (field.isDirty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the dirty state of all fields in the ContentEditor
     */
    public void resetFields() {
        for (ContentField<?> field : fields) {
            field.resetBaseline();
        }
    }

    /**
     * True if the ContentEditor has no item id
     */
    public boolean isNewItem() {
        return itemId == null;
    }

    /**
     * True if the profile binding (if present) indicates the entry is being
     * moved.
     */
    private boolean isMoving() {
        // A dirty profile field means the item is to be moved to another profile.
        return profileBinding != null && profileBinding.isDirty();
    }

    /**
     * Inserts a new item into the underlying content table
     */
    private boolean insertItem() {
        ContentValues values = new ContentValues();
        for (ContentField<?> field : fields) {
            // writeValuesAndReset is used so that fields which are never dirty, such as
            // ImmutableField, are included in the insert. Every field's baseline is reset here.
            field.writeValuesAndReset(values);
        }

        // Look if we have a profile we want to save this as, otherwise
        // save at the current profile default.
        ProfileValue profile;
        if (profileBinding != null) {
            profile = profileBinding.getProfile();
        } else {
            profile = profileValue;
        }

        // With no values, nothing is inserted, itemId stays null, and the method still returns
        // true.
        if (values.size() > 0) {
            Uri insertItem =
                ResolverWrapper.insertWithProfile(activity, profile, contentUri, values);
            if (insertItem == null) {
                Logger.e("ContentEditor", "add failed");
                return false;
            } else {
                try {
                    // The id is the last path segment of the returned URI; a URI ending in /42
                    // gives 42.
                    itemId = Long.valueOf(insertItem.getLastPathSegment());
                }
                catch (NumberFormatException nfe) {
                    Logger.e("ContentEditor", "invalid insert item id:" + insertItem);
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Updates an existing item in the underlying content table
     */
    private boolean updateItem() {
        ContentValues values = new ContentValues();
        for (ContentField<?> field : fields) {
            field.writeIfDirty(values);
        }

        // When no field is dirty the update is skipped and the save counts as not done.
        if (values.size() <= 0) {
            return false;
        }

        // Look if we have a profile we want to save this as, otherwise
        // save at the current profile default.
        ProfileValue profile;
        if (profileBinding != null) {
            profile = profileBinding.getProfile();
        } else {
            profile = profileValue;
        }

        // The update succeeds only when exactly one row changes.
        final int update = ProfileManager.update(activity, profile.id,
                getUpdateUri(), values, null, null);

        if (update != 1) {
            Logger.e("ContentEditor", "update failed");
            return false;
        }

        return true;
    }

    /**
     * Delete an item from its' current profile
     */
    private boolean deleteFromProfile(ProfileValue profile, long id) {
        Uri deleteUri = ContentUris.withAppendedId(baseUri, id);
        final int profileDelete =
            ProfileManager.delete(activity, profile.id, deleteUri, null, null);
        // The delete succeeds only when exactly one row is removed.
        if (profileDelete != 1) {
            Logger.e("ContentEditor", "delete failed");
            return false;
        }

        return true;
    }

    /**
     * Inserts the item under the selected profile, then removes it from the current
     * profile and nulls the item id
     */
    private boolean moveItem() {
        // The id is unboxed before the isNewItem check. commitChanges calls this only for an
        // existing item.
        long oldItemId = itemId;
        boolean result = false;

        // A move inserts the item under the selected profile and then deletes it from the current
        // one. If the insert fails, nothing is deleted.
        if (!isNewItem() && insertItem()) {
            result = deleteFromProfile(profileValue, oldItemId);

            if (result) {
                // After a move the editor holds no id, so it treats the item as new.
                itemId = null;
            }
        }

        notifyDeleted(result);
        return result;
    }

    /**
     * Save the ContentEditor to the underlying database table
     */
    public void save() {
        // Even with nothing to save, the state is persisted and listeners are told false.
        if (!isDirty()) {
            persistAndNotify(false);
            return;
        }

        // Dirty bindings first run their pending steps. A new or moved item with bindings waits
        // for every binding. Otherwise changes are committed at once.
        if (fieldGroup.hasDirtyBindings()) {
            saveAfterPendingSteps();
        } else if (!fieldGroup.isEmpty() && (isNewItem() || isMoving())) {
            saveAfterProfileMove();
        } else {
            commitChanges();
        }
    }

    private void saveAfterPendingSteps() {
        fieldGroup.queueSave(new SaveCallback() {
            @Override
            public void onSaveComplete(ContentEditor editor) {
                commitChanges();
            }
        });
    }

    private void saveAfterProfileMove() {
        fieldGroup.queueSaveAll(new SaveCallback() {
            @Override
            public void onSaveComplete(ContentEditor editor) {
                commitChanges();
            }
        });
    }

    private void commitChanges() {
        // The dirty state is read again here, because this may run after binding steps have
        // finished.
        boolean hasChanged = isDirty();
        boolean hasSaved = false;

        if (isNewItem()) {
            if (!hasChanged) {
                // If this is a new object, only insert if dirty
                persistAndNotify(false);
                return;
            }
            hasSaved = insertItem();
            // Setting this flag makes a later restore keep the bundled field state instead of
            // reloading.
            contentLoaded = true;
        } else if (isMoving()) {
            hasSaved = moveItem();
        } else if (hasChanged) {
            hasSaved = updateItem();
        }
        persistAndNotify(hasSaved);
    }

    /**
     * Delete the data in this ContentEditor
     */
    public boolean delete() {
        if (isNewItem()) {
            return false;
        }
        // This deletes directly, without notifying listeners or touching saved state.
        return deleteFromProfile(profileValue, itemId);
    }

    /**
     * Retained fragment that keeps the item id and save result across
     * configuration changes.
     */
    public static class RetainedFragment extends Fragment
    {
        public Long savedItemId;
        public boolean savedIsSaved;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The instance survives configuration changes, so savedItemId and savedIsSaved carry
            // over.
            setRetainInstance(true);
        }

        @Override
        public void onResume() {
            super.onResume();

            // reset ids once we successfully reach the foreground
            savedIsSaved = false;
            savedItemId = null;
            // The copy in the preferences is as stale; kept, it makes a rotation reload the item.
            getActivity().getApplicationContext().getSharedPreferences(
                    PLEX_STATE_PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    private SharedPreferences getStatePreferences() {
        return getActivity().getApplicationContext().
                getSharedPreferences(PLEX_STATE_PREFERENCES, Context.MODE_PRIVATE);
    }
}
