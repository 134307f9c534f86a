/*
 * Hosts a bar of buttons and, below it, a frame holding one nested drawer RecyclerView for each
 * bar button that has children. Button data comes either from a menu, inflated through a PopupMenu
 * and converted to ButtonData, or from setButtonData. Both routes build a bar ButtonAdapter and
 * pass it to setBarAdapter, which styles it, swaps in the bar view, rebuilds the drawer views and
 * records the buttons. Colors, icon tint and divider decoration read in the constructor are kept
 * in fields and copied onto adapters by prepareAdapter, so they must be read before any menu is
 * loaded. An ActionDrawerHost animation provider supplies the bar and drawer action listeners, and
 * it is saved and restored together with the button list and the children's view state in a custom
 * SavedState.
 */
package com.garrobex.widget.actiondrawer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * ActionDrawer DrawerLayout - a FrameLayout hosting the action bar and the drawers of its
 * buttons. The buttons come from the menu resource given by
 * {@link com.garrobex.widget.actiondrawer.R.styleable#content_menu} or from
 * {@link #setButtonData(List)}. The grid size is read from
 * {@link com.garrobex.widget.actiondrawer.R.styleable#drawer} and the colors from
 * {@link com.garrobex.widget.actiondrawer.R.styleable#colors}. The button configuration is
 * kept in the saved instance state. Background colors of the items are applied through
 * {@link ButtonAdapter#setupRippleBackground(RecyclerView,int)}.
 */
public class DrawerLayout extends FrameLayout {

    /**
     * Wraps the listener given to setOnClickListener; while it is null, prepareAdapter copies the
     * bar adapter's own click listener onto the drawer adapters instead.
     */
    private ButtonAdapter.ButtonClickListener barClickListener;

    /**
     * Current bar view inside barContainer, null until setBar first runs; most methods act on it
     * only when it is a RecyclerView.
     */
    private View bar = null;
    private FrameLayout barContainer;
    private FrameLayout drawerFrameLayout = null;
    private ScrollView drawerScrollView = null;
    /**
     * Created only when a non-transparent divider color attribute is given; the one instance is
     * shared by the bar adapter and every drawer adapter that has no decoration yet.
     */
    private RowDividerDecoration dividerDecoration;

    /**
     * Buttons of the current bar adapter, set at the end of setBarAdapter for ButtonAdapters and
     * replaced by the restored list in onRestoreInstanceState.
     */
    private List<ButtonData> buttonData;
    /**
     * Gives the primary listener for the bar and the secondary listener for drawers; setBar
     * creates a DefaultAnimationHandler here when none is set by the time a RecyclerView bar
     * arrives.
     */
    private ActionDrawerHost animationProvider;
    /**
     * Null unless a non-transparent icon tint attribute is given.
     */
    private ColorStateList iconTintList;
    private int barBackgroundColor;
    private int drawerBackgroundColor;

    /**
     * Always set through setMaxGrid by the constructor, to 2 rows and 5 columns when no attributes
     * are given.
     */
    private int maxRows = 0;
    private int maxColumns = 0;

    private SelectionSyncListener selectionListener = new SelectionSyncListener();

    /**
     * Constructor for a FrameLayout containing its own bar view for the highlighted items as
     * well as a container for sub-menu items. The grid size, the colors and the menu are read
     * from the {@code AttributeSet}.
     *
     * @param context An Android Context for accessing system resources such as resolving
     *                {@code Resource} ids.
     * @param attrs   The {@code AttributeSet} to read the
     *                {@link com.garrobex.widget.actiondrawer.R.styleable} data from.
     * @param defStyleAttr  An attribute in the current theme that contains a reference to a style
     *                      resource that supplies default values for the view. Can be 0 to not
     *                      look for
     *                      defaults.
     */
    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: the layout is inflated and its containers looked up first because setColors
     * paints drawerScrollView, and the menu is read last so that prepareAdapter finds the colors,
     * tint and divider already in place.
     */
    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Children are not saved into the shared container (see dispatchSaveInstanceState); their
        // state goes into this view's SavedState instead, which only happens with saving enabled.
        setSaveEnabled(true);
        inflate(getContext(), R.layout.action_drawer_layout, this);
        barContainer = findViewById(R.id.drawerBarAndDrawerLayout);
        drawerFrameLayout = findViewById(R.id.actionDrawerFrameLayout);
        drawerScrollView = findViewById(R.id.actionDrawerScrollView);

        setGridSize(attrs);
        setColors(attrs);
        readMenuAttribute(attrs);
    }

    /**
     * Inflates the menu named by the content_menu attribute; -1 marks the attribute as absent, and
     * without attrs nothing is loaded.
     */
    private void readMenuAttribute(AttributeSet attrs) {
        TypedArray typedArray = null;
        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.content, 0, 0);
        }
        if (typedArray == null) {
            return;
        }
        try {
            final int menu = typedArray.getResourceId(R.styleable.content_menu, -1);
            if (menu != -1) {
                inflateMenu(menu);
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if inflating the menu throws.
            typedArray.recycle();
        }
    }

    /**
     * Each visible top-level item becomes one button, with its visible sub-menu items as children;
     * hidden items are skipped, so bar positions differ from menu indices when any item is hidden.
     */
    public void loadMenu(Menu menu) {
        final List<ButtonData> buttonDataList = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                if (item.hasSubMenu()) {
                    buttonDataList.add(createButtonData(item, convertSubMenu(item.getSubMenu())));
                } else {
                    buttonDataList.add(convertMenuItem(item));
                }
            }
        }
        setButtonData(buttonDataList);
    }

    public void inflateMenu(int menuResId) {
        // The PopupMenu serves only to get a Menu to inflate into; nothing here shows it.
        final PopupMenu menu = new PopupMenu(getContext(), null);
        menu.inflate(menuResId);
        loadMenu(menu.getMenu());
    }

    /**
     * Only one level of nesting is kept: sub-menu items are converted without children of their
     * own.
     */
    protected List<ButtonData> convertSubMenu(SubMenu subMenu) {
        final List<ButtonData> buttonDataList = new ArrayList<>();
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            if (item.isVisible()) {
                buttonDataList.add(convertMenuItem(item));
            }
        }
        return buttonDataList;
    }


    protected ButtonData convertMenuItem(MenuItem item) {
        return createButtonData(item, null);
    }

    /**
     * The item's title must not be null, since toString is called on it; the icon may be null and
     * is passed through as is.
     */
    protected ButtonData createButtonData(MenuItem item, List<ButtonData> subData) {
        final Drawable buttonImage = item.getIcon();
        final int id = item.getItemId();
        final String buttonTitle = item.getTitle().toString();
        final boolean checkable = item.isCheckable();
        final boolean checked = item.isChecked();
        // Character.digit returns -1 for a shortcut that is not a decimal digit, including an
        // unset one, so then only a type whose value is -1 could replace the default.
        final int type = Character.digit(item.getNumericShortcut(), 10);

        // Checkable items default to BAR, others to DEFAULT; the numeric shortcut can select
        // another button type by its value.
        ButtonAdapter.ButtonType buttonType =
                checkable ? ButtonAdapter.ButtonType.BAR : ButtonAdapter.ButtonType.DEFAULT;
        // For example shortcut '2' gives type 2: unless the default already has value 2, the loop
        // picks the type whose value is 2, the last one in declaration order if several match, and
        // the default stays when none does.
        if (type != buttonType.getValue()) {
            for (final ButtonAdapter.ButtonType possible : ButtonAdapter.ButtonType.values()) {
                if (possible.getValue() == type) {
                    buttonType = possible;
                }
            }
        }

        return new ButtonData(id, buttonImage, buttonTitle, subData, buttonType, checked);
    }

    /**
     * The drawer background falls back to the bar background and the selected icon tint to the
     * accent color; for the unselected tint and the divider, transparent stands for "not set", so
     * those two cannot be set to fully transparent this way.
     */
    private void setColors(AttributeSet attrs) {
        TypedArray typedArray = null;
        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.colors, 0, 0);
        }
        if (typedArray == null) {
            return;
        }
        try {
            barBackgroundColor =
                    typedArray.getColor(R.styleable.colors_bar_background, Color.TRANSPARENT);
            drawerBackgroundColor = typedArray.getColor(R.styleable.colors_drawer_background,
                    barBackgroundColor);
            // The drawer area is painted now, while the bar color reaches the bar only later
            // through prepareAdapter's setTopColor.
            drawerScrollView.setBackgroundColor(drawerBackgroundColor);

            int activeTint = typedArray.getColor(R.styleable.colors_icon_tint_selected,
                    ContextCompat.getColor(getContext(), R.color.accent));
            int inactiveTint =
                    typedArray.getColor(R.styleable.colors_icon_tint, Color.TRANSPARENT);
            if (inactiveTint != Color.TRANSPARENT) {
                // The two state sets exclude each other: selected views get activeTint, all others
                // inactiveTint.
                iconTintList = new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{-android.R.attr.state_selected}}, new int[]{activeTint,
                        inactiveTint});
            }

            int dividerColor =
                    typedArray.getColor(R.styleable.colors_divider_color, Color.TRANSPARENT);
            if (dividerColor != Color.TRANSPARENT) {
                dividerDecoration = new RowDividerDecoration(dividerColor);
            }
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * The color is stored first so adapters built later get it through prepareAdapter; the current
     * bar is repainted only when it is a RecyclerView holding a ButtonAdapter.
     */
    public void setBarBackgroundColor(int color) {
        barBackgroundColor = color;
        ButtonAdapter adapter = getBarDefaultAdapter();
        RecyclerView recyclerView = getBarRecyclerView();
        if (adapter == null || recyclerView == null) {
            return;
        }
        adapter.setTopColor(barBackgroundColor);
        adapter.setupRippleBackground(recyclerView, barBackgroundColor);
    }

    /**
     * Repaints the scroll view and each existing drawer whose nested view is a RecyclerView;
     * drawers created later take the stored color in attachNestedAdapter.
     */
    public void setDrawerBackgroundColor(int color) {
        drawerBackgroundColor = color;
        drawerScrollView.setBackgroundColor(drawerBackgroundColor);
        if (buttonData == null) {
            return;
        }
        for (ButtonData button : buttonData) {
            ButtonAdapter adapter = button.getDrawer();
            if (adapter == null ||
                    !(adapter.getNestedRecyclerView() instanceof RecyclerView)) {
                continue;
            }

            adapter.setBottomColor(drawerBackgroundColor);
            adapter.setupRippleBackground((RecyclerView)adapter.getNestedRecyclerView(),
                    drawerBackgroundColor);
        }
    }

    /**
     * Overridden so the color goes to the bar and the drawers; the super method is not called, so
     * this FrameLayout's own background stays as it was.
     */
    @Override
    public void setBackgroundColor(int color) {
        setBarBackgroundColor(color);
        setDrawerBackgroundColor(color);
    }

    public int getBarBackgroundColor() {
        return barBackgroundColor;
    }

    public int getDrawerBackgroundColor() {
        return drawerBackgroundColor;
    }

    /**
     * The defaults of 2 rows and 5 columns apply both without attrs and for attributes left out.
     */
    private void setGridSize(AttributeSet attrs) {
        TypedArray typedArray = null;
        if (attrs != null) {
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.drawer, 0, 0);
        }
        if (typedArray == null) {
            setMaxGrid(2, 5);
            return;
        }
        try {
            setMaxGrid(typedArray.getInt(R.styleable.drawer_max_rows, 2),
                    typedArray.getInt(R.styleable.drawer_max_columns, 5));
        } finally {
            typedArray.recycle();
        }
    }

    /**
     * Sets the grid size and applies the column count as span count to the ActionBar
     * {@code RecyclerView} and all the drawer views. Both values must be greater than zero
     * otherwise an {@code IllegalArgumentException} will be thrown.
     *
     * @param rows    Max number of rows to use
     * @param columns Max number of columns to use
     */
    public void setMaxGrid(int rows, int columns) {
        if (rows < 1 || columns < 1) {
            throw new IllegalArgumentException("ActionBar rows and columns must be greater " +
                    "than 0");
        }
        this.maxRows = rows;
        this.maxColumns = columns;
        // Applies the column count to views that already exist; views built later get it from the
        // updateGridLayouts call at the end of setBarAdapter.
        updateGridLayouts();
    }

    /**
     * Children's view state goes into the SavedState's own SparseArray, so it is restored together
     * with the button data and provider rather than through the parent's container.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // Lets the default handler record its current selection ids before the handler is parceled
        // with the state.
        if (animationProvider instanceof DefaultAnimationHandler) {
            ((DefaultAnimationHandler)animationProvider).updateSelectionIds();
        }
        savedState.animationProvider = animationProvider;
        savedState.hierarchyState = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(savedState.hierarchyState);
        }
        savedState.buttonData = buttonData;
        return savedState;
    }

    /**
     * Freezes only this view, keeping children out of the parent's container; onSaveInstanceState
     * saves them itself, and dispatchRestoreInstanceState below mirrors this for restoring.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * The state must be a SavedState from onSaveInstanceState or the cast fails. Before the saved
     * list replaces the current one, images of the live buttons are carried onto the saved
     * buttons, walking both lists by index for as long as ids agree.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(savedState.hierarchyState);
        }
        animationProvider = savedState.animationProvider;
        // Images are carried over only when both lists exist and have equal length; otherwise the
        // saved list is used as it is.
        if (buttonData != null && savedState.buttonData != null &&
                buttonData.size() == savedState.buttonData.size()) {
            buttons:
            for (int i = 0; i < buttonData.size(); i++) {
                final ButtonData button = buttonData.get(i);
                final ButtonData savedButton = savedState.buttonData.get(i);
                if (button.getId() != savedButton.getId()) {
                    // Button mismatch, stop carrying over images.
                    break;
                }

                // Copy the image of the current button into the restored one while the ids
                // still match.
                if (button.getSecondaryId() == 0 && button.getImage() != null &&
                        savedButton.getSecondaryId() == 0) {
                    // Only buttons without a secondary id on both sides take the image, and only
                    // when the live button has one.
                    savedButton.setImage(button.getImage());
                }

                // Children are compared only when both buttons have child lists of equal length;
                // otherwise the walk moves on to the next top-level button.
                if (button.getChildren() == null || savedButton.getChildren() == null ||
                        button.getChildren().size() != savedButton.getChildren().size()) {
                    continue;
                }

                for (int childIndex = 0; childIndex < button.getChildren().size(); childIndex++) {
                    final ButtonData childButton = button.getChildren().get(childIndex);
                    final ButtonData savedChildButton =
                            savedButton.getChildren().get(childIndex);
                    if (childButton.getId() != savedChildButton.getId()) {
                        // ID mismatch - we'll give up
                        break buttons;
                    }
                    if (childButton.getSecondaryId() == 0 &&
                            childButton.getImage() != null &&
                            savedChildButton.getSecondaryId() == 0) {
                        savedChildButton.setImage(childButton.getImage());

                        // If the saved UI state is to be replaced by this child button but has
                        // no image, point it at the current child button instead.
                        final ButtonDataUIState uiState =
                                savedButton.getButtonDataUIState();
                        // For example, if the saved UI state points at a child with id 7,
                        // secondary id 0 and no image, while the live child 7 has an image, the
                        // state is repointed at the live child object.
                        final ButtonData newEndData = uiState != null
                                ? uiState.getReplacementButtonData() : null;
                        if (uiState != null && newEndData != null &&
                                newEndData.getId() == childButton.getId() &&
                                newEndData.getSecondaryId() == 0 &&
                                newEndData.getImage() == null) {
                            uiState.setReplacementButtonData(childButton);
                        }
                    }
                }
            }
        }
        // From here the restored list is used even when no images were carried over.
        buttonData = savedState.buttonData;
        if (buttonData != null) {
            // Requires the saved list, once replaced, to be non-null before clearing; a null list
            // is left alone and setButtonData then ignores it.
            for (ButtonData button : buttonData) {
                // Drop the drawer adapters; setButtonData creates new ones along with their
                // views.
                button.setDrawer(null);
            }
        }
        // Rebuilds the bar adapter, bar view and drawer views from the restored buttons; setBar
        // attaches the restored provider to the new bar RecyclerView, or creates a default one
        // when it is null.
        setButtonData(buttonData);
        // The default handler is additionally bound to the bar and scroll view that were just
        // created.
        if (animationProvider instanceof DefaultAnimationHandler &&
                bar instanceof RecyclerView) {
            ((DefaultAnimationHandler)animationProvider)
                    .bindViews((RecyclerView)bar, drawerScrollView);
        }
    }

    /**
     * Subclasses can supply another bar adapter; the bar gets the true flag, whereas drawer
     * adapters use the one-argument constructor plus setNested(true).
     */
    protected ButtonAdapter createBarAdapter(List<ButtonData> data) {
        return new ButtonAdapter(data, true);
    }

    /**
     * Reuses the button's drawer adapter, or else creates a nested one only when the button has
     * children; the result, possibly null, is stored back on the button, so a childless button
     * ends with no drawer.
     */
    protected ButtonAdapter getOrCreateDrawerAdapter(final ButtonData button,
            final List<ButtonData> data) {
        ButtonAdapter drawer = button.getDrawer();
        if (drawer == null && (button.getChildren() != null && !button.getChildren().isEmpty())) {
            drawer = new ButtonAdapter(data);
            drawer.setNested(true);
        }
        button.setDrawer(drawer);
        return drawer;
    }

    /**
     * Null is ignored and leaves the current bar in place; an empty list still builds a bar, just
     * with no buttons.
     */
    public void setButtonData(final List<ButtonData> buttons) {
        if (buttons == null) {
            return;
        }
        setBarAdapter(createBarAdapter(buttons));
    }

    /**
     * Sets maxColumns as span count on the bar and on every drawer RecyclerView that uses a
     * GridLayoutManager; other views and layout managers are left alone.
     */
    private void updateGridLayouts() {
        if (bar instanceof RecyclerView &&
                ((RecyclerView)bar).getLayoutManager() instanceof GridLayoutManager) {
            ((GridLayoutManager)((RecyclerView)bar).getLayoutManager()).setSpanCount(maxColumns);
        }

        for (int i = 0; i < drawerFrameLayout.getChildCount(); i++) {
            final View view = drawerFrameLayout.getChildAt(i);
            if (!(view instanceof RecyclerView)) {
                continue;
            }
            RecyclerView drawer = (RecyclerView)view;
            if (drawer.getLayoutManager() instanceof GridLayoutManager) {
                ((GridLayoutManager)drawer.getLayoutManager()).setSpanCount(maxColumns);
            }
        }
    }

    /**
     * Does nothing without a provider or when the adapter already has an action listener, so a
     * listener the caller set is kept.
     */
    private void attachPrimaryListener(ButtonAdapter adapter) {
        if (adapter == null || adapter.getActionListener() != null || animationProvider == null) {
            return;
        }
        adapter.setActionListener(animationProvider.getPrimaryListener());
    }

    /**
     * Builds and adds a drawer view only while the adapter has no action listener; the secondary
     * listener is set last, so a second call for the same adapter returns early instead of
     * creating another view, and setBarAdapter re-adds the existing one.
     */
    private void attachNestedAdapter(ButtonData data, ButtonAdapter nestedAdapter) {
        if (nestedAdapter == null ||
                nestedAdapter.getActionListener() != null ||
                animationProvider == null) {
            return;
        }
        View view = nestedAdapter.createNestedRecyclerView(data, drawerFrameLayout);
        drawerFrameLayout.addView(view);

        // Color and styling are applied before the adapter is set on the new view.
        nestedAdapter.setBottomColor(drawerBackgroundColor);
        nestedAdapter.styleNestedView(data, view);
        nestedAdapter.setActionListener(animationProvider.getSecondaryListener());
        if (view instanceof RecyclerView) {
            ((RecyclerView)view).setAdapter(nestedAdapter);
        }
    }

    /**
     * Copies the shared decoration and icon tint onto the bar adapter and onto each button's
     * drawer adapter, creating drawers for buttons with children on the way; values already
     * present on an adapter are kept.
     */
    private void prepareAdapter(ButtonAdapter adapter) {
        if (dividerDecoration != null && adapter.getDecoration() == null) {
            adapter.setDecoration(dividerDecoration);
        }

        if (iconTintList != null && adapter.getColorStateList() == null) {
            adapter.setColorStateList(iconTintList);
        }

        adapter.setTopColor(barBackgroundColor);

        for (int i = 0; i < adapter.getItemCount(); i++) {
            final ButtonData data = adapter.getButtonData(i);
            final ButtonAdapter child = getOrCreateDrawerAdapter(data, data.getChildren());
            if (child == null) {
                continue;
            }
            // The bar adapter's click listener reaches the drawers only when none came through
            // setOnClickListener; the wrapped listener is set on the bar alone by
            // attachClickListener.
            if (barClickListener == null && adapter.getClickListener() != null &&
                    child.getClickListener() == null) {
                child.setClickListener(adapter.getClickListener());
            }
            if (child.getDecoration() == null && dividerDecoration != null) {
                child.setDecoration(dividerDecoration);
            }

            if (child.getColorStateList() == null && iconTintList != null) {
                child.setColorStateList(iconTintList);
            }
        }
    }

    /**
     * For a ButtonAdapter the order is: prepare it and its drawers, create and install the bar
     * view (which may create the default provider), attach the primary listener, then rebuild the
     * drawer frame. Other adapter types are only set on the current bar view, leaving buttonData
     * and the drawers unchanged.
     */
    public void setBarAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof ButtonAdapter) {
            ButtonAdapter buttonAdapter = ((ButtonAdapter)adapter);

            prepareAdapter(buttonAdapter);

            View view = buttonAdapter.createRecyclerView(this);
            setBar(view);
            buttonAdapter.styleBarView(view);
            attachPrimaryListener(buttonAdapter);

            // Removes every drawer view, going backwards so the remaining indices stay valid.
            for (int i = drawerFrameLayout.getChildCount() - 1; i >= 0; i--) {
                View child = drawerFrameLayout.getChildAt(i);
                drawerFrameLayout.removeView(child);
            }
            for (int i = 0; i < buttonAdapter.getItemCount(); i++) {
                ButtonData button = buttonAdapter.getButtonData(i);
                ButtonAdapter drawer = button.getDrawer();
                // A drawer wired on an earlier pass keeps its view and is put back into the
                // emptied frame only if that view has no parent.
                if (drawer != null && drawer.getActionListener() != null &&
                        drawer.getNestedRecyclerView() != null &&
                        drawer.getNestedRecyclerView().getParent() == null) {
                    drawerFrameLayout.addView(drawer.getNestedRecyclerView());
                }
                attachNestedAdapter(button, drawer);
            }

            // Taken from the adapter, so buttonData follows what the bar actually shows.
            buttonData = buttonAdapter.getButtons();
        }

        // The adapter is set after the drawers exist; for other adapter types the target is
        // whatever view setBar last received.
        if (bar instanceof RecyclerView) {
            ((RecyclerView)bar).setAdapter(adapter);
        }
        // Grid spans come last, once the bar and drawer views are in place.
        attachClickListener();
        updateGridLayouts();
    }

    /**
     * The old bar is removed before the new one is added so the two never stack. For a
     * RecyclerView, either a default provider is built with durations from integer resources or
     * the existing provider is attached to it.
     */
    public void setBar(View view) {
        barContainer.removeView(bar);
        bar = view;
        barContainer.addView(bar);
        if (animationProvider == null && bar instanceof RecyclerView) {
            // Fall back on the default provider which is constructed using the context's
            // default integer resources.
            animationProvider = new DefaultAnimationHandler((RecyclerView)bar, drawerScrollView,
                    getContext().getResources().getInteger(R.integer.drawer_slide_duration),
                    getContext().getResources().getInteger(R.integer.drawer_transition_duration));
        } else if (bar instanceof RecyclerView) {
            animationProvider.attachToRecyclerView((RecyclerView)bar);
        }
    }

    public View getBar() {
        return bar;
    }

    /**
     * Only stores the provider; it takes effect for adapters wired after this call, since adapters
     * that already have action listeners keep them.
     */
    public void setAnimationProvider(ActionDrawerHost provider) {
        this.animationProvider = provider;
    }

    /**
     * Sets the wrapped listener on the bar adapter only if it has no click listener yet.
     */
    private void attachClickListener() {
        if (barClickListener == null) {
            return;
        }

        if (bar instanceof RecyclerView &&
                ((RecyclerView)bar).getAdapter() instanceof ButtonAdapter) {
            ButtonAdapter adapter = (ButtonAdapter)(((RecyclerView)bar).getAdapter());

            if (adapter.getClickListener() == null) {
                adapter.setClickListener(barClickListener);
            }
        }

    }

    /**
     * Overridden so the listener fires for bar button clicks, receiving the clicked item view; the
     * FrameLayout's own click handling is not set.
     */
    @Override
    public void setOnClickListener(final OnClickListener listener) {
        barClickListener = new ButtonAdapter.ButtonClickListener() {
            @Override
            public void onButtonClick(View child, ButtonAdapter buttonAdapter, int position) {
                listener.onClick(child);
            }
        };

        attachClickListener();
    }

    /**
     * Null when there is no bar or it is not a RecyclerView.
     */
    public RecyclerView getBarRecyclerView() {
        if (!(bar instanceof RecyclerView)) {
            return null;
        }
        return (RecyclerView)bar;
    }

    /**
     * Null unless the bar is a RecyclerView holding a ButtonAdapter.
     */
    public ButtonAdapter getBarDefaultAdapter() {
        RecyclerView recyclerView = getBarRecyclerView();
        if (recyclerView == null) {
            return null;
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof ButtonAdapter)) {
            return null;
        }

        return (ButtonAdapter)adapter;
    }

    /**
     * Check if the drawer is currently open.
     *
     * @return True if there's a drawer currently open.
     */
    public boolean isDrawerOpen() {
        // False without a ButtonAdapter bar; otherwise the answer comes from the bar adapter's
        // action listener.
        ButtonAdapter adapter = getBarDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.getActionListener().isOpen();
    }

    /**
     * Close the current drawer, if any.
     */
    public void closeDrawer() {
        // The close request goes through the bar adapter's action listener, which decides what
        // closing means.
        ButtonAdapter barRecyclerViewAdapter = getBarDefaultAdapter();
        if (barRecyclerViewAdapter == null) {
            return;
        }
        barRecyclerViewAdapter.getActionListener().onDrawerClosed();
    }

    /**
     * Parceled form of the layout state: super state, animation provider, children's view states
     * and the button list, read back in the same order they are written.
     */
    static class SavedState extends View.BaseSavedState {
        public static final ClassLoaderCreator<SavedState> CREATOR =
                new ClassLoaderCreator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source, ClassLoader loader) {
                        return new SavedState(source, loader);
                    }

                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        // Without a loader argument, the creator's own class loader is used for
                        // the custom Parcelable types.
                        return new SavedState(source, getClass().getClassLoader());
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        ActionDrawerHost animationProvider;
        SparseArray hierarchyState;
        List<ButtonData> buttonData;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @SuppressWarnings("unchecked")
        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            animationProvider = in.readParcelable(loader);
            hierarchyState = in.readSparseArray(loader);
            // readList appends into an existing list, so an empty one is created first.
            buttonData = new ArrayList<>();
            in.readList(buttonData, loader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(animationProvider, flags);
            out.writeSparseArray(hierarchyState);
            out.writeList(buttonData);
        }
    }

    /**
     * One-shot layout listener: after the next global layout it checks that the item at position,
     * in the bar or else in a drawer, has the expected selected state, and fires the bar adapter's
     * action listener when it does not. All four fields must be set before it is registered, since
     * onGlobalLayout reads them.
     */
    private class SelectionSyncListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;
        private ButtonAdapter adapter;
        private int position;
        private boolean expectedSelected;

        // Return true if we found the root item even though we may have failed to update it.
        private boolean checkSelectedItem() {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder == null) {
                // Not found in the bar, the nested items are checked instead.
                return false;
            }

            if (holder.itemView.isSelected() == expectedSelected) {
                return true;
            }

            // Uses the holder's current adapter position rather than the stored one.
            int index = holder.getAdapterPosition();
            adapter.getActionListener().onButtonAction(holder.itemView,
                    adapter.getButtonData(index), null);

            return true;
        }

        private void checkSubItems() {
            for (ButtonData button : adapter.getButtons()) {
                final ButtonAdapter childAdapter = button.getDrawer();
                if (childAdapter == null) {
                    // Button has no child items
                    continue;
                }

                // Only buttons whose bar item is laid out and whose drawer view is a RecyclerView
                // are checked, looking up the same position in each drawer.
                RecyclerView.ViewHolder rootHolder = recyclerView.findViewHolderForItemId(button.getId());
                if (rootHolder == null) {
                    continue;
                }

                View nestedView = childAdapter.getNestedRecyclerView();
                if (!(nestedView instanceof RecyclerView)) {
                    continue;
                }
                RecyclerView childRecyclerView = (RecyclerView)nestedView;
                RecyclerView.ViewHolder childHolder = childRecyclerView.findViewHolderForAdapterPosition(position);
                if (childHolder == null) {
                    // Item not found in this drawer, try the next one
                    continue;
                }

                if (childHolder.itemView.isSelected() == expectedSelected) {
                    // Item already has selection correct, we don't need to do anything else.
                    return;
                }

                // Fires the action with the root bar item and the child item view, then keeps
                // scanning the remaining drawers.
                adapter.getActionListener().onButtonAction(rootHolder.itemView, button,
                        childHolder.itemView);
            }
        }

        @Override
        public void onGlobalLayout() {
            // Removed first so the check runs once per registration.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (checkSelectedItem()) {
                // Finished ensuring the correct state.
                return;
            }

            // We didn't find the item that we expect to be selected.
            // Check if a nested item matches.
            checkSubItems();
        }
    }
}
