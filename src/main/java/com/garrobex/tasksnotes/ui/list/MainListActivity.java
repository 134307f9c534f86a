/*
 * Runs a list screen with a side drawer: one fragment shows the items and a drawer list fragment
 * shows accounts and tags to filter by, and the two fragments get their delegates from this
 * activity by the unique ids it stores as their tags. FilterListCallbacks joins header rows, the
 * accounts cursor and tag rows into one cursor for the drawer adapter, and rebuilds it whenever
 * either of its two loaders delivers. Typed printable keys go to the toolbar search bar unless
 * multi-select is active. Ids, search, selection and profile state go into the saved bundle and
 * come back in restoreState and the restore calls of onCreate. A background account check may show
 * a backup reminder snackbar with a 30-day snooze, and licence changes add or remove a subscribe
 * row by telling the accounts loader its content changed.
 */
package com.garrobex.tasksnotes.ui.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.common.BuildVariant;
import com.garrobex.common.content.ProfileSource;
import com.garrobex.common.cursor.MergedCursor;
import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.delegate.DelegateFragment;
import com.garrobex.common.ui.licensing.LicenseUtils;
import com.garrobex.common.ui.list.DelegateListFragment;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.loader.ProfileCursorLoader;
import com.garrobex.common.ui.snackbar.SnackBarAlertListener;
import com.garrobex.common.ui.text.TextCallback;
import com.garrobex.common.ui.check.DeviceUtils;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.check.ProfileSelectDialogUtil;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.common.ui.check.ThemedToast;
import com.garrobex.concierge.LicenseState;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.TasksNotesLearningOverlay;
import com.garrobex.tasksnotes.ui.accounts.AccountListCursorAdapter;
import com.garrobex.tasksnotes.ui.accounts.AccountsUiDelegate;
import com.garrobex.tasksnotes.ui.accounts2.Account;
import com.garrobex.tasksnotes.ui.accounts2.AccountSelection;
import com.garrobex.tasksnotes.ui.accounts2.AccountLoader;
import com.garrobex.tasksnotes.ui.accounts2.AccountUtils;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;
import com.garrobex.tasksnotes.ui.list.a.AlertUndoHandler;
import com.garrobex.theme.ThemeManager;
import com.garrobex.widget.actiondrawer.RelativeLayoutBottomDrawer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public abstract class MainListActivity extends AbstractDrawerActivity implements DelegateFragment.DelegateProvider,
        LicenseUtils.ActivityStateListener, ProfileSelectDialogUtil.ProfileSelectDialogHandler,
        MultiSelectHandler.SelectionListener {
    /**
     * Both loader ids are random hashes set once when the class loads, so an activity recreated in
     * the same process passes the same ids to initLoader.
     */
    private static final int loaderId = UUID.randomUUID().hashCode();
    private static final int tagsLoaderId = UUID.randomUUID().hashCode();

    private DelegateListFragment bodyListFragment;
    private int mainContentId;
    private int bodyId;
    /**
     * Static, so it is shared by every instance: while it is non-null startAccountCheck does
     * nothing, and hideSnackBar sets it back to null.
     */
    private static Snackbar snackbar;

    private Toast toast;

    /**
     * Runs the undo-snackbar timeout; showSnackBar clears its pending callbacks before posting a
     * new one.
     */
    private final Handler undoSnackbarHandler = new Handler();

    protected MainContentFragment getMainFragment() {
        return mainFragment;
    }

    private MainContentFragment mainFragment;
    protected SearchBar searchBar;
    private Delegate mainCallbacks;
    private AccountsUiDelegate bodyCallbacks;
    /**
     * A profile picked in the profile dialog waits here until the add-account dialog is accepted
     * or declined, and its id is saved across recreation.
     */
    private ProfileValue profile = null;
    /**
     * Copied from the multi-select handler through onSelectionChanged; while true, onKeyDown
     * consumes printable keys and does not pass them to the search bar.
     */
    private boolean multiSelecting = false;

    /**
     * Set by onStateChanged and read by FilterListCallbacks each time it builds the drawer rows.
     */
    private boolean showSubscribeButton = false;
    /**
     * Set when the snackbar body is tapped so that onDismissed also stores the 30-day snooze;
     * showBackupSnackbar resets it after each show.
     */
    private boolean snackbarDismissed = false;

    /**
     * One FilterListCallbacks serves both the accounts loader and the tags loader and fills the
     * same adapter that the returned delegate uses, so the drawer list shows the merged rows.
     */
    private AccountsUiDelegate createLoaderCallbacks(ProfileSource profileSource) {
        AccountListCursorAdapter accountAdapter = new AccountListCursorAdapter(this,
                getAllItemsIconResId(), getSelectedColorResId());

        final FilterListCallbacks callbacks =
                new FilterListCallbacks(this, accountAdapter, tagsLoaderId);
        LoaderManagerWrapper.initLoader(this, loaderId, null, callbacks);
        LoaderManagerWrapper.initLoader(this, tagsLoaderId, null, callbacks);

        return new AccountsUiDelegate(profileSource, this,
                accountAdapter, getAccountIdColumn(), getTagsColumnName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The drawer is marked as learned on every creation, before the superclass sets up the
        // screen.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("navigation_drawer_learned", true).apply();
        super.onCreate(savedInstanceState);

        // On recreation this finds the existing fragments by their saved tags, so mainFragment
        // refers to the live instance before the calls below use it.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        mainFragment.setSelectionView(searchBar);
        mainFragment.restoreState(savedInstanceState, this);

        // The main content fragment gets this empty delegate through provideDelegate.
        mainCallbacks = new Delegate() {
        };

        final TextCallback textEventCallback =
                createTextCallback(mainFragment.getSearchListeners(), mainFragment.getProfile());
        // Creating the delegate also starts both drawer loaders.
        bodyCallbacks = createLoaderCallbacks(mainFragment.getProfile());

        // The drawer delegate reads its own saved keys, written by bodyCallbacks.saveState in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            bodyCallbacks.restoreState(savedInstanceState);
        }

        // Built once on the application context; showToast shows this same instance again.
        toast = Toast.makeText(getApplicationContext(), getToastTextResId(), Toast.LENGTH_LONG);

        Toolbar toolbar = findViewById(R.id.toolbar);

        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // A zero tint colour means no tint, and the plain background resource is used.
        theme.resolveAttribute(R.attr.appbar_ribbonTintColor, typedValue, true);
        if (typedValue.data != 0) {
            Drawable toolbarDrawable = getDrawable(getBackgroundResId());
            // mutate gives this drawable its own state, so the colour filter does not change other
            // drawables loaded from the same resource.
            toolbarDrawable.mutate();
            toolbarDrawable.setColorFilter(typedValue.data, PorterDuff.Mode.MULTIPLY);
            toolbar.setBackground(toolbarDrawable);
        } else {
            toolbar.setBackgroundResource(getBackgroundResId());
        }

        // The search bar is built after the toolbar background is set and takes the saved state,
        // so a search that was open stays open.
        searchBar = new SearchBar(this, toolbar, textEventCallback, savedInstanceState);
        mainFragment.setSelectionView(searchBar);
        // The filter intent opens the search bar, so it is handled once the bar exists.
        if (savedInstanceState == null) {
            // Only on a fresh start; after recreation the search bar's own saved state already
            // holds the term.
            handleFilterIntent();
        }

        addTelemetryFragment();

        // Must follow mainFragment.restoreState so the multi-select handler exists when the saved
        // selection flag is replayed.
        attachSelectionListener(savedInstanceState);

        // Once the pending layout has run, hide the bottom drawer while searching or multi-selecting
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read once the post runs, so it reflects a search opened by the filter intent or
                // restored from saved state.
                if (searchBar.isSearchActive() || mainFragment.isMultiSelecting()) {
                    getBottomDrawer().hide();
                }
            }
        });
    }

    /**
     * Skipped while a reminder snackbar is held, so at most one check result is shown at a time.
     */
    protected void startAccountCheck() {
        if (snackbar == null) {
            new AccountCheckTask().execute(this);
        }
    }

    /**
     * Use of {@link TelemetryUtils.TelemetryEvent} requires a fragment whose state is preserved across screen rotation.
     */
    private void addTelemetryFragment() {
        String telemetryFragmentTag = "main_list_activity.f_telemetry";
        TelemetryFragment telemetryFragment = (TelemetryFragment)getFragmentManager().findFragmentByTag(telemetryFragmentTag);
        // The fragment is retained, so after rotation the lookup finds it and no second one is
        // added.
        if (telemetryFragment == null) {
            telemetryFragment = new TelemetryFragment();

            getFragmentManager().beginTransaction()
                    .add(telemetryFragment, telemetryFragmentTag)
                    .commit();
        }
    }

    public void showToast() {
        toast.show();
    }

    public void collapseDrawer() {
        setDrawerOpen(false);
    }

    /**
     * Called by the drawer after a tap on an account or tag row: closes the drawer and filters the
     * list by the row.
     */
    public void onAccountItemSelected() {
        // The drawer is closed before the filter is applied.
        collapseDrawer();
        applyFilter();
    }

    private void applyFilter() {
        bodyCallbacks.applyPendingFilter();
    }

    /**
     * The column of the rows that holds their tags; the drawer counts and filters by it.
     */
    public String getTagColumn() {
        return getTagsColumnName();
    }

    /**
     * Dismisses the backup reminder; the next account check may show it again.
     */
    public void hideSnackBar() {
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    public abstract String getSearchHint();

    @Override
    protected void onDestroy() {
        // The static snackbar would otherwise keep this activity and stop every later check.
        hideSnackBar();
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The drawer's pending filter is applied here only while no search is open.
        if (!searchBar.isSearchActive()) {
            applyFilter();
        }

        final ListView bodyView = bodyListFragment.getListView();
        // The list view exists only after onCreate has finished, so its background is set here.
        bodyView.setBackgroundColor(ThemeColors.getBackgroundColourPrimary(this));
    }

    /**
     * Shows the reminder only when the main fragment has a view, reminders are enabled (the
     * preference defaults to true) and the current time has reached the stored snooze time; the
     * snooze time defaults to 0, so the first check always passes.
     */
    private void showBackupSnackbar() {
        @SuppressWarnings("ConstantConditions") final View anchorView = mainFragment.getView();
        if (anchorView != null) {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean remindersEnabled = sharedPrefs.getBoolean(getResources().getString(R.string.tasksnotesui_backup_reminders_key), true);
            Long seenSyncSnack = sharedPrefs.getLong("pref_seen_sync_snack", 0);
            Long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime >= seenSyncSnack && remindersEnabled) {
                // LENGTH_INDEFINITE keeps the snackbar until it is dismissed.
                snackbar = Snackbar.make(anchorView, getSyncSnackbarText(), Snackbar.LENGTH_INDEFINITE);

                @SuppressWarnings("ConstantConditions")
                TextView textView = snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);

                // Only the message text colour is set; the action text keeps the snackbar default.
                textView.setTextColor(this.getResources().getColor(R.color.bbtheme_dark_textColourPrimary));

                // The empty listener is still needed: without an action there is no dismiss
                // button, and tapping it dismisses the snackbar with DISMISS_EVENT_ACTION.
                snackbar.setAction(getResources().getString(R.string.tasksnotesui_dismiss), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Do nothing - dismiss the snackbar normally
                    }
                });

                snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // Only the dismiss button or a tap on the body stores the snooze; a swipe
                        // or a call from hideSnackBar (including from onSaveInstanceState and
                        // onDestroy) does not, so the reminder can come back at the next check.
                        if (event == DISMISS_EVENT_ACTION || snackbarDismissed) {
                            Calendar seenSnackCalendar = Calendar.getInstance();
                            // Example: a dismissal at time T stores T plus 30 days in
                            // milliseconds, and every check before then fails the time test above.
                            seenSnackCalendar.add(Calendar.DATE, 30);
                            Date seenSnackDate = seenSnackCalendar.getTime();
                            long snackTime = seenSnackDate.getTime();
                            PreferenceManager.getDefaultSharedPreferences(MainListActivity.this).edit().putLong("pref_seen_sync_snack", snackTime).apply();
                        }
                    }
                });
                // A tap on the snackbar body, outside the button, opens the help page.
                snackbar.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String helpUrl = getHelpUrl();

                        final Intent openHelpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpUrl));
                        try {
                            startActivity(openHelpIntent);

                        } catch (ActivityNotFoundException e) {
                            // With no app to open the link, a short toast is shown and the error
                            // is logged.
                            ThemedToast.makeText(view.getContext(), R.string.commonui_install_browser,
                                    Toast.LENGTH_SHORT).show();
                            Logger.log("MainListActivity", e,
                                    "Unable to open help activity");
                        }
                        // Set before dismiss so that the onDismissed callback, which runs during
                        // or after this call, stores the snooze.
                        snackbarDismissed = true;

                        snackbar.dismiss();
                    }
                });
                snackbar.show();
                // Cleared after each show so that a tap on an earlier snackbar does not count for
                // this one.
                snackbarDismissed = false;
            }
        }
    }

    protected abstract TextCallback createTextCallback(SearchTextListener listener,
                                                       ProfileSource profileSource);

    /**
     * A listener added after recreation has not heard earlier selection changes, so the saved flag
     * is replayed through onSelectionChanged.
     */
    private void attachSelectionListener(Bundle savedInstanceState) {
        final MultiSelectHandler msHandler = mainFragment.getMultiSelectHandler();
        if (null != msHandler) {
            msHandler.addListener(this);

            if (savedInstanceState != null) {
                boolean isSelecting = savedInstanceState.getBoolean("main_list_activity.is_multi_selecting");
                onSelectionChanged(msHandler, isSelecting);
            }
        }
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);

        // Uses reflection to reach private fields of the support action mode classes and gives its
        // context bar the same tinted background as the toolbar. Any exception, such as a failed
        // cast or a field that is not found, is swallowed, and the context bar keeps its default
        // look.
        try {
            TypedValue typedValue = new TypedValue();

            Resources.Theme theme = getTheme();
            theme.resolveAttribute(R.attr.appbar_ribbonTintColor, typedValue, true);
            if (0 != typedValue.data) {
                Drawable toolbarDrawable = getDrawable(getBackgroundResId());
                toolbarDrawable.mutate();
                toolbarDrawable.setColorFilter(typedValue.data, PorterDuff.Mode.MULTIPLY);

                // Tint the context bar of the support action mode via its private fields
                android.support.v7.view.SupportActionModeWrapper act = (android.support.v7.view.SupportActionModeWrapper) mode;
                // The first field holds the StandaloneActionMode that the wrapper hides.
                Field f = android.support.v7.view.SupportActionModeWrapper.class.getDeclaredField("mWrappedObject");
                f.setAccessible(true);

                android.support.v7.view.StandaloneActionMode ctxV = (android.support.v7.view.StandaloneActionMode) f.get(act);
                f = android.support.v7.view.StandaloneActionMode.class.getDeclaredField("mContextView");
                f.setAccessible(true);

                View contextBar = (View) f.get(ctxV);
                contextBar.setBackground(toolbarDrawable);
            }
        } catch (Exception ex) {
            // do nothing
        }
    }



    /**
     * Only closes the drawer; the anchor view is not read.
     */
    public void onOpenHelp(View anchorView) {
        collapseDrawer();
    }

    /**
     * The keys read here must match those written in onSaveInstanceState, and the two ids must
     * match the tags that getFragmentTag gave the fragments.
     */
    private void restoreState(Bundle savedInstanceState) {
        mainContentId = savedInstanceState.getInt("f_main_content");
        bodyId = savedInstanceState.getInt("f_drawer_body_id");

        FragmentManager manager = getFragmentManager();
        mainFragment = (MainContentFragment)manager.findFragmentByTag(String.valueOf(mainContentId));
        bodyListFragment = (DelegateListFragment)manager.findFragmentByTag(String.valueOf(bodyId));
        if (savedInstanceState.containsKey("com.garrobex.extras.profile.id")) {
            profile = ProfileValue.create(savedInstanceState.getLong("com.garrobex.extras.profile.id"));
        }

        if (savedInstanceState.containsKey("main_list_activity.show_subscribe_button")) {
            showSubscribeButton = savedInstanceState.getBoolean("main_list_activity.show_subscribe_button");
        }

        // The dialog's listener is a plain field that the bundle does not keep, so a dialog
        // restored after recreation gets a new listener here.
        AddAccountInfoDialog dialog = (AddAccountInfoDialog)getFragmentManager().findFragmentByTag("main_list_activity.f_add_account_info_dialog");
        if (null != dialog) {
            dialog.setListener(new AddAccountInfoDialog.AddAccountListener() {
                @Override
                public void onAccept(AddAccountInfoDialog dialog) {
                    switchToSelectedProfile();
                }

                @Override
                public void onDecline(AddAccountInfoDialog dialog) {
                    clearSelectedProfile();
                }
            });
        }
    }

    /**
     * Example: a data path of /list/filter/urgent has three segments, and the next-to-last is
     * "filter", so the search bar opens with "urgent". A path with a single segment is ignored.
     */
    private void handleFilterIntent() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            List<String> pathSegments = intent.getData().getPathSegments();
            int size = pathSegments.size();
            if (size > 1 && pathSegments.get(size - 2).equals("filter")) {
                String filter = Uri.decode(pathSegments.get(size - 1));
                searchBar.open();
                searchBar.setSearchTerm(filter);
            }
        }
    }

    @Override
    public Delegate provideDelegate(int id) {
        // The main and drawer ids get this activity's delegates, and any other id goes to the main
        // fragment.
        if (id == mainContentId) {
            return mainCallbacks;
        } else if (id == bodyId) {
            return bodyCallbacks;
        }

        return mainFragment.provideDelegate(id);
    }

    /**
     * Each new fragment's unique id is stored; getFragmentTag uses it as the tag and
     * provideDelegate uses it as the key. Any other anchor returns null.
     */
    @Override
    protected Fragment createFragment(DrawerAnchor anchor) {
        DelegateFragment frag = null;
        switch (anchor) {
        case MainContent:
            mainFragment = createMainContentFragment();
            mainContentId = mainFragment.getUniqueId();
            frag = mainFragment;
            break;

        case Body:
            bodyListFragment = new DelegateListFragment();
            bodyId = bodyListFragment.getUniqueId();
            frag = bodyListFragment;
            break;
        }

        return frag;
    }

    public void clearSelection() {
        searchBar.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getUnicodeChar returns 0 for keys that make no character.
        int unicode = event.getUnicodeChar();
        boolean consumed = false;

        // Only propagate printable keys. Special keys should have no effect.
        if (unicode != 0 && (unicode & KeyCharacterMap.COMBINING_ACCENT) == 0
                && !Character.isWhitespace(unicode)) {
            // While multi-selecting, printable keys are consumed so they neither open a search nor
            // reach super.
            if (multiSelecting) {
                consumed = true;
            } else {
                searchBar.forwardKeyDown(keyCode, event);
                // Cause onPrepareOptionsMenu() to be called.
                invalidateOptionsMenu();
                consumed = false;
            }
        }

        // The key counts as consumed when multi-select swallowed it or when super handles it; a
        // key forwarded to the search bar is still offered to super.
        if (!consumed && !super.onKeyDown(keyCode, event)) {
            consumed = false;
        } else {
            consumed = true;
        }

        return consumed;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only Back goes to super; every other key-up is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    protected abstract MainContentFragment createMainContentFragment();

    @Override
    protected String getFragmentTag(DrawerAnchor anchor) {
        switch (anchor) {
        case MainContent:
            // An empty tag stands for a fragment that does not exist yet; otherwise the tag is the
            // unique id as text, which restoreState looks up.
            return mainFragment == null ? "" : String.valueOf(mainContentId);

        case Body:
            return bodyListFragment == null ? "" : String.valueOf(bodyId);

        default:
            return "";
        }
    }

    @Override
    protected boolean hasAnchor(DrawerAnchor anchor) {
        return anchor == DrawerAnchor.Body || anchor == DrawerAnchor.MainContent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dismissed before saving so that the static snackbar does not outlive this instance and
        // block the next account check; this dismissal stores no snooze.
        hideSnackBar();

        super.onSaveInstanceState(outState);

        outState.putInt("f_main_content", mainContentId);
        mainFragment.saveState(outState);

        outState.putInt("f_drawer_body_id", bodyId);
        bodyCallbacks.saveState(outState);
        if (null != profile) {
            outState.putLong("com.garrobex.extras.profile.id", profile.id);
        }

        // Read back by attachSelectionListener on recreation.
        outState.putBoolean("main_list_activity.is_multi_selecting", multiSelecting);

        outState.putBoolean("main_list_activity.show_subscribe_button", showSubscribeButton);

        searchBar.saveState(outState);
    }

    /**
     * Called by the timer that showSnackBar posts, 10 seconds after the latest snackbar.
     */
    protected abstract void dismissUndoSnackbar();

    @Override
    public void showSnackBar(String message, String buttonLabel, SnackBarAlertListener listener) {
        // Any listener that is not an AlertUndoHandler throws IllegalStateException before any
        // timer is posted.
        if (!(listener instanceof AlertUndoHandler)) {
            throw new IllegalStateException("Only UndoDeleteHandler snackbars are currently supported");
        }

        // Each call schedules dismissUndoSnackbar 10,000 ms (10 s) later. A timer from an earlier
        // call is removed first, so it cannot dismiss a later snackbar.
        undoSnackbarHandler.removeCallbacksAndMessages(null);
        undoSnackbarHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissUndoSnackbar();
            }
        }, 10000);

        super.showSnackBar(message, buttonLabel, listener);
    }



    @Override
    protected void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        // The filter picked since the last application is applied each time the drawer opens.
        bodyCallbacks.applyPendingFilter();
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then an open search, and only then falls through to
        // default handling.
        if (isDrawerOpen()) {
            collapseDrawer();
        } else if (searchBar.isSearchActive()) {
            searchBar.close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While a search is open every menu item except the search button is hidden; onKeyDown
        // calls invalidateOptionsMenu so this runs again after typing.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() != com.garrobex.common.ui.R.id.commonui_search_menu_button) {
                item.setVisible(!searchBar.isSearchActive());
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Keeps the latest cursor from each of its two loaders and, on every delivery, builds a new
     * merged cursor: header rows, then the accounts rows, then the tag section.
     */
    private final class FilterListCallbacks extends AccountLoader.AdapterLoaderCallbacks {
        private final Context mContext;
        private final int tagsLoaderId;
        /**
         * Starts null, so rows built before the tags loader delivers have no tag section.
         */
        private Cursor tagsCursor = null;
        private Cursor accountsCursor = null;

        private FilterListCallbacks(Context ctx, CursorAdapter adapter, int tagsId) {
            super(ctx, adapter, getCursorFlags());
            mContext = ctx;
            tagsLoaderId = tagsId;
            setHeaderResId(getHeaderResId());
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Only the tags loader is built here; its rows carry just the "name" column. Every
            // other id goes to the superclass.
            if (id == tagsLoaderId) {
                return new ProfileCursorLoader.Builder<>(mContext, getTagsContentUri())
                        .setProjection(new String[]{"name"}).setSortOrder(getTagsSortOrder())
                        .setNotificationUri(getTagsNotificationUri()).build();
            } else {
                return super.onCreateLoader(id, args);
            }
        }

        @Override
        protected void onCursorLoaded(int loaderId, Cursor cursor) {
            // Any id that is not the tags loader id is taken to be the accounts loader.
            if (loaderId == tagsLoaderId) {
                tagsCursor = cursor;
            } else {
                accountsCursor = cursor;
            }

            // Header rows in order: header, subscribe (only while showSubscribeButton is set),
            // accounts add label, and all items.
            final MatrixCursor headerRow = new MatrixCursor(AccountUtils.projection);
            headerRow.addRow(AccountUtils.makeRow(AccountUtils.headerTypeId,
                    getString(getHeaderTextResId()), "HEADER_TYPE"));

            // While the licence is not paid for, a subscribe row follows the header.
            if (showSubscribeButton) {
                headerRow.addRow(AccountUtils.makeRow(AccountUtils.subscribeTypeId,
                        getString(R.string.tasksnotesui_subscribe), "SUBSCRIBE_TYPE"));
            }

            headerRow.addRow(AccountUtils.makeRow(AccountUtils.addAccountTypeId,
                    getString(R.string.tasksnotesui_accounts), "ACCOUNTS_LABEL_TYPE_ADD"));

            headerRow.addRow(AccountUtils.makeRow(AccountUtils.allItemsTypeId,
                    getString(getHeaderTextResId()), "ALL_ITEMS_TYPE"));

            final MatrixCursor tagRows = new MatrixCursor(AccountUtils.projection);
            // The divider and tags label are added only when there is at least one tag, so an
            // empty tags cursor leaves this section with no rows.
            if (tagsCursor != null && tagsCursor.getCount() != 0) {
                tagRows.addRow(AccountUtils.dividerRow());
                tagRows.addRow(AccountUtils.makeRow(AccountUtils.tagsLabelTypeId,
                        getString(R.string.tasksnotesui_tags), "TAGS_LABEL_TYPE"));
                AccountUtils.addTagRows(tagRows, tagsCursor);
            }

            final Cursor[] cursors = new Cursor[] {headerRow, accountsCursor, tagRows};
            final MergedCursor mergeCursor = new MergedCursor(cursors);

            // The superclass gets the merged cursor instead of the raw one from the loader.
            super.onCursorLoaded(loaderId, mergeCursor);
        }
    }

    @Override
    public void onSelectionChanged(MultiSelectHandler msHandler, boolean isSelecting) {
        multiSelecting = isSelecting;
    }

    protected abstract RelativeLayoutBottomDrawer getBottomDrawer();

    protected abstract Uri getContentUri();

    protected abstract Uri getTagsContentUri();

    protected abstract String getTagsSortOrder();

    protected abstract Uri getTagsNotificationUri();

    /**
     * Passed to the superclass constructor of FilterListCallbacks.
     */
    protected abstract long getCursorFlags();

    protected abstract int getHeaderTextResId();

    protected abstract int getBackgroundResId();

    protected abstract int getToastTextResId();

    protected abstract int getHeaderResId();

    protected abstract int getDeletedMessageResId();

    protected abstract int getDeletedSubjectFormatResId();

    public abstract int getDrawerHeaderDrawableResId();

    protected abstract int getAllItemsIconResId();

    protected abstract int getSelectedColorResId();

    protected abstract int getAlternateResId();

    public abstract String getAccountIdColumn();

    public abstract String getAccountsSelection();

    public abstract String getTagsColumnName();

    public abstract String[] getAccountsProjection();

    public abstract Uri getAccountsUri();

    public abstract String getAccountsSortOrder();

    protected abstract String getMimeType();

    public void openHelp() {
        collapseDrawer();
        // Closes the drawer and opens the profile picker, which calls back onProfileSelected.
        ProfileSelectDialogUtil.showProfileSelectDialog(this, 0);
    }

    /**
     * The chosen profile is kept until the add-account dialog answers: accept applies it, decline
     * drops it.
     */
    @Override
    public void onProfileSelected(ProfileValue selectedProfile) {
        Logger.log("MainListActivity", "Profile selected: %d", selectedProfile.id);
        profile = selectedProfile;

        AddAccountInfoDialog dialog = AddAccountInfoDialog.newInstance(getAddAccountMessageResId());
        dialog.setListener(new AddAccountInfoDialog.AddAccountListener() {
            @Override
            public void onAccept(AddAccountInfoDialog dialog) {
                switchToSelectedProfile();
            }

            @Override
            public void onDecline(AddAccountInfoDialog dialog) {
                clearSelectedProfile();
            }
        });
        // The tag is the one restoreState searches for to reattach the listener.
        dialog.show(getFragmentManager(), "main_list_activity.f_add_account_info_dialog");
    }

    protected abstract int getAddAccountMessageResId();

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1024:
                // Only the request codes listed below are handled here; any other code reaches
                // only super.
                LicenseUtils.onActivityResult(this, requestCode, resultCode, data);
                break;
            case 1:
                // Request code 1024 goes to LicenseUtils and 1 goes to DetailsResultHandler. Any
                // other code reaches only super.
                new DetailsResultHandler(this, mainFragment.getProfile(),
                        getDeletedMessageResId(), getDeletedSubjectFormatResId()).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    abstract public void onAccountsChanged();

    abstract public void refreshList();

    public abstract String getSyncSnackbarText();

    public abstract String getHelpUrl();

    private void switchToSelectedProfile() {
        ThemeManager tm = ThemeManager.getInstance(this);
        // The unified-accounts flag is true only when the current theme flavour is the dark
        // flavour.
        boolean shouldShowUnifiedAccounts = tm.getDarkFlavour().equals(tm.getCurrentFlavour());

        com.garrobex.common.ui.check.AccountUtils.applyFlavour(this, profile, shouldShowUnifiedAccounts);
        // Cleared once applied, so later saves do not write a profile id.
        profile = null;
    }

    private void clearSelectedProfile() {
        profile = null;
    }

    /**
     * A retained fragment that measures how long each drawer filter is viewed as a timed telemetry
     * event. Because the instance survives rotation, onStop keeps the open event during a
     * configuration change and onStart then finds it still set and starts no second one. A change
     * of selected account ends the current event and starts a new one for the new filter type.
     */
    public static class TelemetryFragment extends Fragment implements AccountSelection.SelectionListener {
        private TelemetryUtils.TelemetryEvent filterTracker;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            // Registered once, because onCreate of a retained fragment does not run again on
            // rotation.
            AccountSelection.getInstance().addListener(this);
        }

        @Override
        public void onStart() {
            super.onStart();
            startFilterTracking();
        }

        @Override
        public void onStop() {
            super.onStop();
            // Only a real stop, not a configuration change, sends the event.
            if (!getActivity().isChangingConfigurations()) {
                stopFilterTracking();
            }
        }

        @Override
        public void onSelectionChanged(Account account) {
            stopFilterTracking();
            startFilterTracking();
        }

        private void startFilterTracking() {
            if (filterTracker == null) {
                // The selected row's type picks the label: tag rows give "tag", the all-items row
                // gives "none", and any other type gives "account".
                String accountType = AccountUtils.typeOf(AccountSelection.getInstance().getSelectedAccount());
                String filterType;
                switch (accountType) {
                    case "TAG_TYPE":
                        filterType = "tag";
                        break;
                    case "ALL_ITEMS_TYPE":
                        filterType = "none";
                        break;
                    default:
                        filterType = "account";
                        break;
                }
                filterTracker = TelemetryUtils.startTimedEvent("filter", "viewed", filterType);
            }
        }

        /**
         * Sends the event only if one is running and always clears it, so the next start opens a
         * fresh one.
         */
        private void stopFilterTracking() {
            if (filterTracker != null) {
                TelemetryUtils.sendEvent(filterTracker);
            }
            filterTracker = null;
        }
    }

    abstract protected AlertUndoHandler createUndoHandler(TaskQueryManager taskQueryManager,
                                                          ItemInfo rowInfo, boolean deleteAllInstances);

    /**
     * Queries the accounts provider off the main thread, then shows the backup reminder on the
     * main thread when at least one matching row exists.
     */
    @SuppressLint("StaticFieldLeak")
    private class AccountCheckTask extends AsyncTask<Context, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Context... mContext) {
            return countAccounts(mContext);
        }

        @Override
        protected void onPostExecute(Boolean hasAccounts) {
            handleResult(hasAccounts);
        }

        /**
         * Runs on the main thread from onPostExecute; a false result shows nothing.
         */
        protected void handleResult(Boolean hasAccounts) {
            super.onPostExecute(hasAccounts);
            if (hasAccounts) {
                showBackupSnackbar();
            }
        }

        protected Boolean countAccounts(Context... mContext) {
            Preconditions.checkNotNullWithMessage(mContext, "Provide a Context");
            int count = 0;
            Preconditions.checkNotNullWithMessage(mContext[0], "Provide a Context");
            // With an account id column c, the clause is "(c=?)" and its single argument is "0",
            // so only rows whose id is 0 are counted.
            String whereClause = String.format(Locale.US, "(%s=?)", getAccountIdColumn());
            String[] whereArgs = {String.valueOf(0L)};
            // try-with-resources closes the cursor, and a null cursor leaves the count at 0, which
            // gives false.
            try (Cursor cursor = getContentResolver()
                    .query(getAccountsUri(),
                            getAccountsProjection(),
                            whereClause,
                            whereArgs,
                            getAccountsSortOrder())) {
                if (cursor != null) {
                    count = cursor.getCount();
                }
            }
            return count > 0;
        }
    }

    /**
     * Asks whether to add an account for the chosen profile. The resource id goes into the
     * arguments so it survives recreation, while the listener must be set again by the activity.
     */
    public static class AddAccountInfoDialog extends DialogFragment {
        private interface AddAccountListener {
            void onAccept(AddAccountInfoDialog dialog);

            void onDecline(AddAccountInfoDialog dialog);
        }

        private static final String KEY_INFO_STRING_ID = "info_string_id";

        private AddAccountListener listener = null;

        private static AddAccountInfoDialog newInstance(int stringId) {
            AddAccountInfoDialog dialog = new AddAccountInfoDialog();

            Bundle args = new Bundle();
            args.putInt(KEY_INFO_STRING_ID, stringId);
            dialog.setArguments(args);

            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The stored id is given to setView, which inflates it as the dialog's layout.
            final int infoString = getArguments().getInt(KEY_INFO_STRING_ID);
            return new AlertDialog.Builder(getActivity())
                    .setView(infoString)
                    .setPositiveButton(R.string.commonui_add_account_add, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onPositiveClick();
                        }
                    })
                    .setNegativeButton(R.string.commonui_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onNegativeClick();
                        }
                    })
                    .create();
        }

        private void setListener(AddAccountListener listener) {
            this.listener = listener;
        }

        private void onPositiveClick() {
            // With no listener set, a click only closes the dialog.
            if (null != listener) {
                listener.onAccept(this);
            }
        }

        private void onNegativeClick() {
            if (null != listener) {
                listener.onDecline(this);
            }
        }
    }

    @Override
    public void onStateChanged(LicenseState licenseState) {
        // Returns without any change when DeviceUtils reports the checked brand or the build
        // variant is licence-free, so the subscribe row is never shown there.
        if (DeviceUtils.isBlackBerryBrand() || BuildVariant.isLicenseFree()) {
            // Nothing to do here.
            return;
        } else {
            // The subscribe row is wanted only for the NOT_PAID and TRIAL states.
            boolean shouldShowSubButton =
                    licenseState == LicenseState.NOT_PAID || licenseState == LicenseState.TRIAL;
            // Nothing is reloaded unless the wanted state differs from the current one.
            if (shouldShowSubButton != showSubscribeButton) {
                showSubscribeButton = shouldShowSubButton;

                // Marking the accounts loader's content as changed makes it deliver again, if it
                // is started, and that delivery rebuilds the merged cursor with or without the
                // subscribe row.
                Loader loader = getLoaderManager().getLoader(loaderId);
                if (loader != null) {
                    loader.onContentChanged();
                }
            }
        }
    }

    protected boolean isLearningOverlayVisible() {
        TasksNotesLearningOverlay overlay =
                findViewById(R.id.tasksNotesLearningOverlay);
        // A missing overlay view counts as not visible.
        return overlay != null && overlay.isVisible();
    }
}
