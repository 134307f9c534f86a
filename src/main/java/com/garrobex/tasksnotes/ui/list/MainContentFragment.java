package com.garrobex.tasksnotes.ui.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.ui.delegate.Delegate;
import com.garrobex.common.ui.delegate.DelegateFragment;
import com.garrobex.common.ui.list.ListController;
import com.garrobex.tasksnotes.ui.emptystate.EmptyStateView;

/**
 * This handles setting up the list view fragment to be used as the Main content in the activity.
 */
public abstract class MainContentFragment extends DelegateFragment<Delegate> implements DelegateFragment.DelegateProvider, MultiSelectHandler.SelectionListener
{
    /**
     * Keep a list of filters on this fragment that we can update externally.
     */
    protected final CompositeSearchListener searchListeners = new CompositeSearchListener();
    /**
     * onSelectionChanged dereferences this field, so setSelectionView must be called before the
     * first selection change.
     */
    private SearchBar selectionView = null;
    private boolean isMultiSelecting = false;

    /**
     * Keep the profile used by the fragment.
     */
    protected final TaskQueryManager profile;

    /**
     * Create a new MainContentFragment.
     */
    public MainContentFragment()
    {
        super();
        // createProfile runs during construction, before subclass field initialisers.
        // Implementations must not rely on their own instance state.
        this.profile = createProfile();
    }

    /**
     * Final so subclasses supply their view through createContentView instead.
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return createContentView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // getListView and createAdapterBinder are called only here, after the content view exists.
        // selectionView may still be null at this point.
        bindAdapter(new EmptyStateView(getListView(), createAdapterBinder(), this.selectionView));

    }

    public void setSelectionView(final SearchBar view)
    {
        this.selectionView = view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // A new controller is created and started on every onStart.
        final ListController controller = createListController();
        controller.start();
    }

    /**
     * Get the {@link TaskQueryManager} that is used by this fragment.
     *
     * @return {@link TaskQueryManager} that is used by this fragment.
     */
    public TaskQueryManager getProfile()
    {
        return this.profile;
    }

    /**
     * Get the collection of listeners that are being used to support searching / filtering.
     *
     * @return collection of listeners that are being used to support searching / filtering.
     */
    public SearchTextListener getSearchListeners()
    {
        return this.searchListeners;
    }

    public void restoreState(final Bundle savedInstanceState, final Context context)
    {
        // Without a bundle the flag keeps its current value. A missing key reads as false.
        if (savedInstanceState != null)
        {
            this.isMultiSelecting = savedInstanceState.getBoolean(KEY_MULTI_SELECTING);
        }
        // Runs on every call. addListener ignores a listener it already holds, so repeated calls
        // register only once.
        getMultiSelectHandler().addListener(this);
    }

    public void saveState(final Bundle savedInstanceState)
    {
        savedInstanceState.putBoolean(KEY_MULTI_SELECTING, this.isMultiSelecting);
    }

    public boolean isMultiSelecting()
    {
        return this.isMultiSelecting;
    }

    @Override
    public void onSelectionChanged(final MultiSelectHandler handler, final boolean selectionStarted)
    {
        // Events from any handler other than the current one are ignored.
        if (handler == getMultiSelectHandler())
        {
            this.isMultiSelecting = selectionStarted;
            // The search bar is hidden while multi-selecting and shown again when the selection
            // stops.
            this.selectionView.setSearchBarHidden(this.isMultiSelecting);
        }
    }

    /**
     * Create the view that contains the main part of the content.
     *
     * This call is equivalent to {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     *
     * @param inflater used to inflate views.
     * @param container to inflate the view in.
     * @param savedInstanceState with any saves state.
     *
     * @return view to user as main content within the Activity.
     */
    protected abstract View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState);

    /**
     * Get the {@link TaskQueryManager} that will be used by {@link #getProfile()} to handle the item display.
     *
     * @return {@link TaskQueryManager} that will be used by {@link #getProfile()} to handle the item display.
     */
    protected abstract TaskQueryManager createProfile();

    /**
     * Create the controller that maintains the contents of the list.
     *
     * @return controller that maintains the contents of the list.
     */
    protected abstract ListController createListController();

    /**
     * Create the adapter binder object that will be used to drive the data in this fragment.
     *
     * @return adapter binder object that will be used to drive the data in this fragment.
     */
    protected abstract EmptyStateView.DataSource createAdapterBinder();

    /**
     * Bind the adapter that is to be used with the main view of the fragment.
     *
     * @param binder to use to interact with the main view.
     */
    protected abstract void bindAdapter(final EmptyStateView binder);

    /**
     * Get the view that has been created to be used as the main content within this fragment.
     *
     * @return view that has been created to be used as the main content within this fragment.
     */
    protected abstract View getListView();

    /**
     * Get the multi-select handler that is working with this fragment.
     *
     * @return multi-select handler that is working with this fragment.
     */
    public abstract MultiSelectHandler getMultiSelectHandler();

    /**
     * saveState and restoreState must use the same key for the flag to survive recreation.
     */
    private static final String KEY_MULTI_SELECTING = "main_content_fragment.is_multi_selecting";
}
