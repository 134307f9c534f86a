/*
 * Lets the user pick the account, and with it the profile, that an item belongs to, using a
 * spinner filled from a loader cursor of accounts. The loader callbacks pass each cursor to
 * applyCursor, which enables the spinner, selects the row of the current account and tints the
 * account icon. User selections and restored state both go through applyAccount. It validates the
 * profile, normalises the account id, and updates the account and profile fields only when
 * something changed. These fields and the parent view state are packed into one Bundle on save and
 * unpacked in the same order on restore.
 */
package com.garrobex.tasksnotes.ui.property;

import android.app.Activity;
import android.content.Context;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.profile.ProfileAware;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.TasksNotesResources;
import com.garrobex.tasksnotes.ui.accounts2.AccountLoader;
import com.garrobex.tasksnotes.ui.accounts2.CursorHelper;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;

import java.util.Arrays;
import java.util.UUID;

public class AccountEditView extends PropertyEditView implements ProfileAware {

    /**
     * Computed once when the class loads, so every instance in the process uses the same loader
     * id.
     */
    private static final int loaderId = UUID.randomUUID().hashCode();

    private final Context mContext;
    private final int iconColor;
    private final SimpleCursorAdapter adapter;
    private final Spinner spinner;
    private final ImageView icon;
    private final long capabilities;
    private final int headerResId;

    private ProfileValue profile = null; // The profile of the first account applied to this view
    private ProfileValue localProfile; // The profile that we presume to be local profile. The profile to be
    // saved to if the account selected by the user is for the local profile
    private ProfileValue selectedProfile = null; // The profile selected by the user
    /**
     * This is -1 until an account is applied; applyAccount turns -1 into 0, the local account.
     */
    private long account = -1L;

    /**
     * When true, the spinner can be enabled even if the first profile is a managed one.
     */
    private boolean creatingNew = false;

    private OnAccountLoadFinishedListener loadFinishedListener = null;

    public AccountEditView(long capabilities, int headerResId, Context context,
                           AttributeSet attrs) {
        super(context, attrs, 1);

        mContext = context;

        this.capabilities = capabilities;
        this.headerResId = headerResId;

        final Resources res = context.getResources();
        // This is the tint used for the account icon when CursorHelper finds no colour of its own
        // on a row.
        iconColor = res.getColor(TasksNotesResources.color.tasksnotesui_account_icon_color);

        // This starts as the app's current profile; applyAccount replaces it whenever account 0 is
        // applied.
        localProfile = ProfileManager.getCurrentProfile(context);

        final FrameLayout container = findViewById(TasksNotesResources.id.property_edit_layout);
        // The account layout goes inside the parent's property_edit_layout container; the parent's
        // own icon and clear views are hidden when present.
        inflate(context, TasksNotesResources.layout.tasksnotesui_account_property_edit, container);

        final View iconContainer = findViewById(TasksNotesResources.id.property_icon_layout);
        if (iconContainer != null) {
            iconContainer.setVisibility(View.GONE);
        }

        final View clearView = findViewById(TasksNotesResources.id.property_edit_clear);
        if (clearView != null) {
            clearView.setVisibility(View.GONE);
        }

        // The cursor starts null and arrives from the loader; display_name is bound to text1 in
        // each row.
        adapter = new AccountSpinnerAdapter(mContext,
                TasksNotesResources.layout.tasksnotesui_account_spinner_item,
                null,
                new String[]{"display_name"},
                new int[]{android.R.id.text1},
                0);
        adapter.setDropDownViewResource(TasksNotesResources.layout.tasksnotesui_account_spinner_dropdown_item);

        icon = findViewById(TasksNotesResources.id.property_edit_icon);
        icon.setImageResource(TasksNotesResources.drawable.tasksnotesui_ic_account_box_white_24dp);
        // The icon stays hidden until updateIcon tints it for a row.
        icon.setVisibility(View.GONE);

        spinner = findViewById(TasksNotesResources.id.property_account_spinner);
        setupSpinner();

        // Disabled until we get a cursor response from the loader
        setEnabled(false);
    }

    public long getAccount() {
        return account;
    }

    /**
     * @return The profile to be used when saving this account, or the current profile if no
     * profile has been selected.
     */
    @Override
    public ProfileValue getProfile() {
        // The getProfile must return non-null, if selectedProfile is null use the current app profile
        return selectedProfile == null ? ProfileManager.getCurrentProfile(mContext) : selectedProfile;
    }

    public void setIsCreatingNew(boolean isNew) {
        creatingNew = isNew;
    }

    /**
     * Scans from the first row for an _id equal to id and returns its position, or -1 for a null
     * or empty cursor or no match. It leaves the cursor on the match or on the last row.
     */
    private static int findPositionById(Cursor cursor, long id) {
        if (cursor != null && cursor.moveToFirst()) {
            while (true) {
                long logAccountId = cursor.getLong(cursor.getColumnIndex("_id"));
                if (logAccountId == id) {
                    return cursor.getPosition();
                }

                if (!cursor.moveToNext()) {
                    break;
                }
            }
        }

        return -1;
    }

    /**
     * Returns false and changes nothing for a null cursor. The current account's position is found
     * before the adapter takes the cursor; with no match the spinner keeps its selection.
     */
    private boolean applyCursor(Cursor cursor) {
        if (cursor != null) {
            setEnabled(cursor);

            final int position = findPositionById(cursor, account);
            adapter.swapCursor(cursor);
            if (position != -1) {
                spinner.setSelection(position, false);
            }
            updateIcon(cursor, icon);
            return true;
        } else {
            return false;
        }
    }

    private void setEnabled(Cursor cursor) {
        final boolean isManagedProfile = profile != null && ProfileManager.isManagedProfile(mContext, profile);
        // Enable spinner when creating a new item or attempting to edit an existing profile other than work profile
        final boolean enable = (creatingNew || !isManagedProfile) && cursor.getCount() > 1;
        setEnabled(enable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This also blocks clicks on the spinner; AccountSpinnerAdapter.getView reads isEnabled to
        // hide the dropdown arrow.
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
        spinner.setClickable(enabled);
    }

    private void setupSpinner() {
        if (spinner != null) {
            spinner.setAdapter(adapter);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // getSelectedItem returns the adapter's cursor moved to the chosen row, so the
                    // columns below are read from that row.
                    final Cursor cursor = (Cursor) spinner.getSelectedItem();
                    if (cursor != null) {
                        // This local shadows the profile field, which is not changed here.
                        ProfileValue profile = ProfileManager.getProfileFromCursor(mContext, cursor);
                        final long accountId = cursor.getLong(cursor.getColumnIndex("_id"));
                        // If we have selected the local store of a profile other than the local
                        // profile then instead we assume the user intends to save their account
                        // in the local profile store
                        if (accountId == 0L
                                && !profile.equals(localProfile)) {
                            profile = localProfile;
                        }
                        // updateIcon is false because the adapter already holds this cursor, so
                        // only the icon is re-tinted and no reselection happens.
                        applyAccount(cursor, profile, accountId, false);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            // Toggle the spinner's visibility shortly afterwards so that it is laid out again
            if (ItemActions.isRtl(mContext)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spinner.setVisibility(GONE);
                        spinner.setVisibility(VISIBLE);
                    }
                }, 200L);
            }
        }
    }

    private void updateChecked(Cursor cursor, CheckedTextView checked) {
        final long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
        // A dropdown row is checked when its _id is the current account.
        checked.setChecked(rowId == account);
    }

    private void updateIcon(Cursor cursor, ImageView icon) {
        if (cursor != null) {
            // MULTIPLY tints the account drawable with the row's colour, or with iconColor as the
            // fallback; a null cursor leaves the icon untouched.
            icon.setColorFilter(CursorHelper.colorOrDefault(cursor, iconColor),
                    PorterDuff.Mode.MULTIPLY);
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void restoreAccount(ProfileValue profile, long accountId) {
        // Takes the cursor out of the adapter so that applyAccount with updateIcon true can hand
        // it back through applyCursor, which also selects the restored row. If nothing changed, or
        // no cursor has loaded yet, applied is false and the cursor is returned as it was.
        final Cursor cursor = adapter.swapCursor(null);
        final boolean applied = applyAccount(cursor, profile, accountId, true);
        // Give the cursor back to the adapter if it was not applied
        if (!applied) {
            adapter.swapCursor(cursor);
        }
    }

    /**
     * Returns true only when a change was applied through applyCursor with a non-null cursor; user
     * selections pass false and only re-tint the icon.
     */
    private boolean applyAccount(Cursor cursor, ProfileValue profile, long accountId, boolean updateIcon) {
        final ProfileValue[] validProfiles = ProfileManager.getAccessibleProfiles(getContext());
        ProfileValue newProfile = profile;
        long newAccountId = accountId;

        // Example: a profile no longer among the accessible ones becomes the current profile with
        // account 0. An accessible or null profile with account -1 keeps its profile and gets
        // account 0.
        if ((newProfile != null) && (!Arrays.asList(validProfiles).contains(newProfile))) {
            // The new profile is not valid any more use the current app profile
            newProfile = ProfileManager.getCurrentProfile(getContext());
            newAccountId = 0L;
        } else if (accountId == -1L) {
            newAccountId = 0L;
        }

        // Example: with selectedProfile P and account 5, a call with (P, 5) changes nothing and
        // returns false, while (P, 7) or (Q, 5) passes the check.
        boolean applied = false;

        // Only apply when changing
        if ((selectedProfile == null && newProfile != null)
                || (selectedProfile != null && !selectedProfile.equals(newProfile))
                || account != newAccountId) {

            account = newAccountId;
            if (account == 0L) {
                // When the account is local account the profile should always be
                // set to the same profile as the profile selected.
                selectedProfile = newProfile;
                localProfile = newProfile;
            } else {
                selectedProfile = newProfile;
            }
            // profile keeps the first non-null profile ever applied; setEnabled(Cursor) uses it to
            // detect a managed profile.
            if (this.profile == null) {
                this.profile = newProfile;
            }

            if (updateIcon) {
                applied = applyCursor(cursor);
            } else {
                updateIcon(cursor, icon);
            }
            notifyChanged();
        }
        return applied;
    }

    public long getSelectedAccountCapabilities() {
        // Returns 0 when there is no spinner or no selected row; otherwise it reads capabilities
        // from the selected row.
        if (spinner != null) {
            Cursor cursor = (Cursor) spinner.getSelectedItem();
            if (cursor != null) {
                return cursor.getLong(cursor.getColumnIndex("capabilities"));
            }
        }
        return 0;
    }

    public String getSelectedAccountDisplayName() {
        // Returns null when there is no spinner or no selected row.
        if (spinner != null) {
            Cursor cursor = (Cursor) spinner.getSelectedItem();
            if (cursor != null) {
                return cursor.getString(cursor.getColumnIndex("display_name"));
            }
        }
        return null;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle is unpacked; any other state goes straight to the parent.
        if (state instanceof Bundle) {
            // Using a parent bundle so we can restore the state of the spinner
            Bundle saved = (Bundle) state;

            if (saved.containsKey("account_edit_view.is_new")) {
                setIsCreatingNew(saved.getBoolean("account_edit_view.is_new"));
            }
            if (saved.containsKey("account_edit_view.profile_id")) {
                profile = ProfileValue.fromId(saved.getLong("account_edit_view.profile_id"));
            }
            if (saved.containsKey("account_edit_view.selected_profile_id")) {
                selectedProfile = ProfileValue.fromId(saved.getLong("account_edit_view.selected_profile_id"));
            }
            if (saved.containsKey("account_edit_view.local_profile_id")) {
                localProfile = ProfileValue.fromId(saved.getLong("account_edit_view.local_profile_id"));
            }
            // Profiles are restored first because restoreAccount reads selectedProfile. If the
            // loader has not delivered a cursor yet, only the fields are updated, and the row is
            // selected later when onCursorLoaded calls applyCursor.
            if (saved.containsKey("account_edit_view.account_id")) {
                restoreAccount(selectedProfile, saved.getLong("account_edit_view.account_id"));
            }

            // The parent's own state was nested under this key and is unwrapped so the parent
            // receives what it saved.
            if (saved.containsKey("account_edit_view.state")) {
                final Parcelable inner = saved.getParcelable("account_edit_view.state");
                super.onRestoreInstanceState(inner);
                return;
            }

        }

        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable inner = super.onSaveInstanceState();

        // Using a parent bundle so we can save the state of the spinner
        final Bundle outState = new Bundle();

        if (profile != null) {
            outState.putLong("account_edit_view.profile_id", profile.id);
        }
        if (localProfile != null) {
            outState.putLong("account_edit_view.local_profile_id", localProfile.id);
        }
        outState.putBoolean("account_edit_view.is_new", creatingNew);
        // getProfile never returns null, so a selected profile id is always written, which is the
        // current profile when none was chosen.
        outState.putLong("account_edit_view.selected_profile_id", getProfile().id);
        // This may be -1 if no account was ever applied; on restore, applyAccount maps it to 0.
        outState.putLong("account_edit_view.account_id", getAccount());
        outState.putParcelable("account_edit_view.state", inner);
        return outState;
    }

    /**
     * Initialises the loader for the accounts shown in the spinner.
     *
     * @param activity the activity that owns the loader
     */
    public void loadAccounts(Activity activity) {
        // Registers AccountLoaderCallbacks under the shared loaderId, so loaded cursors reach this
        // view's adapter.
        LoaderManagerWrapper.initLoader(activity, loaderId, null, new AccountLoaderCallbacks());
    }

    public void setOnLoadFinishedListener(OnAccountLoadFinishedListener listener) {
        loadFinishedListener = listener;
    }

    private void notifyLoadFinished() {
        if (loadFinishedListener != null) {
            loadFinishedListener.onAccountViewLoaded(this);
        }
    }

    /**
     * Loader callbacks that hand the loaded accounts to the spinner.
     */
    private final class AccountLoaderCallbacks extends AccountLoader.AdapterLoaderCallbacks {

        private AccountLoaderCallbacks() {
            super(AccountEditView.this.mContext, AccountEditView.this.adapter, AccountEditView.this.capabilities);
            setHeaderResId(AccountEditView.this.headerResId);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // Routes the untyped framework callback to onLoadComplete, casting the data to a
            // Cursor.
            onLoadComplete(loader, (Cursor) data);
        }

        @Override
        protected void onCursorLoaded(int id, Cursor cursor) {
            // applyCursor handles only non-null cursors; a null one is still given to the adapter,
            // which then empties the spinner.
            if (!applyCursor(cursor)) {
                adapter.swapCursor(cursor);
            }
        }

        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
            // The listener is told only after the base class has handled the cursor.
            super.onLoadComplete(loader, data);
            notifyLoadFinished();
        }
    }

    private final class AccountSpinnerAdapter extends SimpleCursorAdapter {

        AccountSpinnerAdapter(Context context,
                              int layout, Cursor c, String[] from, int[] to, int flags) {
            super(context, layout, c, from, to, flags);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // The base call moves the adapter's cursor to position, so getCursor below reads this
            // row's id and colour.
            final View view = super.getDropDownView(position, convertView, parent);
            if (view != null) {
                final Cursor cursor = getCursor();

                final CheckedTextView text = view.findViewById(android.R.id.text1);
                updateChecked(cursor, text);
                final Drawable d = text.getCheckMarkDrawable();
                final int tintColour = ThemeColors.getTintColourPrimary(text.getContext());
                // Tints the checkmark with the theme's primary colour.
                d.setTint(tintColour);

                final ImageView icon = view.findViewById(android.R.id.icon);
                icon.setImageResource(TasksNotesResources.drawable.tasksnotesui_ic_account_box_white_24dp);
                icon.setContentDescription(getResources().getString(TasksNotesResources.string.tasksnotesui_account_icon));
                updateIcon(cursor, icon);
            }

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            final View dropdown = v.findViewById(TasksNotesResources.id.spinner_dropdown_image);
            // The dropdown arrow is shown only while the spinner is enabled.
            dropdown.setVisibility(spinner.isEnabled() ? VISIBLE : GONE);
            return v;
        }
    }

    /**
     * Notified from onLoadComplete each time it runs.
     */
    public interface OnAccountLoadFinishedListener {

        /**
         * Called after the accounts has been successfully loaded.
         *
         * @param view the view the account finished loading
         */
        void onAccountViewLoaded(AccountEditView view);
    }

}
