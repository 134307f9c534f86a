package com.garrobex.tasksnotes.ui.emptystate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.tasksnotes.ui.TasksNotesResources;
import com.garrobex.tasksnotes.ui.accounts2.Account;
import com.garrobex.tasksnotes.ui.accounts2.AccountSelection;
import com.garrobex.tasksnotes.ui.list.SearchBar;

/**
 * The EmptyStateView hides the content view and shows an empty view when the
 * data source is empty.
 * <p/>
 * The message of the empty view depends on the state of the list and on
 * whether the selected account has a display name. State 0 means the data is
 * not empty; states 1, 2 and 3 each use their own text resource.
 */
public class EmptyStateView {

    private View contentView; // the main content view
    private View emptyView; // the view to display if the content is not visible
    private TextView messageView; // the view that displays the relevant message

    private int stateOneTextRes; // text resource ID for state 1
    private int stateTwoTextRes; // text resource ID for state 2
    private int stateThreeTextRes; // text resource ID for state 3

    /**
     * Wraps the content view before the notifier exists, so emptyView and messageView are set
     * before any state callback can use them.
     */
    public EmptyStateView(View contentView, DataSource dataSource, SearchBar searchBar) {
        wrapContentView(contentView);
        StateNotifier notifier = new StateNotifier(dataSource, searchBar);
        notifier.setListener(new StateListener() {
            @Override
            public void onStateChanged(final int state) {
                // Handler() binds to the looper of the thread that reported the change, which must
                // have one. Each change posts its own run after 100 ms and none is cancelled, so
                // quick changes all run in order and the last one posted decides what is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any nonzero state shows the empty view. The content is GONE rather than
                        // INVISIBLE, so it takes no space in the wrapper.
                        if (state != 0) { // empty state
                            emptyView.setVisibility(View.VISIBLE);
                            EmptyStateView.this.contentView.setVisibility(View.GONE);
                            updateMessage(state);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            EmptyStateView.this.contentView.setVisibility(View.VISIBLE);
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * States other than 1, 2 and 3 are ignored. A state that is never set keeps resource ID 0.
     */
    public void setStateTextRes(int state, int textRes) {
        switch (state) {
            case 1:
                this.stateOneTextRes = textRes;
                break;
            case 2:
                this.stateTwoTextRes = textRes;
                break;
            case 3:
                this.stateThreeTextRes = textRes;
                break;
        }
    }

    /**
     * Replaces contentView in its parent with a RelativeLayout that holds the content and then the
     * empty view. The wrapper is appended after the parent's other children, not put back at the
     * content's old index.
     */
    private void wrapContentView(View contentView) {
        this.contentView = contentView;
        RelativeLayout rootView = null;
        ViewGroup parent = (ViewGroup) this.contentView.getParent();
        if (parent != null) {
            parent.removeView(this.contentView);
            rootView = new RelativeLayout(parent.getContext());
            parent.addView(rootView);
        } else {
            // Without a parent, the wrapper is attached nowhere and can only be reached as
            // contentView's parent.
            rootView = new RelativeLayout(this.contentView.getContext());
        }
        rootView.addView(this.contentView);
        emptyView = createEmptyView(rootView.getContext(), rootView);
        // Added after the content, so the empty view is drawn on top of it.
        rootView.addView(emptyView);
    }

    // listens to the data source and reports changes of the empty state
    private class StateNotifier {

        private final DataSource source;
        private final SearchBar searchBar;
        private StateListener listener = null;
        /**
         * Starts at 0, so a source that is not empty at first reports nothing until it becomes
         * empty.
         */
        private int lastState; // track changes so we call this one only when the empty state changes

        private StateNotifier(DataSource source, SearchBar searchBar) {
            this.source = source;
            this.searchBar = searchBar;
            this.source.registerObserver(new DataChangeListener() {
                @Override
                public void onDataChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private void setListener(StateListener listener) {
            this.listener = listener;
        }

        /**
         * Only called when the data is empty. With search active it gives 2 if the selected
         * account has a display name, otherwise 1. Without search it gives 3. It must run on the
         * main thread, because AccountSelection.getInstance throws on any other.
         */
        private int computeState() {
            int state = 0; // 0 == off
            if (searchBar.isSearchActive()) {
                final Account myAccount = AccountSelection.getInstance().getSelectedAccount();
                if (myAccount != null && myAccount.displayName != null) {
                    state = 2;
                } else {
                    state = 1;
                }
            } else {
                state = 3;
            }
            return state;
        }

        private void notifyDataSetChanged() {
            // Non-empty data always maps to 0, whatever the search state.
            int state = source.isEmpty() ? computeState() : 0;
            // Repeated states are dropped, so the listener sees only transitions.
            if (lastState != state) {
                lastState = state;
                if (listener != null) {
                    listener.onStateChanged(state);
                }
            }
        }
    }

    // this is the interface we call back on to inform of changes in empty state
    private interface StateListener {
        void onStateChanged(int state);
    }

    private View createEmptyView(Context context, RelativeLayout parent) {
        LinearLayout emptyView = (LinearLayout) LayoutInflater.from(context).inflate(TasksNotesResources.layout.tasksnotesui_empty_view_root, parent, false);
        // Consuming every touch keeps taps from reaching the content below the empty view.
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;  // capture all touch events
            }
        });
        messageView = emptyView.findViewById(TasksNotesResources.id.no_content_text_view);
        return emptyView;
    }

    /**
     * The text is posted to the main looper, so it is set after the visibility change that
     * triggered it.
     */
    private void updateMessage(final int state) {
        // update the message in a Runnable on the UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (messageView != null) {
                    switch (state) {
                        case 1:
                            messageView.setText(stateOneTextRes);
                            break;
                        case 2:
                            // The selected account is read again when the message is set, not when
                            // the state was computed.
                            final Account account = AccountSelection.getInstance().getSelectedAccount();
                            if (account == null) {
                                messageView.setText(stateOneTextRes);
                                break;
                            }
                            final String name = account.displayName;
                            // stateTwoTextRes must be a format string that takes the display name
                            // as its argument.
                            messageView.setText(messageView.getContext().getString(stateTwoTextRes, name));
                            break;
                        case 3:
                            messageView.setText(stateThreeTextRes);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Any class that wishes to register as an observer of data changes will have to implement this interface.
     */
    public interface DataChangeListener {
        /**
         * Will be invoked on this data source change.
         */
        void onDataChanged();
    }

    /**
     * Any class that wishes to register as a source of data will have to implement this interface.
     */
    public interface DataSource {
        /**
         * Test if the data is empty. Clients will use this to determine whether the list is empty.
         *
         * @return <code>true</code> if the list is empty, <code>false</code> otherwise.
         */
        boolean isEmpty();

        /**
         * Will register the listener to this data source.
         *
         * @param listener the listener that will be notified when some changes to data occur in this data source.
         */
        void registerObserver(DataChangeListener listener);
    }

}
