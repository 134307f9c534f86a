/*
 * Routes the Toolbar's title, subtitle, text appearance, color and margin calls to an AppBarView
 * reached through a ToolbarDelegate, instead of the Toolbar's own views. The constructor builds
 * the delegate, replays any title or subtitle the superclass set before the delegate existed, then
 * applies the theme's appbar_style and after that the XML attributes. Getters read back from the
 * same AppBarView, so the delegate and its AppBarView must exist before any of them is called.
 */
package com.garrobex.ui.appbar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * A {@link android.support.v7.widget.Toolbar} that forwards its title, subtitle, margin and styling calls
 * to a {@link com.garrobex.ui.appbar.AppBarView} held by a {@link com.garrobex.ui.appbar.ToolbarDelegate}.
 */
public class AppBarToolbarCompat extends Toolbar implements ToolbarDelegate.ToolbarContract {

    protected ToolbarDelegate delegate;
    // Title and subtitle that the Toolbar constructor sets before delegate exists.
    private CharSequence pendingTitle;
    /**
     * Neither pending field has an initializer, so values stored during the superclass constructor
     * survive; initializers would run after super() returns and wipe them.
     */
    private CharSequence pendingSubtitle;

    public AppBarToolbarCompat(Context context) {
        this(context, null);
    }

    public AppBarToolbarCompat(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public AppBarToolbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // createDelegate can be overridden and runs inside the constructor, so an override sees
        // its own subclass's fields not yet initialized.
        delegate = createDelegate(attrs, defStyleAttr);
        delegate.setToolbarParent(this);
        // Replays what the superclass constructor stored while delegate was still null, now
        // sending it to the AppBarView.
        if (pendingTitle != null) {
            setTitle(pendingTitle);
        }
        if (pendingSubtitle != null) {
            setSubtitle(pendingSubtitle);
        }
        TypedValue tv = new TypedValue();
        // A theme with no appbar_style leaves resourceId at 0, which skips this step.
        context.getTheme().resolveAttribute(R.attr.appbar_style, tv, true);
        int appbarStyle = tv.resourceId;
        if (appbarStyle != 0) {
            // apply theme
            delegate.applyStyleAttributes(context, null, appbarStyle);
        }
        // XML attributes are applied after the theme style.
        if (attrs != null) {
            delegate.applyStyleAttributes(context, attrs, 0);
        }

    }


    /**
     * Replaces the delegate built in the constructor and points it back at this toolbar; pending
     * values are not replayed.
     */
    public void setToolbarCommon(ToolbarDelegate delegate) {
        this.delegate = delegate;
        this.delegate.setToolbarParent(this);
    }


    public void setAppBarView(AppBarView appBarView) {
        delegate.setAppBarView(appBarView);
    }


    public void setTitleContainer(ViewGroup v) {
        delegate.getAppBarView().setTitleContainer(v);
    }


    public void setTitleContainerGravity(int gravity) {
        delegate.getAppBarView().setTitleContainerGravity(gravity);
    }


    public void setTitleView(TextView titleView) {
        delegate.getAppBarView().setTitleView(titleView);
    }


    public void setSubtitleView(TextView subtitleTextView) {
        delegate.getAppBarView().setSubtitleView(subtitleTextView);
    }


    public void setBehindStatusBar(boolean behindStatus) {
        delegate.getAppBarView().setBehindStatusBar(behindStatus);
    }


    public void setNavigationButtonTint(int color) {
        delegate.getAppBarView().setNavigationButtonTint(color);
    }


    public void setMenuItemTint(int color) {
        delegate.getAppBarView().setMenuItemTint(color);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams() {
        // Children default to wrap_content in both directions.
        return new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(int resId) {
        delegate.getAppBarView().setTitle(resId);
    }


    @Override
    public void setTitle(CharSequence title) {
        // delegate is null only while the Toolbar superclass constructor runs; the value is kept
        // so the constructor can replay it.
        if (delegate == null) {
            pendingTitle = title;
            return;
        }
        delegate.getAppBarView().setTitle(title);
    }


    @Override
    public void setSubtitle(int resId) {
        delegate.getAppBarView().setSubtitle(resId);
    }


    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (delegate == null) {
            pendingSubtitle = subtitle;
            return;
        }
        delegate.getAppBarView().setSubtitle(subtitle);
    }


    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        delegate.getAppBarView().setTitleTextAppearance(resId);
    }


    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        delegate.getAppBarView().setSubtitleTextAppearance(resId);
    }


    @Override
    public void setTitleTextColor(int color) {
        delegate.getAppBarView().setTitleTextColor(color);
    }


    @Override
    public void setSubtitleTextColor(int color) {
        delegate.getAppBarView().setSubtitleTextColor(color);
    }


    @Override
    public void setTitleMarginStart(int margin) {
        // Toolbar's start, top, end and bottom title margins map to the AppBarView setter for the
        // same side.
        delegate.getAppBarView().setTitleStartMargin(margin);
    }


    @Override
    public void setTitleMarginTop(int margin) {
        delegate.getAppBarView().setTitleTopMargin(margin);
    }


    @Override
    public void setTitleMarginEnd(int margin) {
        delegate.getAppBarView().setTitleEndMargin(margin);
    }


    @Override
    public void setTitleMarginBottom(int margin) {
        delegate.getAppBarView().setTitleBottomMargin(margin);
    }


    public AppBarView getAppBarView() {
        return delegate.getAppBarView();
    }


    public ViewGroup getMenuContainer() {
        return delegate.getAppBarView().getMenuContainer();
    }


    public ViewGroup getTitleContainer() {
        return delegate.getAppBarView().getTitleContainer();
    }


    public TextView getTitleView() {
        return delegate.getAppBarView().getTitleView();
    }


    public TextView getSubtitleView() {
        return delegate.getAppBarView().getSubtitleView();
    }


    public ImageView getNavigationButton() {
        return delegate.getAppBarView().getNavigationButton();
    }


    public List<TextView> getMenuItems() {
        return delegate.getAppBarView().getMenuItems();
    }


    public int getNavigationButtonTint() {
        return delegate.getAppBarView().getNavigationButtonTint();
    }


    public int getMenuItemTint() {
        return delegate.getAppBarView().getMenuItemTint();
    }


    @Override
    public CharSequence getTitle() {
        return delegate.getAppBarView().getTitle();
    }


    @Override
    public CharSequence getSubtitle() {
        return delegate.getAppBarView().getSubtitle();
    }


    @Override
    public int getTitleMarginStart() {
        return delegate.getAppBarView().getTitleStartMargin();
    }


    @Override
    public int getTitleMarginTop() {
        return delegate.getAppBarView().getTitleTopMargin();
    }


    @Override
    public int getTitleMarginEnd() {
        return delegate.getAppBarView().getTitleEndMargin();
    }


    @Override
    public int getTitleMarginBottom() {
        return delegate.getAppBarView().getTitleBottomMargin();
    }

    protected ToolbarDelegate createDelegate(AttributeSet attrs, int defStyle) {
        // Subclasses can override this hook to supply another delegate; the constructor calls it
        // once.
        return new ToolbarDelegate(this, attrs, defStyle, 0);
    }
}
