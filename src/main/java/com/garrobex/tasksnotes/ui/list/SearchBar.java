/*
 * Swaps the toolbar between its normal title and an inflated search field, tracks whether search
 * is active, and forwards every text change to the query listener. open() attaches the field,
 * shows a back icon and hides the title, and close() reverses this and empties the field. Emptying
 * the field in turn reports an empty query through the text watcher. The navigation button is
 * shared between the two states: it opens the drawer when search is inactive and closes it when
 * search is active, and calls close() in both cases. saveState writes the active flag and the
 * term, and the constructor reads them back to reopen the bar and refill the text.
 */
package com.garrobex.tasksnotes.ui.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.garrobex.common.ui.text.TextCallback;
import com.garrobex.tasksnotes.ui.TasksNotesResources;

/**
 * Manages the behaviour of the search bar used in the list activity.
 */

public class SearchBar {
    /**
     * These keys are shared by saveState and the restore branch in the constructor.
     */
    private static final String KEY_SEARCH_ACTIVE = "key_search_active";
    private static final String KEY_SEARCH_TERM = "key_search_term";

    private final MainListActivity host;
    private final Toolbar toolbar;
    private final View searchBarView;
    private final View clearButton;
    private final EditText searchEditText;
    private final TextCallback queryListener;
    /**
     * Captured before open() replaces it with the back arrow, so close() can put the original icon
     * back.
     */
    private final Drawable navigationIcon;

    private boolean searchActive;

    public SearchBar(MainListActivity host, Toolbar toolbar, TextCallback queryListener, Bundle savedInstanceState) {
        this.host = host;
        this.toolbar = toolbar;
        this.queryListener = queryListener;
        final LayoutInflater inflater = (LayoutInflater) this.host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The toolbar is passed only for layout parameters, with attachToRoot false, so the field
        // is attached only when open() adds it.
        searchBarView = inflater.inflate(TasksNotesResources.layout.tasksnotesui_search_bar_expanded, this.toolbar, false);
        clearButton = searchBarView.findViewById(TasksNotesResources.id.search_clear);

        searchEditText = searchBarView.findViewById(TasksNotesResources.id.search_view);
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        searchEditText.setHint(this.host.getSearchHint());
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        final View clear = searchBarView.findViewById(TasksNotesResources.id.search_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set the text on the edit text to null, this will then trigger the text change listener,
                // which will fire the query listener and hides the clear button.
                searchEditText.setText(null);
            }
        });

        navigationIcon = this.toolbar.getNavigationIcon();
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While search is active this closes the drawer, and while inactive it opens it;
                // close() runs either way.
                SearchBar.this.host.setDrawerOpen(!SearchBar.this.isSearchActive());
                SearchBar.this.close();
            }
        });

        // open() runs before setSearchTerm, so the list refresh happens first and the restored
        // term then reaches the query listener through the text watcher.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_SEARCH_ACTIVE, false)) {
            final String storedSearchTerm = savedInstanceState.getString(KEY_SEARCH_TERM, null);
            open();
            setSearchTerm(storedSearchTerm);
        }
    }

    /**
     * Opens search if needed and lets the search field handle the key, so typing while search is
     * closed goes into the query.
     */
    public void forwardKeyDown(int keyCode, KeyEvent event) {
        open();
        searchEditText.onKeyDown(keyCode, event);
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(KEY_SEARCH_ACTIVE, isSearchActive());
        outState.putString(KEY_SEARCH_TERM, getSearchTerm());
    }

    public void close() {
        searchActive = false;
        toolbar.removeView(searchBarView);
        toolbar.setNavigationIcon(navigationIcon);
        // setText(null) fires SearchTextWatcher, so the query listener receives an empty string
        // and the clear button is hidden.
        searchEditText.setText(null);
        host.setTitleHidden(false);
        host.updateTitle();
        host.invalidateOptionsMenu();
        host.onAccountsChanged();
    }

    public void open() {
        searchActive = true;
        // The field is removed before it is added so that calling open() twice never adds a view
        // that already has a parent, which Android rejects.
        toolbar.removeView(searchBarView);
        toolbar.addView(searchBarView);
        toolbar.setNavigationIcon(TasksNotesResources.drawable.commonui_ic_back_24);
        searchEditText.requestFocus();
        host.setTitleHidden(true);
        host.updateTitle();
        host.invalidateOptionsMenu();
        host.refreshList();
    }

    public boolean isSearchActive() {
        return searchActive;
    }

    public String getSearchTerm() {
        return searchEditText.getText().toString();
    }

    public void setSearchTerm(String searchTerm) {
        searchEditText.setText(searchTerm);
    }

    public void setSearchBarHidden(boolean hidden) {
        // This only changes visibility while search is active; the field stays attached to the
        // toolbar, and showing it again restores focus.
        if (isSearchActive()) {
            if (hidden) {
                searchBarView.setVisibility(View.GONE);
            } else {
                searchBarView.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
            }
        }
    }

    /**
     * A TextWatcher that forwards the text to the query listener, hides the clear button when
     * there is no text present and shows it when there is.
     */
    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * This runs for every edit, including setText(null) from close() and the clear button, so
         * the listener also sees the empty string.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Feed the text forward to our query listener so it can handle the refresh of results.
            queryListener.onTextChanged(s.toString());

            // Hide and show the clear button as appropriate.
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
