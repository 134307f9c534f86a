package com.garrobex.ui.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ActionMenuView;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * This is a helper class designed for applying the BlackBerry style customisation to toolbars.
 * We do not use inheritance here, so that both the platform and AppCompat versions of this toolbar
 * can use the same code.
 */
public class ToolbarHelper {

    /**
     * This is the background tint mode applied to a toolbar that does not define one.
     */
    protected static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.OVERLAY;

    /**
     * The toolbar view this helper operates on.
     */
    protected final ViewGroup toolbar;

    /**
     * The ID of the activity's content view whose insets are handled when drawing behind the
     * status bar. Defaults to {@link android.R.id#content} and can be overridden by an attribute.
     */
    protected int contentViewId = android.R.id.content;

    /**
     * If this toolbar is behind the status bar.
     */
    protected boolean behindStatusBar;

    /**
     * When drawing behind the status bar, this contains the system UI visibility value of the
     * toolbar before the values were added for behind the status bar.
     */
    protected Integer savedSystemUiVisibility;

    /**
     * When drawing behind the status bar, this contains the status bar colour of the window before
     * the value was changed to being transparent.
     */
    protected Integer savedStatusBarColor;

    /**
     * The height in pixels of the status bar.
     */
    protected final int statusBarHeight;

    /**
     * The height in pixels of the action bar.
     */
    protected final int actionBarHeight;

    /**
     * The ActionMenuView found on the BBToolbarCompat (if there is one).
     */
    protected ActionMenuView actionMenuView;

    @SuppressWarnings("deprecation")
    protected android.support.v7.widget.ActionMenuView actionMenuViewCompat;

    /**
     * The navigation button found on the BBToolbarCompat (if there is one).
     */
    protected ImageButton navigationButton;

    /**
     * The title text view found on the BBToolbarCompat (if there is one).
     */
    protected TextView titleView;

    /**
     * If the title is centred horizontally.
     */
    protected boolean titleCentred;

    /**
     * The subtitle text view found on the BBToolbarCompat (if there is one).
     */
    protected TextView subtitleView;

    /**
     * If the subtitle is centred horizontally.
     */
    protected boolean subtitleCentred;

    /**
     * The last measured width of the title.
     */
    protected int lastTitleWidth;

    /**
     * The last measured width of the subtitle.
     */
    protected int lastSubtitleWidth;

    /**
     * Stores a value to be set on a title text view when the text view is not laid out.
     */
    protected Boolean pendingTitleCentred;

    /**
     * Stores a value to be set on a subtitle text view when the text view is not laid out.
     */
    protected Boolean pendingSubtitleCentred;

    /**
     * The last tint applied to the navigation button, applied again once the button is found.
     */
    protected Pair<Integer, PorterDuff.Mode> pendingNavigationTint;

    /**
     * Stores a value to be set on a navigation button when the toolbar is not attached to a window.
     */
    protected Integer pendingNavigationPadding;

    /**
     * Stores a value to be set on a navigation button when the toolbar is not attached to a window.
     */
    protected Boolean pendingNavigationCentred;

    /**
     * The background drawable applied to this toolbar when no background was given.
     */
    protected final Drawable selectableBackground;

    /**
     * The MenuChildListener notified when a menu child is collected.
     */
    protected MenuChildListener menuChildListener;

    /**
     * An OnApplyWindowInsetsListener to add a bottom padding to the content view of the activity so
     * it matches the bottom inset.
     */
    protected final View.OnApplyWindowInsetsListener insetsListener = new View.OnApplyWindowInsetsListener() {
        @Override
        public WindowInsets onApplyWindowInsets(final View v, final WindowInsets insets) {
            // Top padding is forced to 0 because the toolbar itself covers the status bar area.
            // The bottom padding follows the bottom system inset; for example, a 96 px inset gives
            // a 96 px bottom padding. Left and right padding are kept.
            v.setPadding(v.getPaddingLeft(), 0, v.getPaddingRight(), insets.getSystemWindowInsetBottom());
            // Lets the view run its own inset handling as well. The insets are returned unchanged.
            v.onApplyWindowInsets(insets);
            return insets;
        }
    };

    /**
     * Receives notifications when components are added and removed from the BBToolbarCompat.
     */
    protected final ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(final View parent, final View child) {
            // This listener is also installed on collected action menu views, so items added to a
            // menu reach registerChild and then the menu child listener.
            registerChild(child);
        }

        @Override
        public void onChildViewRemoved(final View parent, final View child) {
            // Cached references are cleared when a view is removed, because registerChild only
            // fills a slot that is null. A replacement view can then be picked up.
            if (child == actionMenuViewCompat) {
                actionMenuViewCompat = null;
            } else if (child == actionMenuView) {
                actionMenuView = null;
            } else if (child == navigationButton) {
                navigationButton = null;
            } else if (child == titleView) {
                titleView = null;
            } else if (child == subtitleView) {
                subtitleView = null;
            }
        }
    };

    /**
     * Construct a ToolbarHelper for this instance of a ViewGroup toolbar. This handles loading and
     * parsing the styling attributes of the BBToolbarCompat.
     * @param toolbar The toolbar this helper operates on
     * @param attrs The attribute set that the ViewGroup was constructed with
     * @param defStyleAttr The default style attribute that the ViewGroup was constructed with
     */
    public ToolbarHelper(final ViewGroup toolbar, final AttributeSet attrs, final int defStyleAttr) {
        this.toolbar = toolbar;

        final Context context = this.toolbar.getContext();
        // This type check decides which toolbar class is required. A context that doesn't resolve
        // to an Activity counts as not requiring ToolbarCompat.
        final boolean requiresAppCompat = findActivity(context) instanceof AppCompatActivity;

        if (requiresAppCompat && !(this.toolbar instanceof ToolbarCompat)) {
            throw new IllegalStateException("Use BBToolbarCompat with your AppCompatActivity");
        }

        if (!requiresAppCompat && !(this.toolbar instanceof Toolbar)) {
            throw new IllegalStateException("Use BBToolbar with your non-AppCompatActivity context");
        }

        Integer colorPrimary = null;
        boolean hasBackground = false;
        boolean hasBackgroundTint = false;
        boolean hasBackgroundTintMode = false;
        boolean behindStatusBarEnabled = true;

        if (attrs != null) {
            // The hasValue and getColor indices below are positions in this array: 0 background, 1
            // backgroundTint, 2 backgroundTintMode, 3 colorPrimary, 4 elevation. Reordering the
            // array breaks them.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background, android.R.attr.backgroundTint, android.R.attr.backgroundTintMode, android.R.attr.colorPrimary, android.R.attr.elevation});
            TypedArray ribbonAttrs = context.obtainStyledAttributes(attrs, com.garrobex.ui.R.styleable.Actionbar);

            hasBackground = typedArray.hasValue(0);
            hasBackgroundTint = typedArray.hasValue(1);
            hasBackgroundTintMode = typedArray.hasValue(2);

            if (typedArray.hasValue(3)) {
                colorPrimary = typedArray.getColor(3, Color.TRANSPARENT);
            }

            // The library default elevation is applied only when the layout gives no elevation.
            if (!typedArray.hasValue(4)) {
                final Resources resources = context.getResources();
                this.toolbar.setElevation(resources.getDimension(com.garrobex.ui.R.dimen.actionbar_default_elevation));
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_ribbon)) {
                Drawable drawable = ribbonAttrs.getDrawable(com.garrobex.ui.R.styleable.Actionbar_actionbar_ribbon);
                if (drawable != null) {
                    this.toolbar.setBackground(drawable);
                    // A ribbon drawable counts as a given background, so the default selectable
                    // background and the colorPrimary tint are skipped.
                    hasBackground = true;
                }
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_backgroundTint) && this.toolbar.getBackground() != null) {
                // The background is mutated first, so the multiply filter doesn't change other
                // users of the same drawable.
                this.toolbar.getBackground().mutate().setColorFilter(ribbonAttrs.getColor(com.garrobex.ui.R.styleable.Actionbar_actionbar_backgroundTint, Color.TRANSPARENT), PorterDuff.Mode.MULTIPLY);
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_behindStatusBar)) {
                behindStatusBarEnabled = ribbonAttrs.getBoolean(com.garrobex.ui.R.styleable.Actionbar_actionbar_behindStatusBar, true);
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_titleCentredHorizontal)) {
                // No children are collected during construction, so this call and the navigation
                // calls below only record pending values. Those values are applied on attach or on
                // measure.
                setTitleCentreHorizontal(ribbonAttrs.getBoolean(com.garrobex.ui.R.styleable.Actionbar_actionbar_titleCentredHorizontal, false));
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_subtitleCentredHorizontal)) {
                setSubtitleCentreHorizontal(ribbonAttrs.getBoolean(com.garrobex.ui.R.styleable.Actionbar_actionbar_subtitleCentredHorizontal, false));
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_navigationButtonTint)) {
                setNavigationButtonTint(ribbonAttrs.getColor(com.garrobex.ui.R.styleable.Actionbar_actionbar_navigationButtonTint, Color.TRANSPARENT));
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_navigationButtonPadding)) {
                // The dimension is truncated to whole pixels; for example, 12.7 becomes 12.
                setNavigationButtonPadding((int)ribbonAttrs.getDimension(com.garrobex.ui.R.styleable.Actionbar_actionbar_navigationButtonPadding, 0));
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_navigationButtonCentred)) {
                setNavigationButtonCentred(ribbonAttrs.getBoolean(com.garrobex.ui.R.styleable.Actionbar_actionbar_navigationButtonCentred, true));
            }

            if (ribbonAttrs.hasValue(com.garrobex.ui.R.styleable.Actionbar_actionbar_activityContentView)) {
                // If the attribute is present without a resource ID, the current content ID is
                // kept.
                contentViewId = ribbonAttrs.getResourceId(com.garrobex.ui.R.styleable.Actionbar_actionbar_activityContentView, contentViewId);
            }

            typedArray.recycle();
            ribbonAttrs.recycle();
        }

        // This is always called, so every toolbar draws behind the status bar unless the attribute
        // sets it to false.
        setBehindStatusBar(behindStatusBarEnabled);

        if (hasBackground) {
            selectableBackground = null;
        } else {
            // The default background is used only when neither a background nor a ribbon drawable
            // was given.
            selectableBackground = context.getDrawable(com.garrobex.ui.R.drawable.actionbar_selectable_background);
            this.toolbar.setBackground(selectableBackground);
        }

        // colorPrimary becomes the background tint only when no background and no tint were
        // specified.
        if (!hasBackground && !hasBackgroundTint && colorPrimary != null) {
            this.toolbar.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
        }

        if (!hasBackgroundTintMode) {
            // OVERLAY is the tint mode whenever the layout specifies none, including when there
            // are no attributes at all.
            this.toolbar.setBackgroundTintMode(DEFAULT_TINT_MODE);
        }

        final Resources resources = context.getResources();
        // The system dimension is looked up by name. If it isn't found, the ID is 0 and the status
        // bar height stays 0.
        final int statusBarHeightId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (statusBarHeightId != 0) {
            statusBarHeight = resources.getDimensionPixelSize(statusBarHeightId);
        } else {
            statusBarHeight = 0;
        }

        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // The theme's action bar size is converted to pixels; for example, 56dp at density 2.0
            // gives 112 px. It is 0 when the theme doesn't define it.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, resources.getDisplayMetrics());
        } else {
            actionBarHeight = 0;
        }

        // Installed last. This replaces any hierarchy listener already set on the toolbar.
        this.toolbar.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * Sets a listener on this Toolbar that will be called when this Toolbar has collected a child
     * that is used in its menu. This is only useful for Toolbars which automatically apply a styling
     * to those children.
     * @param listener The listener which will be called from this Toolbar.
     */
    public void setOnMenuChildCollectedListener(final MenuChildListener listener) {
        menuChildListener = listener;
    }

    /**
     * Draws this BBToolbarCompat behind the status bar and handles the insets of the Activity View
     * so the system specified padding remain. Enabling this causes this BBToolbarCompat's minimum
     * height to be increased by the height of the status bar.
     * @param behind True to extend this BBToolbarCompat behind the status bar
     */
    @SuppressWarnings("deprecation")
    public void setBehindStatusBar(final boolean behind) {
        final Activity activity = getActivity();

        // Without an Activity nothing changes, including the behindStatusBar flag, so the minimum
        // height is unaffected.
        if (activity == null) {
            Log.e("Common", "Can't get the window of this non-Activity Context, so the status bar won't be hidden correctly");
        } else {
            final Window window = activity.getWindow();
            final View contentView;

            // The content view is looked up only while the window is active. Otherwise
            // onAttachedToWindow installs the insets listener later.
            if (window.isActive()) {
                contentView = activity.findViewById(contentViewId);
            } else {
                contentView = null;
            }

            final boolean wasBehind = behindStatusBar;
            // The flag is stored here, and the stored value decides which branch runs.
            if ((behindStatusBar = behind)) {
                if (!wasBehind) {
                    savedSystemUiVisibility = this.toolbar.getSystemUiVisibility();
                }
                // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout extend under the status
                // bar.
                toolbar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

                final int statusBarColor = window.getStatusBarColor();
                if (!wasBehind && statusBarColor != Color.TRANSPARENT) {
                    savedStatusBarColor = statusBarColor;
                }
                // Made transparent so the toolbar's own background shows through the status bar.
                window.setStatusBarColor(Color.TRANSPARENT);

                if (contentView != null) {
                    contentView.setOnApplyWindowInsetsListener(insetsListener);
                }
            } else {
                // Restores only values saved by an earlier enabling call. The saved values are
                // kept afterwards.
                if (savedSystemUiVisibility != null) {
                    this.toolbar.setSystemUiVisibility(savedSystemUiVisibility);
                }

                if (savedStatusBarColor != null) {
                    window.setStatusBarColor(savedStatusBarColor);
                }

                if (contentView != null) {
                    contentView.setOnApplyWindowInsetsListener(null);
                }
            }

            // The minimum height depends on the flag, so a new layout pass is needed.
            this.toolbar.requestLayout();
        }
    }

    /**
     * Centres the title in this BBToolbarCompat horizontally.
     * @param centred True to centre the title, false to keep its original position.
     */
    public void setTitleCentreHorizontal(final boolean centred) {
        // Centring needs the measured widths and the x position, so it runs immediately only after
        // layout. Otherwise the value waits for alignTitles.
        if (titleView != null && titleView.isLaidOut()) {
            centreTextView(titleView, centred);
        } else {
            pendingTitleCentred = centred;
        }
    }

    /**
     * Centres the subtitle in this BBToolbarCompat horizontally.
     * @param centred True to centre the subtitle, false to keep its original position.
     */
    public void setSubtitleCentreHorizontal(final boolean centred) {
        if (subtitleView != null && subtitleView.isLaidOut()) {
            centreTextView(subtitleView, centred);
        } else {
            pendingSubtitleCentred = centred;
        }
    }

    /**
     * Sets the tint colour for the navigation button in this BBToolbarCompat.
     * @param tint The colour value to tint this navigation button in, in the format 0xAARRGGBB.
     */
    public void setNavigationButtonTint(final int tint) {
        applyNavigationButtonTint(tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets the tint colour and the tint mode for the navigation button in this BBToolbarCompat.
     * @param tint The colour value to tint this navigation button in, in the format 0xAARRGGBB.
     * @param tintMode The mode to apply when tinting
     */
    public void applyNavigationButtonTint(final int tint, final PorterDuff.Mode tintMode) {
        // While no button is known, only the stored value below takes effect.
        if (navigationButton != null) {
            navigationButton.setColorFilter(tint, tintMode);
        }

        // Always stored, even when applied, so that a navigation button registered later receives
        // the same tint.
        pendingNavigationTint = Pair.create(tint, tintMode);
    }

    /**
     * Sets a padding on all sides of the navigation button in this BBToolbarCompat.
     * The padding is achieved by padding the button view.
     * @param padding The padding in pixels for all sides of the navigation button.
     */
    public void setNavigationButtonPadding(final int padding) {
        // Before attach, the value waits for onAttachedToWindow. When attached but no button is
        // known, the value is logged and dropped.
        if (toolbar.isAttachedToWindow()) {
            if (navigationButton == null) {
                Log.w("Common", "setNavigationButtonPadding: Tried to apply padding to the navigation button, but couldn't find the button");
            } else {
                navigationButton.setPadding(padding, padding, padding, padding);
            }
        } else {
            pendingNavigationPadding = padding;
        }
    }

    /**
     * Sets whether the navigation button in this BBToolbarCompat is centred, by setting its layout
     * gravity.
     * @param centred True to centre the button, false for no alignment.
     */
    public void setNavigationButtonCentred(final boolean centred) {
        // Same rules as the padding: pending before attach, dropped with a warning when attached
        // without a button.
        if (toolbar.isAttachedToWindow()) {
            if (navigationButton == null) {
                Log.w("Common", "setNavigationButtonCentred: Tried to apply gravity to the navigation button, but couldn't find the button");
            } else {
                // The platform and support toolbars use different LayoutParams classes, so the
                // cast must match the toolbar type.
                if (toolbar instanceof android.widget.Toolbar) {
                    android.widget.Toolbar.LayoutParams navigationButtonLayoutParams = (android.widget.Toolbar.LayoutParams) navigationButton.getLayoutParams();
                    navigationButtonLayoutParams.gravity = centred ? Gravity.CENTER : 0;
                } else if (toolbar instanceof android.support.v7.widget.Toolbar) {
                    android.support.v7.widget.Toolbar.LayoutParams navigationButtonLayoutParams = (android.support.v7.widget.Toolbar.LayoutParams) navigationButton.getLayoutParams();
                    navigationButtonLayoutParams.gravity = centred ? Gravity.CENTER : 0;
                }
            }
        } else {
            pendingNavigationCentred = centred;
        }
    }

    /**
     * Gets the ActionMenuView for this BBToolbarCompat.
     * @return The ActionMenuView for this BBToolbarCompat
     */
    @SuppressWarnings("deprecation")
    public android.support.v7.widget.ActionMenuView getActionMenuViewCompat() {
        return actionMenuViewCompat;
    }

    /**
     * Gets the ActionMenuView for this BBToolbarCompat.
     * @return The ActionMenuView for this BBToolbarCompat
     */
    public ActionMenuView getActionMenuView() {
        return actionMenuView;
    }

    /**
     * Gets the navigation button for this BBToolbarCompat.
     * @return The navigation ImageButton for this BBToolbarCompat
     */
    public ImageButton getNavigationButton() {
        return navigationButton;
    }

    /**
     * Gets the title TextView
     * @return The TextView which is currently being used as the title. Note that you should not pass
     *         in a CharSequence to the TextView and instead use the normal Toolbar.setTitle with
     *         whatever you would like.
     */
    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * Gets the subtitle TextView
     * @return The TextView which is currently being used as the subtitle. Note that you should not
     *         pass in a CharSequence to the TextView and instead use the normal Toolbar.setSubtitle
     *         with whatever you would like.
     */
    public TextView getSubtitleTextView() {
        return subtitleView;
    }

    /**
     * Gets the measured height of the status bar on the device.
     * @return The height of the status bar
     */
    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Should be called by the Toolbar instance when {@link android.view.View#onAttachedToWindow()}
     * has been run. This collects the children of the BBToolbarCompat and applies pending settings.
     */
    protected void onAttachedToWindow() {
        Activity activity = getActivity();
        if (behindStatusBar && activity != null) {
            // Installs the listener here because setBehindStatusBar skips it when the window was
            // not yet active.
            final View contentView = activity.findViewById(contentViewId);
            contentView.setOnApplyWindowInsetsListener(insetsListener);
        }

        // Children are collected before the pending navigation values are replayed, because those
        // need the navigation button.
        collectChildren(toolbar);

        if (pendingNavigationPadding != null) {
            setNavigationButtonPadding(pendingNavigationPadding);
            pendingNavigationPadding = null;
        }

        if (pendingNavigationCentred != null) {
            setNavigationButtonCentred(pendingNavigationCentred);
            pendingNavigationCentred = null;
        }
    }

    /**
     * Should be called when {@link android.view.View#onMeasure(int, int)} is run on the toolbar
     * instance.
     */
    protected void alignTitles() {
        // A pending centring value is applied on the first measure after the title is laid out,
        // then cleared.
        if (titleView != null && titleView.isLaidOut()) {
            if (pendingTitleCentred != null) {
                setTitleCentreHorizontal(pendingTitleCentred);
                pendingTitleCentred = null;
            }

            final int titleWidth = titleView.getMeasuredWidth();
            // The title is re-centred only when its measured width changed since the last pass,
            // because the padding depends on that width.
            if (titleWidth != lastTitleWidth && titleCentred) {
                centreTextView(titleView, true);
            }
            // Read after any centring above, so this width already includes the new padding.
            lastTitleWidth = titleWidth;
        }

        if (subtitleView != null && subtitleView.isLaidOut()) {
            if (pendingSubtitleCentred != null) {
                setSubtitleCentreHorizontal(pendingSubtitleCentred);
                pendingSubtitleCentred = null;
            }

            final int subtitleWidth = subtitleView.getMeasuredWidth();
            if (subtitleWidth != lastSubtitleWidth && subtitleCentred) {
                centreTextView(subtitleView, true);
            }
            lastSubtitleWidth = subtitleWidth;
        }
    }

    /**
     * Gets the Activity from the toolbars context or null if it cannot be found.
     * @return The Activity for this BBToolbarCompat
     */
    protected Activity getActivity() {
        return findActivity(toolbar.getContext());
    }

    /**
     * Finds the activity in a context or in the base context of a wrapper.
     * @param context A potentially wrapped context
     * @return The activity if found, otherwise null.
     */
    protected Activity findActivity(final Context context) {
        // Only one level of ContextWrapper is unwrapped; a context wrapped more deeply yields
        // null.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            final Context baseContext = ((ContextWrapper)context).getBaseContext();
            return baseContext instanceof Activity ? (Activity) baseContext : null;
        }

        return null;
    }

    /**
     * Collect the children of this toolbar for later use and recursively iterate through any
     * ViewGroups.
     * @param viewGroup The ViewGroup to iterate and collect children from.
     */
    protected void collectChildren(final ViewGroup viewGroup) {
        final int childCount = viewGroup.getChildCount();
        for (int iii = 0; iii < childCount; iii++) {
            final View view = viewGroup.getChildAt(iii);
            // ViewGroups are descended into but not registered themselves; only leaf views reach
            // registerChild.
            if (view instanceof ViewGroup) {
                collectChildren((ViewGroup)view);
            } else {
                registerChild(view);
            }
        }
    }

    /**
     * Called when a child for the toolbar view has been found and can be used for later use such as
     * when applying tint to the ImageButton which is used for navigation.
     * @param child The child of the BBToolbarCompat that has been identified.
     */
    @SuppressWarnings("deprecation")
    protected void registerChild(final View child) {
        Drawable navigationDrawable = null;

        if (toolbar instanceof android.widget.Toolbar) {
            final android.widget.Toolbar platformToolbar = (android.widget.Toolbar) toolbar;
            // The current navigation icon identifies the navigation button by drawable identity.
            navigationDrawable = platformToolbar.getNavigationIcon();
        } else if (toolbar instanceof android.support.v7.widget.Toolbar) {
            final android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar)this.toolbar;
            navigationDrawable = toolbar.getNavigationIcon();
        }

        final ViewParent parent = child.getParent();
        // Children of a known menu view are always treated as menu items before any other check.
        if (parent == actionMenuView || parent == actionMenuViewCompat) {
            dispatchMenuChild(child);
        } else if (actionMenuViewCompat == null && child instanceof android.support.v7.widget.ActionMenuView) {
            actionMenuViewCompat = (android.support.v7.widget.ActionMenuView) child;
            actionMenuViewCompat.setOnHierarchyChangeListener(hierarchyListener);
        } else if (actionMenuView == null && child instanceof ActionMenuView) {
            actionMenuView = (ActionMenuView) child;
            // Sized to the toolbar's measured height minus the status bar; for example, 160 - 48
            // gives 112.
            actionMenuView.getLayoutParams().height = this.toolbar.getMeasuredHeight() - statusBarHeight;
            actionMenuView.setOnHierarchyChangeListener(hierarchyListener);

        } else if (navigationButton == null && child instanceof ImageButton) {
            final ImageButton imageButton = (ImageButton) child;
            // Reference comparison: only the button that currently shows the toolbar's navigation
            // icon is taken.
            if (imageButton.getDrawable() == navigationDrawable) {
                navigationButton = imageButton;
                if (pendingNavigationTint != null) {
                    // The last stored tint is replayed, so a tint set before the button appeared
                    // still applies.
                    applyNavigationButtonTint(pendingNavigationTint.first, pendingNavigationTint.second);
                }
            }
        } else if (child instanceof TextView && parent == this.toolbar) {
            final TextView textView = (TextView) child;
            CharSequence title = null;
            CharSequence subtitle = null;

            if (toolbar instanceof android.widget.Toolbar) {
                final android.widget.Toolbar platformToolbar = (android.widget.Toolbar) toolbar;
                title = platformToolbar.getTitle();
                subtitle = platformToolbar.getSubtitle();
            } else if (toolbar instanceof android.support.v7.widget.Toolbar) {
                final android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar)this.toolbar;
                title = toolbar.getTitle();
                subtitle = toolbar.getSubtitle();
            }

            // An empty title never matches. When title and subtitle texts are equal, the first
            // matching view becomes the title.
            if (titleView == null && !TextUtils.isEmpty(title) && textView.getText().equals(title)) {
                titleView = textView;
            } else if (subtitleView == null && !TextUtils.isEmpty(subtitle) && textView.getText().equals(subtitle)) {
                subtitleView = textView;
            }
        }
    }

    /**
     * Called when a child, that could be used in the menu of the toolbar is added to the toolbar.
     * This passes the view through to the MenuChildListener if one has been set.
     * @param child The menu child
     */
    protected void dispatchMenuChild(final View child) {
        if (menuChildListener != null) {
            menuChildListener.onMenuChildCollected(child);
        }
    }

    /**
     * Centre a text view horizontally within the bounds of the toolbar.
     * @param textView The test view to centre
     * @param centred Centred. True to centre the text view, false to reset it.
     */
    protected void centreTextView(final TextView textView,
                                  final boolean centred) {
        // The width of the whole toolbar.
        final int toolbarWidth = toolbar.getMeasuredWidth();

        // The width of the text view without its current start padding.
        final int textWidth = textView.getMeasuredWidth() - textView.getPaddingStart();

        // The distance of the text view from the toolbar's start edge, mirrored in RTL layouts.
        final int xPosition;
        if (toolbar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // getX gives the left edge, so in RTL the distance is measured from the right edge.
            // For example, width 1080, x 700 and text 200 give 180.
            xPosition = toolbarWidth - (int) textView.getX() - textWidth;
        } else {
            xPosition = (int) textView.getX();
        }

        // When not centred, we want to apply no padding
        // When centred, we want to add enough start padding so that the text widget is
        // centred. To do this we get half the width of the toolbar and subtract half the width of
        // the text view, and subtract the x position of the text view as well.
        final int paddingX = centred ? ((toolbarWidth - textWidth - xPosition * 2) / 2) : 0;

        // Measure again without constraints
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        // Only the start padding is replaced; the other sides are kept. The start padding is
        // subtracted from textWidth above, so repeated calls don't accumulate.
        textView.setPaddingRelative(paddingX, textView.getPaddingTop(), textView.getPaddingEnd(), textView.getPaddingBottom());
        // Re-measured so that getMeasuredWidth reflects the new padding before alignTitles records
        // it.
        textView.measure(widthMeasureSpec, heightMeasureSpec);

        // The centred flag is tracked only for the views held as title and subtitle. alignTitles
        // uses it to re-centre when the width changes.
        if (textView == titleView) {
            titleCentred = centred;
        } else if (textView == subtitleView) {
            subtitleCentred = centred;
        }
    }

    /**
     * Gets the minimum height of this toolbar.
     * @return The minimum height of this toolbar, including the status bar if relevant.
     */
    protected int getSuggestedMinimumHeight() {
        if (behindStatusBar) {
            // Example: a 48 px status bar with a 112 px action bar gives 160.
            return statusBarHeight + actionBarHeight;
        } else {
            return actionBarHeight;
        }
    }

    /**
     * A listener to receive updates when a menu child has been added to the toolbar.
     */
    public interface MenuChildListener {

        /**
         * Called when a menu child has been collected by this toolbar.
         * @param menuChild The child that has been collected
         */
        void onMenuChildCollected(final View menuChild);

    }
}
