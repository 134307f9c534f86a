package com.garrobex.ui.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

// Creates an AppBarView and adds it to a toolbar that implements ToolbarContract.
public class ToolbarDelegate
{
    protected ViewGroup toolbarParent;
    protected ToolbarContract toolbarContract;
    protected AppBarView appBarView;

    public ToolbarDelegate(final ViewGroup toolbar, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        // The toolbar must implement ToolbarContract, whose createLayoutParams is needed to add
        // the AppBarView.
        if (!(toolbar instanceof ToolbarContract)) {
            throw new IllegalArgumentException("ctor(): toolbarParent must implement Contract");
        }
        this.toolbarParent = toolbar;
        this.toolbarContract = (ToolbarContract) this.toolbarParent;
        // This fires before appBarView exists, with a null old parent.
        onToolbarParentChanged(null, this.toolbarParent);

        // Now that we know we're part of a Toolbar implementation, we can create our AppBarView
        appBarView = createAppBarView(toolbar.getContext(), attrs, defStyleAttr, defStyleRes);
        // The AppBarView is built from the toolbar's attrs and so can carry the same android:id. A
        // generated id keeps the two ids distinct.
        final int appBarId = appBarView.getId();
        if (appBarId != View.NO_ID) {
            final int toolbarId = toolbar.getId();
            if (appBarId == toolbarId) {
                // Give the AppBarView its own id so it doesn't share the toolbar's.
                appBarView.setId(View.generateViewId());
            }
        }
        replaceAppBarView(null, appBarView);
    }

    public void setAppBarView(final AppBarView appBarView)
    {
        // Save the current AppBarView, then assign the new one.
        final AppBarView oldAppBarView = this.appBarView;
        // The field is updated before the views are swapped.
        this.appBarView = appBarView;
        replaceAppBarView(oldAppBarView, appBarView);
    }

    public AppBarView getAppBarView()
    {
        return appBarView;
    }

    protected AppBarView createAppBarView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
    {
        return new AppBarView(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void setToolbarParent(final ViewGroup toolbarParent)
    {
        if (!(toolbarParent instanceof ToolbarContract)) {
            throw new IllegalArgumentException("setToolbarParent(): toolbar must implement Contract");
        }
        final ViewGroup oldParent = this.toolbarParent;
        final boolean moveAppBar = appBarView != null && oldParent != toolbarParent;
        if (moveAppBar && oldParent != null) {
            oldParent.removeView(appBarView);
        }
        this.toolbarParent = toolbarParent;
        this.toolbarContract = (ToolbarContract) this.toolbarParent;
        if (moveAppBar) {
            replaceAppBarView(null, appBarView);
        }
        onToolbarParentChanged(oldParent, this.toolbarParent);
    }

    protected void replaceAppBarView(final AppBarView oldAppBarView, final AppBarView newAppBarView)
    {
        // The old AppBarView leaves the toolbar before the new one is added. The new one must not
        // already have a parent.
        if (oldAppBarView != null) {
            toolbarParent.removeView(oldAppBarView);
        }
        // Add the AppBarView to the toolbar with the toolbar's layout params.
        toolbarParent.addView(newAppBarView, toolbarContract.createLayoutParams());
    }

    public interface ToolbarContract
    {
        /**
         * Creates the LayoutParams used to add the AppBarView to this toolbar.
         *
         * @return a LayoutParams that corresponds to the Toolbar it can be added to.
         */
        ViewGroup.LayoutParams createLayoutParams();
    }

    protected void onToolbarParentChanged(final ViewGroup oldParent, final ViewGroup newParent)
    {

    }

    // Projects wanting to offer styleable style constants should override this method.
    protected void applyStyleAttributes(final Context context, final AttributeSet attrs, final int defStyleRes)
    {

    }
}
