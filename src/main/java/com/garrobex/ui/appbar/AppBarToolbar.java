/*
 * A Toolbar that builds its content through a ToolbarDelegate: the constructor creates the
 * delegate, which adds an AppBarView to this toolbar, then applies the theme's appbar_style and
 * the XML attributes through the delegate. Nearly every title, subtitle, margin, tint and status
 * bar method, setter or getter, is forwarded to delegate.getAppBarView(), so the AppBarView holds
 * the real state. Toolbar's constructor may set a title or subtitle before the delegate exists, so
 * those two values are buffered and replayed once it does.
 */
package com.garrobex.ui.appbar;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import java.util.List;

/**
 * AppBarToolbar is a Toolbar that hosts an AppBarView through a ToolbarDelegate and forwards the
 * title, subtitle, margin, tint and status bar methods of the Toolbar to that AppBarView.
 */
public class AppBarToolbar extends Toolbar implements ToolbarDelegate.ToolbarContract
{
    /**
     * Null until the Toolbar super constructor returns; of the overrides, only
     * setTitle(CharSequence) and setSubtitle(CharSequence) check for that.
     */
    protected ToolbarDelegate delegate;
    // Title and subtitle that the Toolbar constructor sets before delegate exists.
    private CharSequence pendingTitle;
    private CharSequence pendingSubtitle;

    public AppBarToolbar(final Context context)
    {
        this(context, null);
    }

    public AppBarToolbar(final Context context, final AttributeSet attrs)
    {
        // Looks up the framework's toolbarStyle attribute id by name at runtime; getIdentifier
        // returns 0 if it is not found, which means no default style attribute.
        this(context, attrs, Resources.getSystem().getIdentifier("toolbarStyle", "attr", "android"));
    }

    public AppBarToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public AppBarToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        // Toolbar's constructor may call setTitle or setSubtitle here, while delegate is still
        // null, so those values land in the pending fields.
        super(context, attrs, defStyleAttr, defStyleRes);

        // The ToolbarDelegate constructor adds its AppBarView to this toolbar using
        // createLayoutParams(), and gives it a generated id if it shares this toolbar's id.
        delegate = createDelegate(attrs, defStyleAttr, defStyleRes);
        // The delegate's parent is already this toolbar, so moveAppBar is false and the AppBarView
        // is not added a second time; only onToolbarParentChanged(this, this) runs.
        delegate.setToolbarParent(this);
        // Only non-null buffered values are replayed, so a null title set by the super constructor
        // leaves the AppBarView's title unchanged.
        if (pendingTitle != null) {
            setTitle(pendingTitle);
        }
        if (pendingSubtitle != null) {
            setSubtitle(pendingSubtitle);
        }

        // Apply the appbar_style defined in the theme first.
        TypedValue tv = new TypedValue();
        // If the theme has no appbar_style, the new TypedValue keeps resourceId 0 and the style
        // step is skipped.
        context.getTheme().resolveAttribute(R.attr.appbar_style, tv, true);
        int defStyle = tv.resourceId;
        if (defStyle != 0) {
            // This goes through the delegate's hook, which does nothing in the base
            // ToolbarDelegate; the AppBarView has already applied the theme style to itself in its
            // own constructor.
            delegate.applyStyleAttributes(context, null, defStyle);
        }

        // Attributes from the XML override the values found in the style.
        if (attrs != null) {
            delegate.applyStyleAttributes(context, attrs, 0);
        }
    }

    public void setToolbarCommon(final ToolbarDelegate delegate)
    {
        // This points the new delegate at this toolbar, moving its AppBarView here from another
        // toolbar, and fires its onToolbarParentChanged.
        this.delegate = delegate;
        this.delegate.setToolbarParent(this);
    }

    /**
     * Replaces the AppBarView hosted in this toolbar.
     *
     * @param appBarView the AppBarView to host in this toolbar.
     */
    public void setAppBarView(final AppBarView appBarView)
    {
        // The delegate removes the previous AppBarView from this toolbar and adds the new one with
        // createLayoutParams(), so the new view must not already have a parent.
        delegate.setAppBarView(appBarView);
    }

    public void setTitleContainer(final ViewGroup titleContainer)
    {
        delegate.getAppBarView().setTitleContainer(titleContainer);
    }

    public void setTitleContainerGravity(final int gravity)
    {
        // The gravity is applied only if a title container exists, but it is stored either way.
        delegate.getAppBarView().setTitleContainerGravity(gravity);
    }

    public void setTitleView(final TextView titleView)
    {
        delegate.getAppBarView().setTitleView(titleView);
    }

    public void setSubtitleView(final TextView subTitleView)
    {
        delegate.getAppBarView().setSubtitleView(subTitleView);
    }

    public void setBehindStatusBar(final boolean behindStatusBar)
    {
        delegate.getAppBarView().setBehindStatusBar(behindStatusBar);
    }

    public void setNavigationButtonTint(final int color)
    {
        delegate.getAppBarView().setNavigationButtonTint(color);
    }

    public void setMenuItemTint(final int color)
    {
        delegate.getAppBarView().setMenuItemTint(color);
    }

    @Override
    public ViewGroup.LayoutParams createLayoutParams()
    {
        // Used by ToolbarDelegate.replaceAppBarView every time an AppBarView is added, so the
        // AppBarView is wrapped in both dimensions.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void setTitle(final int resId)
    {
        // AppBarView turns resId 0 into a null title.
        delegate.getAppBarView().setTitle(resId);
    }

    @Override
    public void setTitle(final CharSequence title)
    {
        // The Toolbar constructor calls this before delegate is set; it is applied later.
        if (delegate == null) {
            pendingTitle = title;
            return;
        }
        delegate.getAppBarView().setTitle(title);
    }

    @Override
    public void setSubtitle(final int resId)
    {
        delegate.getAppBarView().setSubtitle(resId);
    }

    @Override
    public void setSubtitle(final CharSequence subtitle)
    {
        if (delegate == null) {
            pendingSubtitle = subtitle;
            return;
        }
        delegate.getAppBarView().setSubtitle(subtitle);
    }

    @Override
    public void setTitleTextAppearance(final Context context, final int resId)
    {
        // The context argument is ignored; only resId is forwarded, and AppBarView stores it even
        // when no title view exists yet.
        delegate.getAppBarView().setTitleTextAppearance(resId);
    }

    @Override
    public void setSubtitleTextAppearance(final Context context, final int resId)
    {
        delegate.getAppBarView().setSubtitleTextAppearance(resId);
    }

    @Override
    public void setTitleTextColor(final int color)
    {
        delegate.getAppBarView().setTitleTextColor(color);
    }

    @Override
    public void setSubtitleTextColor(final int color)
    {
        delegate.getAppBarView().setSubtitleTextColor(color);
    }

    @Override
    public void setTitleMargin(
        final int start,
        final int top,
        final int end,
        final int bottom)
    {
        // The four values are stored even without a title container.
        delegate.getAppBarView().setTitleMargin(start, top, end, bottom);
    }

    @Override
    public void setTitleMarginStart(final int start)
    {
        // Toolbar's MarginStart naming maps onto AppBarView's StartMargin naming; the other three
        // margins follow the same pattern.
        delegate.getAppBarView().setTitleStartMargin(start);
    }

    @Override
    public void setTitleMarginTop(final int top)
    {
        delegate.getAppBarView().setTitleTopMargin(top);
    }

    @Override
    public void setTitleMarginEnd(final int end)
    {
        delegate.getAppBarView().setTitleEndMargin(end);
    }

    @Override
    public void setTitleMarginBottom(final int bottom)
    {
        delegate.getAppBarView().setTitleBottomMargin(bottom);
    }

    public AppBarView getAppBarView()
    {
        return delegate.getAppBarView();
    }

    public ViewGroup getMenuContainer()
    {
        return delegate.getAppBarView().getMenuContainer();
    }

    public ViewGroup getTitleContainer()
    {
        return delegate.getAppBarView().getTitleContainer();
    }

    public TextView getTitleView()
    {
        return delegate.getAppBarView().getTitleView();
    }

    public TextView getSubtitleView()
    {
        return delegate.getAppBarView().getSubtitleView();
    }

    public ImageView getNavigationButton()
    {
        return delegate.getAppBarView().getNavigationButton();
    }

    public List<TextView> getMenuItems()
    {
        return delegate.getAppBarView().getMenuItems();
    }

    public int getNavigationButtonTint()
    {
        // Returns 0 when no tint was ever set, the same value a cleared tint gives.
        return delegate.getAppBarView().getNavigationButtonTint();
    }

    public int getMenuItemTint()
    {
        return delegate.getAppBarView().getMenuItemTint();
    }

    @Override
    public CharSequence getTitle()
    {
        // Returns the text last stored through AppBarView.setTitle, not Toolbar's own title.
        return delegate.getAppBarView().getTitle();
    }

    @Override
    public CharSequence getSubtitle()
    {
        return delegate.getAppBarView().getSubtitle();
    }

    @Override
    public int getTitleMarginStart()
    {
        return delegate.getAppBarView().getTitleStartMargin();
    }

    @Override
    public int getTitleMarginTop()
    {
        return delegate.getAppBarView().getTitleTopMargin();
    }

    @Override
    public int getTitleMarginEnd()
    {
        return delegate.getAppBarView().getTitleEndMargin();
    }

    @Override
    public int getTitleMarginBottom()
    {
        return delegate.getAppBarView().getTitleBottomMargin();
    }

    /**
     * Runs inside the AppBarToolbar constructor, so an override in a subclass runs before that
     * subclass's own field initializers and must not depend on them.
     */
    protected ToolbarDelegate createDelegate(final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        return new ToolbarDelegate(this, attrs, defStyleAttr, defStyleRes);
    }
}
