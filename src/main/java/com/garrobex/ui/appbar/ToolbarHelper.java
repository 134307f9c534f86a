package com.garrobex.ui.appbar;

import android.app.ActionBar;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps references to the toolbar's title container, title, subtitle, navigation button, menu
 * container and menu item views. It copies the toolbar's settings onto each of them as they are
 * created or appear.
 */
public class ToolbarHelper {

    /**
     * setCompoundDrawableTintList exists only from API 23, so older releases fall back to color
     * filters.
     */
    protected static final boolean preMarshmallow = Build.VERSION.SDK_INT < Build.VERSION_CODES.M;

    protected final AppBarView toolbar;

    protected ViewGroup parentView;
    protected ViewGroup menuContainer;
    protected ViewGroup titleContainer;
    protected ImageView navigationButton;
    protected TextView titleView;
    protected TextView subtitleView;

    /**
     * One listener is installed on both the toolbar's parent and the menu container; the parent
     * argument tells which one fired.
     */
    protected final ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            // If the view that owns the hierarchy change listener is the toolbar's parent,
            // that means a new child was added and we need to handle it (might be the menu
            // container or the navigation button). Otherwise, it's the menu container itself
            // changing its children.
            if (parent == parentView) {
                handleChildAdded(child);
            } else if (parent == menuContainer) {
                registerMenuItem(child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            // If the view that owns the hierarchy change listener is the toolbar's parent,
            // that means a child was removed and we need to update our cache of views.
            // Otherwise, it's the menu container itself changing its children.
            if (parent == parentView) {
                handleChildRemoved(child);
            } else if (parent == menuContainer) {
                unregisterMenuItem(child);
            }
        }
    };

    /**
     * A set, so a menu item registered twice is held only once.
     */
    protected final Set<TextView> menuItems = new HashSet<>();

    /**
     * Applies the correct gravity to the given layout parameters based on the
     * specified gravity. In addition, this method applies a matching horizontal
     * gravity to the toolbar's own layout parameters.
     *
     * @param toolbar       toolbar to read settings from
     * @param params        layout parameters to apply the gravity to
     * @param titleGravity  title gravity
     */
    public static void applyGravity(AppBarView toolbar, FrameLayout.LayoutParams params, int titleGravity) {
        final ViewGroup.LayoutParams toolbarParams = toolbar.getLayoutParams();

        // 2 centers, 1 aligns to the end, and any other value aligns to the start. The toolbar's
        // own params change only when they are one of the three toolbar or action bar LayoutParams
        // types; otherwise they are left as they are.
        if (titleGravity == 2) {
            if (toolbarParams instanceof Toolbar.LayoutParams) {
                ((Toolbar.LayoutParams) toolbarParams).gravity = Gravity.CENTER_HORIZONTAL;
            } else if (toolbarParams instanceof android.widget.Toolbar.LayoutParams) {
                ((android.widget.Toolbar.LayoutParams) toolbarParams).gravity = Gravity.CENTER_HORIZONTAL;
            } else if (toolbarParams instanceof ActionBar.LayoutParams) {
                ((ActionBar.LayoutParams) toolbarParams).gravity = Gravity.CENTER_HORIZONTAL;
            }
            params.gravity = Gravity.CENTER;
        } else if (titleGravity == 1) {
            if (toolbarParams instanceof Toolbar.LayoutParams) {
                ((Toolbar.LayoutParams) toolbarParams).gravity = Gravity.END;
            } else if (toolbarParams instanceof android.widget.Toolbar.LayoutParams) {
                ((android.widget.Toolbar.LayoutParams) toolbarParams).gravity = Gravity.END;
            } else if (toolbarParams instanceof ActionBar.LayoutParams) {
                ((ActionBar.LayoutParams) toolbarParams).gravity = Gravity.END;
            }
            params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        } else {
            if (toolbarParams instanceof Toolbar.LayoutParams) {
                ((Toolbar.LayoutParams) toolbarParams).gravity = Gravity.START;
            } else if (toolbarParams instanceof android.widget.Toolbar.LayoutParams) {
                ((android.widget.Toolbar.LayoutParams) toolbarParams).gravity = Gravity.START;
            } else if (toolbarParams instanceof ActionBar.LayoutParams) {
                ((ActionBar.LayoutParams) toolbarParams).gravity = Gravity.START;
            }
            params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }
    }

    /**
     * Sets a text view's text and adjusts the view's visibility depending on whether of not
     * text is in the text view.
     *
     * @param view  text view
     * @param text  text
     */
    public static void setTextAndVisibility(TextView view, CharSequence text) {
        view.setText(text);
        // Null or empty text hides the view completely, so it takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Sets a text view's text appearance.
     *
     * @param view              text view
     * @param textAppearance    style resource ID
     */
    @SuppressWarnings("deprecation")
    public static void setTextAppearance(TextView view, int textAppearance) {
        view.setTextAppearance(view.getContext(), textAppearance);
    }

    /**
     * Sets a text view's text color.
     *
     * @param view      text view
     * @param color     color
     */
    public static void setTextColor(TextView view, int color) {
        view.setTextColor(color);
    }

    /**
     * Sets a text view's drawable tint.
     *
     * @param view      text view to tint
     * @param tintColor tint color (if 0 before Android M, the tint will be cleared)
     */
    @SuppressWarnings("deprecation")
    public static void tintCompoundDrawables(TextView view, int tintColor) {
        // Before M, each compound drawable gets a color filter, and a tint of 0 removes it.
        if (preMarshmallow) {
            for (Drawable drawable : view.getCompoundDrawables()) {
                if (drawable != null) {
                    if (tintColor == 0) {
                        drawable.clearColorFilter();
                    } else {
                        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        } else {
            // From M on, 0 is applied as a tint list of color 0 rather than clearing the tint.
            // registerMenuItem only calls this with a non-zero tint.
            view.setCompoundDrawableTintList(ColorStateList.valueOf(tintColor));
        }
    }

    public static void setStartMargin(FrameLayout.LayoutParams params, int margin) {
        // Start and end margins are relative, so they swap sides in right-to-left layouts.
        params.setMarginStart(margin);
    }

    public static void setTopMargin(FrameLayout.LayoutParams params, int margin) {
        params.topMargin = margin;
    }

    public static void setEndMargin(FrameLayout.LayoutParams params, int margin) {
        params.setMarginEnd(margin);
    }

    public static void setBottomMargin(FrameLayout.LayoutParams params, int margin) {
        params.bottomMargin = margin;
    }

    public ToolbarHelper(AppBarView toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * Sets the provided view as the title container.
     *
     * @param titleContainer    title container
     */
    public void setTitleContainer(ViewGroup titleContainer) {
        replaceTitleContainer(titleContainer, null);
    }

    /**
     * Replaces the current title container with the provided view using the supplied
     * layout parameters (if not null).
     *
     * @param titleContainer    title container
     * @param layoutParams      layout parameters
     */
    public void replaceTitleContainer(ViewGroup titleContainer, FrameLayout.LayoutParams layoutParams) {
        // The old container is removed from the toolbar, but any title and subtitle views inside
        // it stay there and are not moved to the new one.
        final ViewGroup currentTitleContainer = this.titleContainer;
        this.titleContainer = titleContainer;
        attachTitleContainer(
                currentTitleContainer,
                titleContainer,
                layoutParams == null ? createTitleLayoutParams() : layoutParams);
    }

    /**
     * Sets the provided view as the title view.
     *
     * @param titleView title view
     */
    public void setTitleView(TextView titleView) {
        replaceTitleView(titleView, null);
    }

    /**
     * Replaces the current title view with the provided view using the supplied layout parameters
     * (if not null).
     *
     * @param titleView     title view
     * @param layoutParams  layout parameters
     */
    public void replaceTitleView(TextView titleView, ViewGroup.LayoutParams layoutParams) {
        // The old view is passed separately so it can be taken out of the current container before
        // the new one goes in.
        final TextView currentTitleView = this.titleView;
        this.titleView = titleView;
        attachTitleView(
                currentTitleView,
                titleView,
                layoutParams == null ? createTitleViewParams() : layoutParams);
    }

    /**
     * Sets the provided view as the subtitle view.
     *
     * @param subtitleView  subtitle view
     */
    public void setSubtitleView(TextView subtitleView) {
        replaceSubtitleView(subtitleView, null);
    }

    /**
     * Replaces the current subtitle view with the provided view using the supplied layout
     * parameters (if not null).
     *
     * @param subtitleView  subtitle view
     * @param layoutParams  layout parameters
     */
    public void replaceSubtitleView(TextView subtitleView, ViewGroup.LayoutParams layoutParams) {
        final TextView currentSubtitleView = this.subtitleView;
        this.subtitleView = subtitleView;
        attachSubtitleView(
                currentSubtitleView,
                subtitleView,
                layoutParams == null ? createSubtitleViewParams() : layoutParams);
    }

    /**
     * Creates title container layout parameters using the toolbar's title container gravity.
     *
     * @return  layout parameters
     */
    public FrameLayout.LayoutParams createTitleLayoutParams() {
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity |= Gravity.CENTER_VERTICAL;
        // Gravity is read from the toolbar each time new params are created.
        applyGravity(toolbar, layoutParams, toolbar.getTitleContainerGravity());
        return layoutParams;
    }

    /**
     * Creates title view layout parameters.
     *
     * @return  layout parameters
     */
    public ViewGroup.LayoutParams createTitleViewParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Creates subtitle view layout parameters.
     *
     * @return layout parameters
     */
    public ViewGroup.LayoutParams createSubtitleViewParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ImageView getNavigationButton() {
        return navigationButton;
    }

    /**
     * Returns a copy, so callers cannot change the registered set; the order is unspecified.
     */
    public List<TextView> getMenuItems() {
        return new ArrayList<>(menuItems);
    }

    public ViewGroup getMenuContainer() {
        return menuContainer;
    }

    public ViewGroup getTitleContainer() {
        return titleContainer;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    /**
     * Creates title container.
     *
     * @return title container
     */
    protected ViewGroup createTitleContainer() {
        final LinearLayout linearLayout = new LinearLayout(toolbar.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        return linearLayout;
    }

    /**
     * Creates title view.
     *
     * @return  title view
     */
    protected TextView createTitleView() {
        // Override to supply a different view. Whatever is returned receives the toolbar's title
        // text, appearance and color when it is attached.
        return new AppCompatTextView(toolbar.getContext());
    }

    /**
     * Creates subtitle view.
     *
     * @return  subtitle view
     */
    protected TextView createSubtitleView() {
        return new AppCompatTextView(toolbar.getContext());
    }

    /**
     * Attaches a title container to the toolbar. Automatically applies the provided layout
     * parameters.
     *
     * @param oldTitleContainer old title container (if different)
     * @param newTitleContainer new title container
     * @param layoutParams      layout parameters
     */
    protected void attachTitleContainer(
            ViewGroup oldTitleContainer,
            ViewGroup newTitleContainer,
            FrameLayout.LayoutParams layoutParams) {
        // The old container is removed first, so the toolbar never holds both.
        if (oldTitleContainer != null) {
            toolbar.removeView(oldTitleContainer);
        }

        // Gravity and all four margins come from the toolbar and overwrite whatever
        // caller-supplied params held.
        applyGravity(toolbar, layoutParams, toolbar.getTitleContainerGravity());
        setStartMargin(layoutParams, toolbar.getTitleStartMargin());
        setTopMargin(layoutParams, toolbar.getTitleTopMargin());
        setEndMargin(layoutParams, toolbar.getTitleEndMargin());
        setBottomMargin(layoutParams, toolbar.getTitleBottomMargin());

        toolbar.addView(newTitleContainer, layoutParams);
    }

    /**
     * Attaches a title view to the toolbar. Automatically applies the provided layout parameters
     * and sets text properties based on the toolbar's settings.
     *
     * @param oldTitleView      old title view (if different)
     * @param newTitleView      new title view
     * @param layoutParams      layout parameters
     */
    protected void attachTitleView(
            TextView oldTitleView,
            TextView newTitleView,
            ViewGroup.LayoutParams layoutParams) {
        // The old view is removed only from the current container.
        if (titleContainer != null && oldTitleView != null) {
            titleContainer.removeView(oldTitleView);
        }

        // Creates the container if it is missing, so titleContainer is non-null at the addView
        // below.
        ensureTitleContainer();

        final CharSequence title = toolbar.getTitle();
        // An empty title leaves the view's existing text unchanged.
        if (!TextUtils.isEmpty(title)) {
            newTitleView.setText(title);
        }

        final int titleTextAppearance = toolbar.getTitleTextAppearance();
        // 0 means unset. The appearance is applied before the color, so an explicit color
        // overrides the appearance's color.
        if (titleTextAppearance != 0) {
            newTitleView.setTextAppearance(toolbar.getContext(), titleTextAppearance);
        }

        final int titleTextColor = toolbar.getTitleTextColor();
        if (titleTextColor != 0) {
            setTextColor(newTitleView, titleTextColor);
        }

        // Index 0 keeps the title above the subtitle in the vertical container.
        titleContainer.addView(newTitleView, 0, layoutParams);
    }

    /**
     * Attaches a subtitle view to the toolbar. Automatically applies the provided layout parameters
     * and sets text properties based on the toolbar's settings.
     *
     * @param oldSubtitleView   old subtitle view (if different)
     * @param newSubtitleView   new subtitle view
     * @param layoutParams      layout parameters
     */
    protected void attachSubtitleView(
            TextView oldSubtitleView,
            TextView newSubtitleView,
            ViewGroup.LayoutParams layoutParams) {
        final Context context = toolbar.getContext();

        if (titleContainer != null && oldSubtitleView != null) {
            titleContainer.removeView(oldSubtitleView);
        }

        ensureTitleContainer();

        final CharSequence subtitle = toolbar.getSubtitle();
        if (!TextUtils.isEmpty(subtitle)) {
            newSubtitleView.setText(subtitle);
        }

        final int subtitleTextAppearance = toolbar.getSubtitleTextAppearance();
        if (subtitleTextAppearance != 0) {
            newSubtitleView.setTextAppearance(context, subtitleTextAppearance);
        }

        final int subtitleTextColor = toolbar.getSubtitleTextColor();
        if (subtitleTextColor != 0) {
            setTextColor(newSubtitleView, subtitleTextColor);
        }

        // -1 appends at the end, keeping the subtitle below the title.
        titleContainer.addView(newSubtitleView, -1, layoutParams);
    }

    /**
     * Attaches the toolbar to its parent.
     */
    protected void attachToParent() {
        // The toolbar must already have a ViewGroup parent. This listener replaces any listener
        // the parent had, since a ViewGroup holds only one.
        parentView = (ViewGroup) toolbar.getParent();
        parentView.setOnHierarchyChangeListener(hierarchyListener);

        if (toolbar.isBehindStatusBar()) {
            final int statusBarHeight = toolbar.getStatusBarHeight();
            // Sets all four paddings, so any other padding on the parent is reset to 0.
            parentView.setPaddingRelative(0, statusBarHeight, 0, 0);
        }

        // The listener only reports later additions, so children already present are handled here.
        // The toolbar itself is skipped.
        for (int i = 0, childCount = parentView.getChildCount(); i < childCount; i++) {
            final View child = parentView.getChildAt(i);
            if (child != toolbar) {
                handleChildAdded(child);
            }
        }
    }

    /**
     * Perform setup on a newly-added child.
     *
     * @param child child to set up
     */
    protected void handleChildAdded(View child) {
        // Only the first ImageButton and the first ActionMenuView (support or framework) are
        // taken. Later ones are ignored until the stored one is removed.
        if (navigationButton == null && child instanceof ImageButton) {
            final ImageView navigationButton = (ImageView) child;

            // The tint is applied before the button is stored.
            tintNavigationButton(navigationButton);

            this.navigationButton = navigationButton;
        } else if (menuContainer == null && (child instanceof ActionMenuView || child instanceof android.widget.ActionMenuView)) {
            final ViewGroup menuContainer = (ViewGroup) child;

            // Existing items are registered directly here. The listener only covers later
            // additions, and it matches this container only once the field is set below.
            attachMenuContainer(menuContainer);

            this.menuContainer = menuContainer;
        }
    }

    /**
     * Perform cleanup on a removed child.
     *
     * @param child child to clean up
     */
    protected void handleChildRemoved(View child) {
        if (child == menuContainer) {
            // Detaches the shared listener so the removed container stops reporting. Items already
            // registered stay in menuItems.
            menuContainer.setOnHierarchyChangeListener(null);
            menuContainer = null;
        } else if (child == navigationButton) {
            navigationButton = null;
        }
    }

    /**
     * Adds a hierarchy change listener and sets up the menu container's existing menu items.
     *
     * @param menuContainer menu container to set up
     */
    protected void attachMenuContainer(ViewGroup menuContainer) {
        // This is the same shared listener that is set on the parent.
        menuContainer.setOnHierarchyChangeListener(hierarchyListener);

        for (int i = 0, childCount = menuContainer.getChildCount(); i < childCount; i++) {
            registerMenuItem(menuContainer.getChildAt(i));
        }
    }

    /**
     * Sets up and registers a menu item view.
     *
     * @param menuItem menu item view (ignored if not a TextView)
     */
    protected void registerMenuItem(View menuItem) {
        // Children that are not TextViews are ignored.
        if (menuItem instanceof TextView) {
            final TextView textView = (TextView) menuItem;

            final int menuItemTint = toolbar.getMenuItemTint();
            // A tint of 0 leaves the item untinted.
            if (menuItemTint != 0) {
                tintCompoundDrawables(textView, menuItemTint);
            }

            menuItems.add(textView);
        }
    }

    /**
     * Unregisters a menu item view.
     *
     * @param menuItem menu item view (ignored if not a TextView)
     */
    protected void unregisterMenuItem(View menuItem) {
        if (menuItem instanceof TextView) {
            menuItems.remove(menuItem);
        }
    }

    /**
     * Tints the navigation button according to the toolbar's tint setting.
     *
     * @param navigationButton navigation button to tint
     */
    protected void tintNavigationButton(ImageView navigationButton) {
        final int tint = toolbar.getNavigationButtonTint();
        if (tint != 0) {
            // setColorFilter(int) uses SRC_ATOP mode; a tint of 0 leaves the button as it is.
            navigationButton.setColorFilter(tint);
        }
    }

    /**
     * Ensures the presence of a title container, creating and attaching one if none exists.
     */
    protected void ensureTitleContainer() {
        if (titleContainer == null) {
            titleContainer = createTitleContainer();
            // The attach call reads only its arguments, so the field can be set before it.
            attachTitleContainer(null, titleContainer, createTitleLayoutParams());
        }
    }

    /**
     * Ensures the presence of a title view, creating and attaching one if none exists.
     */
    protected void ensureTitleView() {
        // The container must exist before a title view can be placed in it.
        ensureTitleContainer();

        // An existing title view, including one set through setTitleView, is kept.
        if (titleView == null) {
            titleView = createTitleView();
            attachTitleView(null, titleView, createTitleViewParams());
        }
    }

    /**
     * Ensures the presence of a subtitle view, creating and attaching one if none exists.
     */
    protected void ensureSubtitleView() {
        ensureTitleContainer();

        // An existing subtitle view, including one set through setSubtitleView, is kept.
        if (subtitleView == null) {
            subtitleView = createSubtitleView();
            attachSubtitleView(null, subtitleView, createSubtitleViewParams());
        }
    }
}
