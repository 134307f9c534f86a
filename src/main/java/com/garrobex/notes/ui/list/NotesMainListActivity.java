package com.garrobex.notes.ui.list;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.common.content.ProfileSource;
import com.garrobex.common.ui.text.TextCallback;
import com.garrobex.notecontract.NoteItems;
import com.garrobex.notes.NotesContract;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.settings.NotesPreferencesActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.profile.ProfileManager;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.MainActivity;
import com.garrobex.tasksnotes.ui.list.MainContentFragment;
import com.garrobex.tasksnotes.ui.list.SearchFilter;
import com.garrobex.tasksnotes.ui.list.SearchTextListener;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.list.a.AlertUndoHandler;
import com.garrobex.tasksnotes.ui.list.a.DeleteUndoHandler;
import com.garrobex.widget.actiondrawer.RelativeLayoutBottomDrawer;

/**
 * The main screen of the notes app: the notes as cards, the accounts and tags drawer, search,
 * sorting, and the bottom drawer that starts a new note.
 */
public class NotesMainListActivity extends MainActivity {

    /**
     * Sort menu items in the order of the sort options of {@link com.garrobex.notes.ui.sort.NotesSortOrderLoader}.
     */
    private static final int[] SORT_ITEM_IDS = new int[] {
            R.id.menu_sort_creation_date, R.id.menu_sort_last_modified_date, R.id.menu_sort_title
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBottomDrawer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemActions.startCreateDetailsActivity(NotesMainListActivity.this, getContentUri(),
                        getMimeType(), ProfileManager.getCurrentProfile(NotesMainListActivity.this),
                        null, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        startAccountCheck();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_main_list_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem sortItem = menu.findItem(SORT_ITEM_IDS[getNotesFragment().getSortMode()]);
        if (sortItem != null) {
            sortItem.setChecked(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == com.garrobex.common.ui.R.id.commonui_search_menu_button) {
            searchBar.open();
            return true;
        }
        if (id == R.id.menu_settings) {
            startActivity(new Intent(this, NotesPreferencesActivity.class));
            return true;
        }
        for (int i = 0; i < SORT_ITEM_IDS.length; i++) {
            if (id == SORT_ITEM_IDS[i]) {
                getNotesFragment().setSortMode(i);
                invalidateOptionsMenu();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private NotesContentFragment getNotesFragment() {
        return (NotesContentFragment) getMainFragment();
    }

    /**
     * The bottom drawer makes room while the search or the multi-select is on.
     */
    private void updateBottomDrawer() {
        final boolean searching = searchBar != null && searchBar.isSearchActive();
        if (searching || getMainFragment().isMultiSelecting()) {
            getBottomDrawer().hide();
        } else {
            getBottomDrawer().show();
        }
    }

    @Override
    public void refreshList() {
        updateBottomDrawer();
    }

    @Override
    public void onAccountsChanged() {
        updateBottomDrawer();
    }

    @Override
    protected RelativeLayoutBottomDrawer getBottomDrawer() {
        return findViewById(R.id.notes_bottom_drawer);
    }

    @Override
    protected Uri getContentUri() {
        return NotesUris.CONTENT_URI;
    }

    @Override
    protected Uri getTagsContentUri() {
        return NotesUris.TAGS_URI;
    }

    @Override
    protected String getTagsSortOrder() {
        return NotesContract.NAME_SORT_ORDER;
    }

    @Override
    protected Uri getTagsNotificationUri() {
        return NotesUris.TAGS_URI;
    }

    /**
     * The capability bit of the accounts that keep notes.
     */
    @Override
    protected long getCursorFlags() {
        return 32L;
    }

    @Override
    protected int getHeaderTextResId() {
        return R.string.notes_all_notes;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.notes_titlebar_bg;
    }

    @Override
    protected int getToastTextResId() {
        return R.string.note_saved;
    }

    /**
     * The name of the local account row the account loader puts first.
     */
    @Override
    protected int getHeaderResId() {
        return R.string.local_notes;
    }

    /**
     * The undo message for a deleted note without a subject.
     */
    @Override
    protected int getDeletedMessageResId() {
        return R.string.note_deleted;
    }

    /**
     * The undo message for a deleted note with a subject (format).
     */
    @Override
    protected int getDeletedSubjectFormatResId() {
        return R.string.titled_note_deleted;
    }

    /**
     * The drawable of the drawer header.
     */
    @Override
    public int getDrawerHeaderDrawableResId() {
        return R.drawable.notes_titlebar_bg;
    }

    /**
     * The icon of the all-notes row of the drawer.
     */
    @Override
    protected int getAllItemsIconResId() {
        return R.drawable.app_icon_120;
    }

    /**
     * The colour of the selected drawer row.
     */
    @Override
    protected int getSelectedColorResId() {
        return R.color.commonui_selected_state;
    }

    /**
     * Notes have no alternate resource.
     */
    @Override
    protected int getAlternateResId() {
        return 0;
    }

    @Override
    public String getAccountIdColumn() {
        return "account_id";
    }

    /**
     * The drawer counts every note of an account or tag; it adds no criteria of its own.
     */
    @Override
    public String getAccountsSelection() {
        return null;
    }

    /**
     * The column of the note rows that holds the tags.
     */
    @Override
    public String getTagsColumnName() {
        return "tags";
    }

    @Override
    public String[] getAccountsProjection() {
        return new String[] {"_id"};
    }

    /**
     * The note rows, counted per account and tag by the drawer and for local notes by the backup
     * reminder.
     */
    @Override
    public Uri getAccountsUri() {
        return NoteItems.CONTENT_URI;
    }

    @Override
    public String getAccountsSortOrder() {
        return null;
    }

    @Override
    protected String getMimeType() {
        return NotesUris.CONTENT_ITEM_TYPE;
    }

    /**
     * The layout of the add-account dialog.
     */
    @Override
    protected int getAddAccountMessageResId() {
        return R.layout.notes_dialog_add_account;
    }

    @Override
    public String getSyncSnackbarText() {
        return getString(R.string.notes_backup_reminder);
    }

    @Override
    public String getHelpUrl() {
        return getString(R.string.help_uri);
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.notes_search_hint);
    }

    @Override
    protected AlertUndoHandler createUndoHandler(TaskQueryManager taskQueryManager, ItemInfo rowInfo,
                                                 boolean deleteAllInstances) {
        return new DeleteUndoHandler(this, this, taskQueryManager, rowInfo, NotesUris.CONTENT_URI);
    }

    @Override
    protected void dismissUndoSnackbar() {
        dismissSnackBar();
    }

    @Override
    protected MainContentFragment createMainContentFragment() {
        return new NotesContentFragment();
    }

    @Override
    protected TextCallback createTextCallback(SearchTextListener listener, ProfileSource profileSource) {
        return new SearchFilter(getMainFragment().getProfile(), NotesUris.AUTHORITY, listener);
    }
}
