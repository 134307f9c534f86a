/*
 * Shows the notes list inside the shared main-list screen. restoreState builds the parts in order:
 * the recycler with a FlowLayoutManager, the sort settings, the multi-select handler, the adapter
 * and the loader controller. The other overrides only hand these out, so restoreState must run
 * before createContentView, createListController, createAdapterBinder or saveState. Loaded cursors
 * flow from the loader controller into the adapter. A tap opens a note or, while selecting,
 * toggles it, and a long press starts selecting.
 */
package com.garrobex.notes.ui.list;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.accountdata.contract.AccountItems;
import com.garrobex.common.content.QueryManager;
import com.garrobex.common.utils.Logger;
import com.garrobex.common.ui.check.AccountUtils;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.common.ui.bblist.MultiSelectHighlightableLayout;
import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.list.ListLoaderController;
import com.garrobex.common.ui.loader.LoaderManagerWrapper;
import com.garrobex.common.ui.recycler.FlowLayoutManager;
import com.garrobex.notecontract.NoteItems;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.details.NoteDetailsActivity;
import com.garrobex.notes.ui.sort.NotesSortOrderLoader;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.emptystate.AdapterDataSource;
import com.garrobex.tasksnotes.ui.emptystate.EmptyStateView;
import com.garrobex.tasksnotes.ui.list.MainContentFragment;
import com.garrobex.tasksnotes.ui.list.MainListActivity;
import com.garrobex.tasksnotes.ui.list.MultiSelectHandler;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.sorting.SortOrderPreference;

import java.util.UUID;

public class NotesContentFragment extends MainContentFragment implements NotesAdapter.ItemClickListener, NotesAdapter.ItemLongClickListener {
    /**
     * Random per class load, so the loader id is unlikely to clash with other loaders on the same
     * host.
     */
    private static final int loaderId = UUID.randomUUID().hashCode();

    private RecyclerView recyclerView = null;
    private SortOrderPreference sortSettings;
    private NotesAdapter notesAdapter;
    private NoteMultiSelectHandler multiSelectHandler;
    private ListLoaderController listHelper;

    private ListLoaderController createListHelper(Context context, QueryManager contentSource, NotesAdapter adapter ) {
        return new ListLoaderController(context, contentSource) {
            @Override
            protected void initLoader() {
                // Init and restart use the same id and an empty bundle; restartLoader ignores
                // actionId, so every restart reloads the same query.
                LoaderManagerWrapper.initLoader(NotesContentFragment.this, loaderId, Bundle.EMPTY, this);
            }

            @Override
            protected void restartLoader(String actionId) {
                LoaderManagerWrapper.restartLoader(NotesContentFragment.this, loaderId, Bundle.EMPTY, this);
            }

            @Override
            protected void onCursorLoaded(Cursor newCursor) {
                // Every loaded cursor passes through NotesAdapter.swapCursor, which also runs its
                // version check.
                adapter.swapCursor(newCursor);
            }
        };
    }

    @Override
    protected TaskQueryManager createProfile() {
        // Queries note items, with account items as the second source.
        return new TaskQueryManager(NoteItems.CONTENT_URI, AccountItems.CONTENT_URI);
    }

    @Override
    protected void bindAdapter(EmptyStateView emptyView) {
        // Empty-state codes 1 to 3 get the notes-specific messages.
        emptyView.setStateTextRes(1, R.string.note_no_results);
        emptyView.setStateTextRes(2, R.string.note_no_results_in_account);
        emptyView.setStateTextRes(3, R.string.note_no_content);
    }

    @Override
    public void restoreState(Bundle state, Context context) {
        // Inflated without a parent; createContentView later adds it to list_container.
        recyclerView = (RecyclerView)LayoutInflater.from(context).inflate(R.layout.view_vertical_recycler, null);
        FlowLayoutManager layout = new FlowLayoutManager();
        recyclerView.setLayoutManager(layout);
        // Layout state written by saveState under the same key.
        if (state != null && state.containsKey("notes_content_fragment.recycler_state")) {
            layout.onRestoreInstanceState(state.getParcelable("notes_content_fragment.recycler_state"));
        }
        sortSettings = new NotesSortOrderLoader(context, profile);
        // Assumes the host activity is a MainListActivity; the cast fails otherwise.
        multiSelectHandler = new NoteMultiSelectHandler(context, profile, (MainListActivity) getActivity());
        if (state != null) {
            // Restored before the adapter is built; with items still selected this reopens the
            // action mode.
            multiSelectHandler.onRestoreInstanceState(state);
        }
        // Starts with no cursor; rows appear once the loader delivers one through listHelper.
        notesAdapter = new NotesAdapter(null, profile, context, sortSettings, multiSelectHandler, this, this);
        listHelper = createListHelper(context, profile, notesAdapter);
        recyclerView.setAdapter(notesAdapter);

        // Search text changes reach the adapter's highlighter.
        searchListeners.addListener(notesAdapter);

        super.restoreState(state, context);
    }

    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        if (recyclerView != null) {
            state.putParcelable("notes_content_fragment.recycler_state", recyclerView.getLayoutManager().onSaveInstanceState());
        }
        // multiSelectHandler is created in restoreState, so saving expects that call to have
        // happened.
        multiSelectHandler.onSaveInstanceState(state);
    }

    @Override
    public ListLoaderController createListController() {
        return listHelper;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final SwipeRefreshLayout layout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_notes_content, container, false);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once rather than waiting for the requested sync to
                // finish.
                layout.setRefreshing(false);
                AccountUtils.requestSyncAll(getActivity(), "com.garrobex.note.provider");
            }
        });
        FrameLayout frameLayout = layout.findViewById(R.id.list_container);
        // recyclerView is null when restoreState has not run; the container then stays empty and
        // only a debug log notes it.
        if (recyclerView != null) {
            frameLayout.addView(recyclerView);
        } else {
            Logger.d("NotesContentFragment", "RecyclerView is null.");
        }
        return layout;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected com.garrobex.tasksnotes.ui.emptystate.EmptyStateView.DataSource createAdapterBinder() {
        return new AdapterDataSource(notesAdapter);
    }

    @Override
    protected View getListView() {
        View frag = getView();
        // Null before the fragment's view exists.
        if (frag != null) {
            return frag.findViewById(R.id.list_container);
        }
        return null;
    }

    @Override
    public MultiSelectHandler getMultiSelectHandler() {
        return multiSelectHandler;
    }

    @Override
    public void onItemClick(Cursor item, View view) {
        // Outside selection a tap opens the note's details from the cursor row; inside, it flips
        // the card's current selected state.
        if (!isMultiSelecting()) {
            ItemActions.editFromCursor(item, getActivity(), NoteDetailsActivity.class);
        } else {
            // Toggle the current state.
            setItemSelected(view, !view.isSelected(), item);
        }
    }

    @Override
    public boolean onItemLongClick(Cursor item, View view) {
        // False when selection is already active, so a long press during selection neither selects
        // the card nor consumes the event.
        boolean started = multiSelectHandler.startMultiSelect();
        if (started) {
            setItemSelected(view, true, item);
        }
        return started;
    }

    /**
     * Restyles the card directly, matching NotesAdapter's bind styling, and updates the handler,
     * whose add and remove keep the action-mode title count current. The selected flag set at the
     * end is what the next tap reads to toggle.
     */
    private void setItemSelected(View view, boolean selected, Cursor item) {
        CardView card = view.findViewById(R.id.card_view);
        View colorBar = view.findViewById(R.id.account_indicator_stripe);
        View dummy = view.findViewById(R.id.account_indicator_stripe_placeholder);
        MultiSelectHighlightableLayout border = view.findViewById(R.id.note_select_border);
        if (selected) {
            border.activate();
            card.setCardBackgroundColor(ThemeColors.getBackgroundColourSecondary(view.getContext()));
            colorBar.setVisibility(View.GONE);
            dummy.setVisibility(View.VISIBLE);
            card.setRadius(0);
            multiSelectHandler.addCursorItem(item);
        } else {
            border.deactivate();
            card.setCardBackgroundColor(ThemeColors.getBackgroundColourPrimary(view.getContext()));
            colorBar.setVisibility(View.VISIBLE);
            dummy.setVisibility(View.GONE);
            card.setRadius(view.getContext().getResources().getDimension(R.dimen.commonui_cardview_corner_radius));
            multiSelectHandler.removeCursorItem(item);
        }
        view.setSelected(selected);
    }

    @Override
    public Delegate provideDelegate(int currentItem) {
        return null;
    }

    public void setSortMode(int mode) {
        // Takes effect on cards as they are next bound, where bindBodyText picks the date column
        // from this index.
        sortSettings.setSelectedIndex(mode);
    }

    public int getSortMode() {
        return sortSettings.getSelectedIndex();
    }
}
