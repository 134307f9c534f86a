package com.garrobex.common.ui.tree;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.garrobex.common.ui.CommonUiResources;

/**
 * Hierarchical List View (Tree)
 */
public class TreeViewList extends ListView {

    private int baseWidth;
    private TreeViewAdapter<?> adapter;
    private TreeViewConfig config;
    private ViewTreeObserver viewTreeObserver;
    private int lastWidth;
    private int scrollState;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            TreeViewList.this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            /* do nothing */
        }

    };

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {

            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                updateWidth();

            return true;
        }

    };

    public TreeViewList(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs);

        readAttributes(context, attrs, defStyle);
    }

    public TreeViewList(Context context) {
        this(context, null);
    }

    public TreeViewList(Context context, AttributeSet attrs) {
        this(context, attrs, CommonUiResources.ResStyle.TreeViewListStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, CommonUiResources.Styleable.TreeViewList, 0, defStyle);

        SparseArray<Integer> cfg = new SparseArray<>();

        /* 2: mIndentWidth */
        cfg.put(TreeViewConfig.OFFSET_INDENT, typedArray.getDimensionPixelSize(CommonUiResources.Styleable.TreeViewList_indent_width, 60));
        /* 32: mCollapsedIndicatorRes */
        cfg.put(TreeViewConfig.OFFSET_INDICATOR_RES_COLLAPSED, typedArray.getResourceId(CommonUiResources.Styleable.TreeViewList_src_collapsed, TreeViewConfig.collapsedIconRes));
        /* 64: mExpandedIndicatorRes */
        cfg.put(TreeViewConfig.OFFSET_INDICATOR_RES_EXPANDED, typedArray.getResourceId(CommonUiResources.Styleable.TreeViewList_src_expanded, TreeViewConfig.expandedIconRes));
        /* 512: mSelectedItemBackground */
        cfg.put(TreeViewConfig.OFFSET_SELECTED_BACKGROUND, typedArray.getResourceId(CommonUiResources.Styleable.TreeViewList_item_selected_background, TreeViewConfig.selectedBackgroundRes));

        config = new TreeViewConfig(context, this, cfg, typedArray.getBoolean(CommonUiResources.Styleable.TreeViewList_collapsible, true));

        typedArray.recycle();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

        if (!(adapter instanceof TreeViewAdapter))
            throw new InvalidAdapterTypeException("The adapter is not of TreeViewAdapter type");

        if (config == null && this.adapter != null)
            config = this.adapter.getConfig();

        this.adapter = (TreeViewAdapter<?>) adapter;

        /* pass the config to the adapter */
        if (this.adapter != null) {
            this.adapter.setConfig(config);
            config = null;
        }

        super.setAdapter(this.adapter);
    }

    @Override
    public void clearChoices() {
        super.clearChoices();
        if (adapter != null)
            adapter.clearChecked(false);
    }

    @Override
    public void setItemChecked(int position, boolean value) {
        super.setItemChecked(position, value);
        if (adapter != null)
            adapter.setNodeChecked(position, value);
    }

    /**
     * Get config instance for the tree view
     *
     * @return the config instance, or null if no adapter is set
     */
    public TreeViewConfig getConfig() {
        return adapter != null ? adapter.getConfig() : null;
    }

    public void setConfig(TreeViewConfig config) {
        /* pass the config to the adapter */
        if (adapter != null) {
            adapter.setConfig(config);
            invalidateViews();
        }
    }

    /**
     * Enable/disable collapse state for the tree list view
     *
     * @param collapsible true to enable collapsible, false to disable
     */
    public void setCollapsible(boolean collapsible) {
        if (adapter != null) {
            adapter.getConfig().setCollapsible(collapsible);
            invalidateViews();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        registerPreDrawListener();

        setOnScrollListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterPreDrawListener();

        // free the resources of a particular list if set
        if (adapter != null)
            adapter.releaseResources();
    }

    /**
     * Unregister pre-draw listener
     */
    private void unregisterPreDrawListener() {

        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Register pre-draw listener
     */
    private void registerPreDrawListener() {

        viewTreeObserver = getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Resize the list view so that it fits its widest child.
     *
     * The widget is updated when the widest measured child differs from the last applied width.
     * Nothing is done while the list has no children.
     *
     * @return true if the widget is resized, false otherwise
     */
    private boolean updateWidth() {
        boolean isChanged = false;

        if (getChildCount() != 0) { // the list is measurable
            if (baseWidth == 0) { // first time pre-draw
                baseWidth = getMeasuredWidth();
                lastWidth = baseWidth;
            }

            int maxWidth = baseWidth;

            for (int i = 0; i < getChildCount(); i++) {
                View node = getChildAt(i);
                node.measure(0, 0);

                if (maxWidth < node.getMeasuredWidth())
                    maxWidth = node.getMeasuredWidth();
            }

            ViewGroup.LayoutParams prms = getLayoutParams();

            if (prms != null && lastWidth != maxWidth) {

                int indicatorWidth = getIndicatorViewWidthIfNeeded();
                if (maxWidth > baseWidth)
                    maxWidth += indicatorWidth;

                prms.width = maxWidth + getPaddingLeft() + getPaddingRight();
                setLayoutParams(prms);

                lastWidth = maxWidth;
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * Get the indicator item view width if needed
     *
     * @return the indicator item view width plus its margin when the indicator mode is 4, 0 otherwise
     */
    private int getIndicatorViewWidthIfNeeded() {
        int indicatorOffset = 0;

        TreeViewConfig cfg = getConfig();

        if (cfg.getIndicatorMode() == 4) {
            // Measure width of the Indicator from the first available view
            View view = getChildAt(0);
            if (view != null) {
                view = view.findViewById(cfg.getIndicatorViewId());
            }

            if (view != null) {
                if (view.getVisibility() != View.GONE) {
                    view.measure(0, 0);
                    indicatorOffset = view.getMeasuredWidth() + cfg.getIndicatorMargin();
                }
            }
        }

        return indicatorOffset;
    }

}
