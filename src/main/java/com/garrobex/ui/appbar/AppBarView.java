package com.garrobex.ui.appbar;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A FrameLayout that stands in for a Toolbar: it holds a navigation button, menu items and a
 * title container with title and subtitle views, all managed by a {@link ToolbarHelper}.
 *
 * It can be installed as the custom view of an activity's framework or support action bar with
 * {@link #setAsWindowActionBar(Activity)}, in which case it takes over the action bar's title and
 * subtitle.
 *
 * With {@link #setBehindStatusBar(boolean)} it can be drawn behind the status bar.
 */
public class AppBarView extends FrameLayout
{
    // region Static Methods
    /**
     * Measures the height of the status bar from the android status_bar_height dimen. If that
     * resource can't be found, a default value defined locally is used instead.
     *
     * @param context context used to read the resources.
     * @return the height of the status bar.
     */
    public static int measureStatusBarHeight(final Context context)
    {
        // If we don't have the cached status bar height yet, then search for it.
        if (cachedStatusBarHeight == null) {
            // The cache is static, so the first context that calls this fixes the height for every
            // AppBarView in the process.
            final Resources resources = context.getResources();
            // getIdentifier returns 0 when the platform has no such dimen, and that selects the
            // local fallback.
            final int id = resources.getIdentifier("status_bar_height", "dimen", "android");
            if (id != 0) {
                // getDimensionPixelSize rounds the value, while the fallback's int cast truncates
                // it, so the two paths can differ by a pixel.
                cachedStatusBarHeight = resources.getDimensionPixelSize(id);
            } else {
                // Otherwise fallback to the local default value when the resource can't be found.
                cachedStatusBarHeight = (int) resources.getDimension(R.dimen.appbar_default_status_bar_height);
            }
        }
        return cachedStatusBarHeight;
    }

    /**
     * Get the standard height for an action bar based on the actionBarSize attribute of the theme
     * and the display metrics, falling back to a local default.
     * The height returned is just for the action bar without the status bar.
     *
     * @param ctx a context for getting the theme & display metrics
     * @return the height in pixels for an ActionBar drawn on this device.
     */
    public static int measureActionBarHeight(final Context ctx)
    {
        final TypedValue tv = new TypedValue();
        final Resources res = ctx.getResources();
        // resolveRefs is true, so a theme that points actionBarSize at a dimen resource still
        // yields a value. A theme without the attribute gets the local default.
        if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // tv.data is a complex dimension converted with the current display metrics, e.g. 56dp
            // at density 3.0 gives 168 px.
            return TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
        } else {
            return (int) res.getDimension(R.dimen.appbar_default_action_bar_height);
        }
    }

    /**
     * Window flags added or cleared when this view is the custom view of the action bar and is
     * moved behind the status bar.
     */
    public static final int[] translucentWindowFlags = {
        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
    };

    // Cached status bar height, measured once.
    protected static Integer cachedStatusBarHeight;
    // endregion Static Methods

    // region Fields
    // The window and the action bar this AppBarView was set on as custom view, for the framework
    // and the support action bar.
    protected Pair<Window, ActionBar> actionBarWindow;
    /**
     * Each setAsWindowActionBar call sets at most one of these pairs. They are read only while
     * this view isn't attached to a window.
     */
    protected Pair<Window, android.support.v7.app.ActionBar> supportActionBarWindow;

    // When we turn on behind the status bar, we change the system ui visibility of the immediate
    // parent, but we also have to grab the current values before changing them, and then when
    // flagged as not being behind the status_bar, we'll need these saved items to revert the change.
    protected int savedStatusBarColor;
    /**
     * Both saved values are meaningful only after a switch into behind-status-bar mode through the
     * non-custom-view path.
     */
    protected int savedSystemUiVisibility;
    // The measured height of the status bar.
    protected final int statusBarHeight;
    // Flag saying that the widget is in a state of being behind the status, default starts off as null.
    protected Boolean behindStatusBar;

    // The title and subtitle of the AppBarView.
    protected CharSequence title;
    protected CharSequence subtitle;
    // The colors and appearances of the title elements.
    protected int titleTextAppearance;
    protected int subtitleTextAppearance;
    protected int titleTextColor;
    protected int subtitleTextColor;
    /**
     * These are boxed so that never set (null) differs from an explicit 0. The getters report null
     * as 0.
     */
    protected Integer navigationButtonTint;
    protected Integer menuItemTint;
    // The margins and gravity of the title element.
    protected int titleContainerGravity;
    protected int titleStartMargin;
    protected int titleTopMargin;
    protected int titleEndMargin;
    protected int titleBottomMargin;

    // Set on the content view while behind the status bar: clears the top padding and pads the
    // bottom by the system window inset.
    protected final View.OnApplyWindowInsetsListener applyInsetsListener = new View.OnApplyWindowInsetsListener()
    {
        @Override
        public WindowInsets onApplyWindowInsets(final View v, final WindowInsets insets)
        {
            // Dropping the top padding lets content draw under the status bar, and the bottom
            // inset becomes bottom padding, e.g. an inset of 126 px gives 126 px.
            v.setPaddingRelative(v.getPaddingStart(), 0, v.getPaddingEnd(), insets.getSystemWindowInsetBottom());
            // Setting a listener replaces the view's own insets handling, so it is called here to
            // keep it.
            v.onApplyWindowInsets(insets);
            // The insets are returned as they came, so dispatch goes on with them.
            return insets;
        }
    };

    // The helper that manages the navigation button, menu items and title views of this
    // AppBarView. This should always be changed using setDecorManager().
    protected ToolbarHelper decorManager;

    // Supported Styleable properties, others require overrides.
    // appbar_behindStatusBar -> setBehindStatusBar
    // appbar_navigationButtonTint -> setNavigationButtonTint
    // appbar_menuItemTint -> setMenuItemTint
    // appbar_titleContainerGravity -> setTitleContainerGravity
    // appbar_title -> setTitle
    // appbar_subtitle -> setSubtitle
    // appbar_titleTextAppearance -> setTitleTextAppearance
    // appbar_subtitleTextAppearance -> setSubtitleTextAppearance
    // appbar_titleTextColor -> setTitleTextColor
    // appbar_subtitleTextColor -> setSubtitleTextColor

    // endregion Fields

    // region Constructors
    public AppBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        // The decor manager must exist before any style attribute is applied, because every setter
        // reaches into it.
        ToolbarHelper newDecor = createDecorManager();
        setDecorManager(newDecor);
        this.decorManager = newDecor;

        // This is read before applyStyleAttributes, which may call setBehindStatusBar.
        this.statusBarHeight = measureStatusBarHeight(context);

        // Never smaller than a standard action bar.
        setMinimumHeight(measureActionBarHeight(context));

        // Apply the appbar_style defined in the theme first.
        TypedValue tv = new TypedValue();
        // If resolution fails, resourceId stays 0 and the theme style is skipped.
        context.getTheme().resolveAttribute(R.attr.appbar_style, tv, true);
        int defStyle = tv.resourceId;
        if (defStyle != 0) {
            // With a non-zero style, applyStyleAttributes ignores attrs, so the style and the XML
            // attributes need two separate passes.
            applyStyleAttributes(context, null, defStyle);
        }

        // If attrs were passed in, we assume they should override the values found in the style.
        if (attrs != null) {
            // This runs after the theme style so that its setters overwrite style values. Here the
            // view isn't attached and no action bar window is saved. So a behind-status-bar value
            // is only recorded, and only when the context leads to an Activity, to be applied on
            // attach.
            applyStyleAttributes(context, attrs, 0);
        }
    }
    // endregion Constructors

    // region Set Methods
    /**
     * Replaces the helper that manages the views of this AppBar and notifies subclasses.
     *
     * @param toolbarDelegate new instance of the delegate to use with this AppBar.
     */
    public void setDecorManager(final ToolbarHelper toolbarDelegate)
    {
        // Save the current delegate, then assign the new one.
        final ToolbarHelper oldDecor = this.decorManager;
        this.decorManager = toolbarDelegate;
        // Notify subclasses that the decor has changed and it's fine to set listeners on the new one.
        onDecorManagerChanged(oldDecor, toolbarDelegate);
    }

    /**
     * Sets this AppBarView as the custom view of the activity's support action bar, or of its
     * framework action bar if the activity is not an AppCompatActivity, and remembers the window
     * and the action bar. Afterwards the behind-status-bar state is applied again if it was set.
     *
     * @param activity the activity to assign ourselves to.
     */
    public void setAsWindowActionBar(final Activity activity)
    {
        final Window activityWindow = activity.getWindow();

        // If the activity is a support activity, use the v7 action bar.
        if (activity instanceof android.support.v7.app.AppCompatActivity) {
            final android.support.v7.app.ActionBar supportActionBar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                // OR-ing keeps the display options the app already set.
                supportActionBar.setDisplayOptions(supportActionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
                supportActionBar.setCustomView(this, createSupportLayoutParams());
                // Save the active ActionBar and Activity's Window.
                supportActionBarWindow = Pair.create(activityWindow, supportActionBar);
            }
            // Otherwise use the framework action bar.
        } else {
            // This branch is only for activities that aren't AppCompatActivity. Without an action
            // bar nothing is installed and no pair is saved.
            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
                actionBar.setCustomView(this, createActionBarLayoutParams());
                // Save the active ActionBar and Activity's Window.
                actionBarWindow = Pair.create(activityWindow, actionBar);
            }
        }
        // Apply the behind status bar state again now that the window is known.
        if (this.behindStatusBar != null) {
            // An earlier call may have found no window, so the stored state is run again now that
            // one is saved.
            setBehindStatusBar(behindStatusBar);
        }
    }

    /**
     * Shortcut method for moving the text from the action bar of the current activity into the
     * AppBarView.
     */
    public void syncTitleFromActionBar()
    {
        // This does nothing when the context leads to no Activity.
        moveActionBarText(getActivity());
    }

    /**
     * Takes the title and subtitle from the ActionBar, clears them there, and sets them on this
     * AppBarView when they are not empty and differ from the current ones.
     */
    public void moveActionBarText(Activity activity)
    {
        // These stay null when no action bar is found, and the isEmpty checks below treat that as
        // nothing to take over.
        CharSequence actionBarTitle = null;
        CharSequence actionBarSubtitle = null;

        // We don't know if the current actionbar is the support action bar from v7 or a real one.
        if (activity == null) {
            // This is still null when the context isn't backed by an Activity, and then both
            // branches are skipped.
            activity = getActivity();
        }
        if (activity instanceof android.support.v7.app.AppCompatActivity) {
            final android.support.v7.app.ActionBar supportActionBar = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                // The action bar's text is cleared whenever an action bar exists, even when the
                // text is empty or equal to ours and so isn't copied below.
                actionBarTitle = supportActionBar.getTitle();
                actionBarSubtitle = supportActionBar.getSubtitle();
                // Now that we own it, remove it from the action bar.
                supportActionBar.setTitle(null);
                supportActionBar.setSubtitle(null);
            }
        } else if (activity != null) {
            final ActionBar actionBar = activity.getActionBar();
            if (actionBar != null) {
                actionBarTitle = actionBar.getTitle();
                actionBarSubtitle = actionBar.getSubtitle();
                // Now that we own it, remove it from the action bar.
                actionBar.setTitle(null);
                actionBar.setSubtitle(null);
            }
        }
        // If there is a title defined in the action bar that differs from ours, take it over.
        if (!TextUtils.isEmpty(actionBarTitle) && !TextUtils.equals(actionBarTitle, getTitle())) {
            // An empty action bar title never clears ours. Only a different, non-empty one
            // replaces it.
            setTitle(actionBarTitle);
        }
        if (!TextUtils.isEmpty(actionBarSubtitle) && !TextUtils.equals(actionBarSubtitle, getSubtitle())) {
            setSubtitle(actionBarSubtitle);
        }
    }

    /**
     * Moves this AppBarView behind the status bar or back.
     *
     * If this view is the custom view of the action bar, the {@link #translucentWindowFlags} are
     * added to or cleared from the window. Otherwise the parent's system ui visibility is set to a
     * stable fullscreen layout, the status bar color is made transparent and an insets listener is
     * set on the content view; turning it off restores the saved values.
     *
     * If the Activity can't be found, nothing is changed and the state isn't stored.
     *
     * @param behindStatusBar true to draw behind the status bar.
     */
    public void setBehindStatusBar(final boolean behindStatusBar)
    {
        // Use the activity's window when attached, otherwise the window saved with the support or
        // framework action bar.
        Window window = null;
        final Activity activity = getActivity();
        if (activity == null) {
            // Without an Activity there is no Window to change.
            Log.e("AppBarView", "setBehindStatusBar(): Can't get the Activity so can't access the Window");
            // Returning here skips the state store at the end. So a request made without an
            // Activity is dropped, not replayed on attach.
            return;
        } else {
            // If we're attached to the view hierarchy, then the window comes with us.
            if (isAttachedToWindow()) {
                window = activity.getWindow();
            } else if (supportActionBarWindow != null) {
                // Otherwise, if we attached ourselves to the support action bar, use it's window.
                window = supportActionBarWindow.first;
            } else if (actionBarWindow != null) {
                // Grab the non-support action bar and the window it belongs too.
                window = actionBarWindow.first;
            }

            // Get the actual parent of the AppBarView.
            final View appBarParent = (View) getParent();
            final Window targetWindow = window;

            // If the window, the parent or the content view is missing, nothing is changed, but
            // the requested state is still stored for a later replay.
            final View systemContent = activity.findViewById(android.R.id.content);
            if (targetWindow != null && appBarParent != null && systemContent != null) {
                if (behindStatusBar) {
                    // Custom-view mode touches only window flags. The saved color and visibility
                    // are left as they were.
                    if (isCustomViewOfActionBar()) {
                        for (final int windowFlag : translucentWindowFlags) {
                            // Flags are added one by one in array order, and clearing walks the
                            // same array.
                            targetWindow.addFlags(windowFlag);
                        }
                    } else {
                        // Only save the current values if we weren't behind the status bar already.
                        if (this.behindStatusBar == null || !this.behindStatusBar) {
                            // Saving only on the switch into the mode matters. Otherwise a second
                            // true call would record the transparent color as the value to
                            // restore.
                            savedStatusBarColor = targetWindow.getStatusBarColor();
                            savedSystemUiVisibility = appBarParent.getSystemUiVisibility();
                        }
                        // Lay the parent out as if fullscreen, keeping the layout stable.
                        appBarParent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        // Make the status bar transparent
                        targetWindow.setStatusBarColor(Color.TRANSPARENT);
                        // Add a window insets callback at main content in this way we can consume the insets
                        systemContent.setOnApplyWindowInsetsListener(applyInsetsListener);
                    }
                } else {
                    // If behind_status_bar was set to false and they used to be set to true, we
                    // should turn off these flags so they can't and don't affect anything else.
                    if (this.behindStatusBar != null && this.behindStatusBar) {
                        // This is reached only on a true-to-false switch. A first call with false,
                        // or a repeated false, changes nothing.
                        if (isCustomViewOfActionBar()) {
                            for (final int windowFlag : translucentWindowFlags) {
                                targetWindow.clearFlags(windowFlag);
                            }
                        } else {
                            // Reset the UI visibility flags to their previous value
                            appBarParent.setSystemUiVisibility(savedSystemUiVisibility);
                            // Reset the status bar color to whatever it was
                            targetWindow.setStatusBarColor(savedStatusBarColor);
                            // And remove the inset listener
                            systemContent.setOnApplyWindowInsetsListener(null);
                        }
                    }
                }
            }
        }
        // Save this state for the rare case setting the behind_status_bar was too early and it will
        // get reapplied later when we can manipulate it.
        this.behindStatusBar = behindStatusBar;
    }

    public void setNavigationButtonTint(final int color)
    {
        // The tint is stored even when no navigation button exists yet. A color of 0 clears the
        // filter instead of applying a transparent one.
        final ImageView imageView = decorManager.getNavigationButton();
        if (imageView != null) {
            if (color == 0) {
                imageView.clearColorFilter();
            } else {
                imageView.setColorFilter(color);
            }
        }
        navigationButtonTint = color;
    }

    public void setMenuItemTint(final int color)
    {
        // Only the menu items present now are tinted. The color is stored either way.
        final List<TextView> menuButtons = decorManager.getMenuItems();
        for (final TextView menuView : menuButtons) {
            // Tint each menu item.
            ToolbarHelper.tintCompoundDrawables(menuView, color);
        }
        menuItemTint = color;
    }

    public void setTitle(final int resId)
    {
        // A resId of 0 clears the title instead of looking up resource 0, which would throw.
        setTitle(resId == 0 ? null : getContext().getString(resId));
    }

    public void setTitle(final CharSequence title)
    {
        // Unlike the appearance and color setters, this creates the title view when it is missing.
        decorManager.ensureTitleView();
        ToolbarHelper.setTextAndVisibility(decorManager.getTitleView(), title);
        this.title = title;
    }

    public void setSubtitle(final int resId)
    {
        // The same 0 rule applies as in setTitle(int).
        setSubtitle(resId == 0 ? null : getContext().getString(resId));
    }

    public void setSubtitle(final CharSequence subtitle)
    {
        decorManager.ensureSubtitleView();
        ToolbarHelper.setTextAndVisibility(decorManager.getSubtitleView(), subtitle);
        this.subtitle = subtitle;
    }

    public void setTitleTextAppearance(final int resourceId)
    {
        // The appearance is applied only if the title view already exists. The resource id is
        // stored either way.
        final TextView titleView = decorManager.getTitleView();
        if (titleView != null) {
            ToolbarHelper.setTextAppearance(titleView, resourceId);
        }
        titleTextAppearance = resourceId;
    }

    public void setSubtitleTextAppearance(final int resourceId)
    {
        final TextView subtitleView = decorManager.getSubtitleView();
        if (subtitleView != null) {
            ToolbarHelper.setTextAppearance(subtitleView, resourceId);
        }
        subtitleTextAppearance = resourceId;
    }

    public void setTitleTextColor(final int color)
    {
        // The color is applied only if the title view exists, and it is stored either way.
        final TextView titleView = decorManager.getTitleView();
        if (titleView != null) {
            ToolbarHelper.setTextColor(titleView, color);
        }
        titleTextColor = color;
    }

    public void setSubtitleTextColor(final int color)
    {
        final TextView subtitleView = decorManager.getSubtitleView();
        if (subtitleView != null) {
            ToolbarHelper.setTextColor(subtitleView, color);
        }
        subtitleTextColor = color;
    }

    public void setTitleContainer(final ViewGroup titleContainer)
    {
        decorManager.setTitleContainer(titleContainer);
    }

    public void setTitleContainerGravity(final int gravity)
    {
        // Apply the gravity to the title container if there is one, and save it either way.
        final ViewGroup titleContainer = decorManager.getTitleContainer();
        if (titleContainer != null) {
            // The container must carry FrameLayout.LayoutParams. Any other type throws
            // ClassCastException.
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
            ToolbarHelper.applyGravity(this, layoutParams, gravity);
        }
        titleContainerGravity = gravity;
    }

    public void setTitleView(final TextView titleView)
    {
        decorManager.setTitleView(titleView);
    }

    public void setSubtitleView(final TextView subTitleView)
    {
        decorManager.setSubtitleView(subTitleView);
    }

    public void setTitleMargin(
        final int start,
        final int top,
        final int end,
        final int bottom)
    {
        // See if there is a view to apply the new margins to, then do so if we find it.
        final ViewGroup titleContainer = decorManager.getTitleContainer();
        if (titleContainer != null) {
            // This has the same FrameLayout.LayoutParams requirement. All four margins go into one
            // params object.
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
            ToolbarHelper.setStartMargin(layoutParams, start);
            ToolbarHelper.setTopMargin(layoutParams, top);
            ToolbarHelper.setEndMargin(layoutParams, end);
            ToolbarHelper.setBottomMargin(layoutParams, bottom);
        }

        // These are stored even with no container, so the getters report the requested margins.
        titleStartMargin = start;
        titleTopMargin = top;
        titleEndMargin = end;
        titleBottomMargin = bottom;
    }

    public void setTitleStartMargin(final int start)
    {
        // See if there is a view to apply the new margin to, then do so if we find it.
        final ViewGroup titleContainer = decorManager.getTitleContainer();
        if (titleContainer != null) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
            ToolbarHelper.setStartMargin(layoutParams, start);
        }
        titleStartMargin = start;
    }

    public void setTitleTopMargin(final int top)
    {
        // See if there is a view to apply the new margin to, then do so if we find it.
        final ViewGroup titleContainer = decorManager.getTitleContainer();
        if (titleContainer != null) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
            ToolbarHelper.setTopMargin(layoutParams, top);
        }
        titleTopMargin = top;
    }

    public void setTitleEndMargin(final int end)
    {
        // See if there is a view to apply the new margin to, then do so if we find it.
        final ViewGroup titleContainer = decorManager.getTitleContainer();
        if (titleContainer != null) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
            ToolbarHelper.setEndMargin(layoutParams, end);
        }
        titleEndMargin = end;
    }

    public void setTitleBottomMargin(final int bottom)
    {
        // See if there is a view to apply the new margin to, then do so if we find it.
        final ViewGroup titleContainer = decorManager.getTitleContainer();
        if (titleContainer != null) {
            final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleContainer.getLayoutParams();
            ToolbarHelper.setBottomMargin(layoutParams, bottom);
        }
        titleBottomMargin = bottom;
    }
    // endregion Set Methods

    // region Get Methods
    public Activity getActivity()
    {
        return getActivityFromContext(getContext());
    }

    public Activity getActivityFromContext(final Context context)
    {
        // This walks the ContextWrapper chain. A theme wrapper around an Activity resolves to that
        // Activity, and an application context ends in null.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            // Unwrap until an Activity is found, or null if there is none.
            return getActivityFromContext(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    public ActionBar getActionBar()
    {
        // The framework action bar, or null.
        if (isAttachedToWindow()) {
            final Activity activity = getActivity();
            if (activity != null) {
                return activity.getActionBar();
            }
        } else if (actionBarWindow != null) {
            return actionBarWindow.second;
        }
        return null;
    }

    public android.support.v7.app.ActionBar getSupportActionBar()
    {
        // The support action bar, or null.
        if (isAttachedToWindow()) {
            final Activity activity = getActivity();
            // While attached to an activity that isn't AppCompatActivity, this returns null even
            // if a support action bar was saved.
            if (activity instanceof android.support.v7.app.AppCompatActivity) {
                return ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar();
            }
        } else if (supportActionBarWindow != null) {
            return supportActionBarWindow.second;
        }
        return null;
    }

    public ImageView getNavigationButton()
    {
        return decorManager.getNavigationButton();
    }

    public List<TextView> getMenuItems()
    {
        return decorManager.getMenuItems();
    }

    public ViewGroup getMenuContainer()
    {
        return decorManager.getMenuContainer();
    }

    public ViewGroup getTitleContainer()
    {
        return decorManager.getTitleContainer();
    }

    public TextView getTitleView()
    {
        return decorManager.getTitleView();
    }

    public TextView getSubtitleView()
    {
        return decorManager.getSubtitleView();
    }

    public boolean isCustomViewOfActionBar()
    {
        // This is an identity check: it is true only when this exact instance is the action bar's
        // custom view.
        boolean isCustomView = false;
        final Activity activity = getActivity();
        if (activity == null) {
            return isCustomView;
        }
        // The activity type picks which action bar is checked, as in setAsWindowActionBar.
        if (activity instanceof android.support.v7.app.AppCompatActivity) {
            final android.support.v7.app.ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                isCustomView = supportActionBar.getCustomView() == this;
            }
        } else {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                isCustomView = actionBar.getCustomView() == this;
            }
        }
        return isCustomView;
    }

    public boolean isBehindStatusBar()
    {
        // Null, meaning never requested, reads as false.
        return behindStatusBar != null && behindStatusBar;
    }

    public int getNavigationButtonTint()
    {
        // 0 means never set, the same value that clears the filter.
        return navigationButtonTint == null ? 0 : navigationButtonTint;
    }

    public int getMenuItemTint()
    {
        return menuItemTint == null ? 0 : menuItemTint;
    }

    public int getStatusBarHeight()
    {
        return statusBarHeight;
    }

    public CharSequence getTitle()
    {
        return title;
    }

    public CharSequence getSubtitle()
    {
        return subtitle;
    }

    public int getTitleTextAppearance()
    {
        return titleTextAppearance;
    }

    public int getSubtitleTextAppearance()
    {
        return subtitleTextAppearance;
    }

    public int getTitleTextColor()
    {
        return titleTextColor;
    }

    public int getSubtitleTextColor()
    {
        return subtitleTextColor;
    }

    public int getTitleStartMargin()
    {
        return titleStartMargin;
    }

    public int getTitleTopMargin()
    {
        return titleTopMargin;
    }

    public int getTitleEndMargin()
    {
        return titleEndMargin;
    }

    public int getTitleBottomMargin()
    {
        return titleBottomMargin;
    }

    public int getTitleContainerGravity()
    {
        return titleContainerGravity;
    }
    // endregion Get Methods

    @Override
    protected void onAttachedToWindow()
    {
        // It is best to set the state first as soon as we know this AppBarView belongs to a window.
        if (behindStatusBar != null) {
            // The state is replayed before the title sync, now that a parent and window exist.
            setBehindStatusBar(behindStatusBar);
        }
        super.onAttachedToWindow();
        // This takes over the action bar's text once attached, which clears it from the action
        // bar.
        syncTitleFromActionBar();
        decorManager.attachToParent();
    }

    protected ToolbarHelper createDecorManager()
    {
        return new ToolbarHelper(this);
    }

    protected ActionBar.LayoutParams createActionBarLayoutParams()
    {
        // The view gets the full action bar height and its content width.
        return new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
    }

    protected android.support.v7.app.ActionBar.LayoutParams createSupportLayoutParams()
    {
        return new android.support.v7.app.ActionBar.LayoutParams(android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT, android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT);
    }

    protected void applyStyleAttributes(final Context context, final AttributeSet attrs, final int defStyleRes)
    {
        // Read the AppBarView attributes from the given style resource, or else from the attrs.
        TypedArray a = null;
        if (defStyleRes != 0) {
            // A non-zero style resource wins, and attrs aren't read in the same call.
            a = context.obtainStyledAttributes(defStyleRes, R.styleable.AppBarView);
        } else if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.AppBarView);
        } else {
            // Nothing to apply.
            return;
        }

        // Each attribute is applied only if present, so a missing one never resets a value from an
        // earlier pass.
        if (a.hasValue(R.styleable.AppBarView_appbar_behindStatusBar)) {
            setBehindStatusBar(a.getBoolean(R.styleable.AppBarView_appbar_behindStatusBar, false));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_navigationButtonTint)) {
            setNavigationButtonTint(a.getColor(R.styleable.AppBarView_appbar_navigationButtonTint, 0));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_menuItemTint)) {
            setMenuItemTint(a.getColor(R.styleable.AppBarView_appbar_menuItemTint, 0));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_titleContainerGravity)) {
            setTitleContainerGravity(a.getInteger(R.styleable.AppBarView_appbar_titleContainerGravity, 0));
        }
        // Title and subtitle come before appearance and colors, because their setters create the
        // views that the later setters otherwise skip.
        if (a.hasValue(R.styleable.AppBarView_appbar_title)) {
            setTitle(a.getString(R.styleable.AppBarView_appbar_title));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_subtitle)) {
            setSubtitle(a.getString(R.styleable.AppBarView_appbar_subtitle));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_titleTextAppearance)) {
            setTitleTextAppearance(a.getResourceId(R.styleable.AppBarView_appbar_titleTextAppearance, 0));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_subtitleTextAppearance)) {
            setSubtitleTextAppearance(a.getResourceId(R.styleable.AppBarView_appbar_subtitleTextAppearance, 0));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_titleTextColor)) {
            setTitleTextColor(a.getColor(R.styleable.AppBarView_appbar_titleTextColor, 0));
        }
        if (a.hasValue(R.styleable.AppBarView_appbar_subtitleTextColor)) {
            setSubtitleTextColor(a.getColor(R.styleable.AppBarView_appbar_subtitleTextColor, 0));
        }

        // A TypedArray must be recycled after use.
        a.recycle();
    }

    /**
     * This is a hook for subclasses. It is first called from the constructor with a null old
     * manager, before subclass fields are initialized.
     */
    protected void onDecorManagerChanged(final ToolbarHelper oldDecor, final ToolbarHelper newDecor)
    {
    }
}
