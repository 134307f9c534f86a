/*
 * Hosts a navigation drawer whose four slots (main content, header, body and footer) are filled by
 * fragments that a subclass supplies through hasAnchor, createFragment and getFragmentTag.
 * onCreate inflates the layout and adds the fragments in one transaction, but only on first
 * creation; after recreation, onRestoreInstanceState finds the same fragments again by their tags.
 * The toolbar and an ActionBarDrawerToggle are wired together so that drawer open, close and drag
 * events reach the activity's own hooks. The toolbar title follows the selected account and
 * survives recreation through the saved state. The activity registers with AccountSelection in
 * onCreate and unregisters in onDestroy.
 */
package com.garrobex.tasksnotes.ui.list;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.snackbar.SnackBarActivity;
import com.garrobex.pim.appbar.PIMToolbarCompat;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.accounts2.Account;
import com.garrobex.tasksnotes.ui.accounts2.AccountSelection;
import com.garrobex.widget.alertview.SnackBarView;

public abstract class AbstractDrawerActivity extends SnackBarActivity implements AccountSelection.SelectionListener
{
    /**
     * Slots a subclass can fill: addFragments places Header, Body, Footer and MainContent into
     * header_container, body_container, footer_container and main_container.
     */
    protected enum DrawerAnchor
    {
        MainContent,
        Header,
        Body,
        Footer
    }

    private PIMToolbarCompat toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private RelativeLayout drawerContainer;

    /**
     * These four are set by addFragments on first creation or by restoreFragments after
     * recreation, and stay null for any anchor that hasAnchor rejects.
     */
    private Fragment mainContentFragment;
    private Fragment headerFragment;
    private Fragment footerFragment;
    private Fragment bodyFragment;
    /**
     * When true, updateTitle clears the title and removes the app bar view. It is reset to false
     * on every onCreate and is never saved.
     */
    private boolean titleHidden;
    /**
     * Holds the display name of the last selected account, or the value restored from "keytitle".
     * A null or empty value makes updateTitle fall back to the upper-cased app name.
     */
    private CharSequence title;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasksnotesui_drawer_activity);

        this.drawerLayout = findViewById(R.id.drawer_layout);
        this.drawerContainer = findViewById(R.id.drawer_container);
        this.titleHidden = false;

        // No need to create fragments if we have any
        if (savedInstanceState == null)
        {
            // The fragment manager recreates fragments from saved state by itself, so adding them
            // again here would place a second copy in each container.
            addFragments();
        }

        // setupDrawer assigns toolbar, so it must run before anything calls updateTitle, which
        // dereferences toolbar.
        setupDrawer();
        resizeDrawerContainer();
        resolveActionBarSize();
        if (savedInstanceState != null)
        {
            // The restored title is only stored here; it reaches the toolbar the next time
            // updateTitle runs.
            title = savedInstanceState.getString("keytitle", null);
        }
        // From here on, onSelectionChanged can update the title; the listener is removed again in
        // onDestroy.
        AccountSelection.getInstance().addListener(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // A null title is not written, so after recreation getString returns its null default and
        // the app-name fallback still applies.
        if (title != null)
        {
            outState.putString("keytitle", title.toString());
        }
    }

    @Override
    protected void onDestroy()
    {
        // This undoes the addDrawerListener call made in setupDrawer.
        this.drawerLayout.removeDrawerListener(drawerToggle);
        AccountSelection.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSelectionChanged(final Account account)
    {

        // The account's display name replaces any restored title. A null account would throw here.
        title = account.displayName;

        updateTitle();
    }

    public void setTitleHidden(final boolean hidden)
    {
        this.titleHidden = hidden;
    }

    public void updateTitle()
    {
        if (!titleHidden)
        {
            CharSequence t = title;
            // Both null and "" take the fallback. For example, an app_name of "Notes" shows
            // "NOTES", upper-cased with the default locale.
            if (TextUtils.isEmpty(t))
            {
                t = getResources().getString(R.string.app_name).toUpperCase();
            }
            toolbar.setTitle(t);
            toolbar.getAppBarView().setVisibility(View.VISIBLE);
        }
        else
        {
            toolbar.setTitle(null);
            // GONE, unlike INVISIBLE, also frees the space the app bar took in the layout.
            toolbar.getAppBarView().setVisibility(View.GONE);
        }
    }

    private void resolveActionBarSize()
    {
        final TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(R.attr.actionBarSize, tv, true);
    }

    private void resizeDrawerContainer()
    {
        final Display display = getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Compute screen size
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        // Determine screen width/height that we're interested in (depends on portrait/landscape)
        final int minSize;
        // The shorter screen side is used so the drawer has the same width in portrait and
        // landscape.
        if (width < height)
        {
            minSize = width;
        }
        else
        {
            minSize = height;
        }

        // Subtract right margin size so that some width is shown
        final int rightMarginSize = getResources().getDimensionPixelSize(R.dimen.commonui_drawer_right_margin);
        // Worked example: on a 1080×1920 screen with a 168 px margin, minSize is 1080 and the
        // drawer is 912 px wide, which leaves 168 px of content showing beside it.
        final int newDrawerWidth = minSize - rightMarginSize;

        final ViewGroup.LayoutParams layoutParams = drawerContainer.getLayoutParams();
        // This writes into the container's existing LayoutParams object, which the layout inflated
        // by setContentView provides.
        layoutParams.width = newDrawerWidth;
    }

    private void setupDrawer()
    {
        // The config always carries the fixed shadow drawable and accessibility strings from
        // createDrawerConfig.
        final DrawerConfig config = createDrawerConfig();

        /* Shadow to give drawer a nice edge */
        this.drawerLayout.setDrawerShadow(config.shadowResId, Gravity.START);

        toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar only if the layout has one; the toggle below
        // is built with whatever findViewById returned.
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
        }

        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            // Enabling home-as-up is what makes room for the toggle's drawer indicator in the
            // action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Each callback calls super first, which keeps the toggle's own indicator state, and then
        // forwards the event to the activity's hooks.
        drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, config.openDescResId, config.closeDescResId)
        {

            @Override
            public void onDrawerOpened(final View drawerView)
            {
                super.onDrawerOpened(drawerView);
                AbstractDrawerActivity.this.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(final View drawerView)
            {
                super.onDrawerClosed(drawerView);
                AbstractDrawerActivity.this.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerStateChanged(final int newState)
            {
                super.onDrawerStateChanged(newState);
                AbstractDrawerActivity.this.onDrawerStateChanged(newState);
            }
        };

        // The toggle uses this listener only while its drawer indicator is disabled. In that case,
        // tapping the navigation icon always opens the start drawer rather than toggling it.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AbstractDrawerActivity.this.drawerLayout.openDrawer(Gravity.START);
            }
        });

        this.drawerLayout.addDrawerListener(drawerToggle);
        // syncState runs after the listener is attached, so the indicator matches the drawer's
        // current open or closed state, for example after a recreation with the drawer open.
        drawerToggle.syncState();
    }

    /**
     * Used to encapsulate everything we need to customize the drawer
     */
    protected static class DrawerConfig
    {
        /**
         * These are resource IDs: a drawable for the edge shadow and two strings the toggle uses
         * to describe the open and closed states.
         */
        final int shadowResId;
        final int openDescResId;
        final int closeDescResId;

        DrawerConfig(final int shadowResId, final int openDescResId, final int closeDescResId)
        {
            this.shadowResId = shadowResId;
            this.openDescResId = openDescResId;
            this.closeDescResId = closeDescResId;
        }
    }

    private void addFragments()
    {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // An empty tag only logs a warning and the fragment is still added, but restoreFragments
        // looks fragments up by these same tags after recreation.
        final String MISSING_TAG_ERROR = "Missing tag for DrawerAnchor.";

        if (hasAnchor(DrawerAnchor.Header))
        {
            headerFragment = createFragment(DrawerAnchor.Header);

            final String headerTag = getFragmentTag(DrawerAnchor.Header);
            if (headerTag.isEmpty())
            {
                Logger.warn("AbstractDrawerActivity", MISSING_TAG_ERROR + DrawerAnchor.Header);
            }

            transaction.add(R.id.header_container, headerFragment, headerTag);
        }

        if (hasAnchor(DrawerAnchor.Body))
        {
            bodyFragment = createFragment(DrawerAnchor.Body);

            final String bodyTag = getFragmentTag(DrawerAnchor.Body);
            if (bodyTag.isEmpty())
            {
                Logger.warn("AbstractDrawerActivity", MISSING_TAG_ERROR + DrawerAnchor.Body);
            }

            transaction.add(R.id.body_container, bodyFragment, bodyTag);
        }

        if (hasAnchor(DrawerAnchor.Footer))
        {
            footerFragment = createFragment(DrawerAnchor.Footer);

            final String footerTag = getFragmentTag(DrawerAnchor.Footer);
            if (footerTag.isEmpty())
            {
                Logger.warn("AbstractDrawerActivity", MISSING_TAG_ERROR + DrawerAnchor.Footer);
            }

            transaction.add(R.id.footer_container, footerFragment, footerTag);
        }

        if (hasAnchor(DrawerAnchor.MainContent))
        {
            mainContentFragment = createFragment(DrawerAnchor.MainContent);

            final String mainContentTag = getFragmentTag(DrawerAnchor.MainContent);
            if (mainContentTag.isEmpty())
            {
                Logger.warn("AbstractDrawerActivity", MISSING_TAG_ERROR + DrawerAnchor.MainContent);
            }

            // Main content uses replace, which first removes whatever fragment is already in
            // main_container, while the drawer slots use add.
            transaction.replace(R.id.main_container, mainContentFragment, mainContentTag);
        }
        else
        {
            // Missing main content is only logged; the drawer fragments are still committed.
            Logger.error("AbstractDrawerActivity", "Drawer doesn't have main content!");
        }

        transaction.commit();
        // Running the transaction at once attaches the fragments before onCreate goes on to
        // setupDrawer, instead of waiting for a later pass of the main thread.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        // The toggle needs the new configuration so its indicator follows changes such as
        // rotation.
        super.onConfigurationChanged(newConfig);

        // Pass the configuration change on to the drawer toggle.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        // Ensure that we're using retained versions of the old fragments
        super.onRestoreInstanceState(savedInstanceState);
        // This runs only on recreation, where addFragments was skipped; any anchor whose tag finds
        // no fragment leaves its field null.
        restoreFragments();
    }

    private void restoreFragments()
    {
        final FragmentManager fragmentManager = getFragmentManager();
        if (hasAnchor(DrawerAnchor.MainContent))
        {
            mainContentFragment = fragmentManager.findFragmentByTag(getFragmentTag(DrawerAnchor.MainContent));
        }

        if (hasAnchor(DrawerAnchor.Header))
        {
            headerFragment = fragmentManager.findFragmentByTag(getFragmentTag(DrawerAnchor.Header));
        }

        if (hasAnchor(DrawerAnchor.Body))
        {
            bodyFragment = fragmentManager.findFragmentByTag(getFragmentTag(DrawerAnchor.Body));
        }

        if (hasAnchor(DrawerAnchor.Footer))
        {
            footerFragment = fragmentManager.findFragmentByTag(getFragmentTag(DrawerAnchor.Footer));
        }
    }

    /**
     * Derived classes must implement these interface to ensure correct usage of DrawerLayout within this class.
     */

    /**
     * Checks that a specific DrawerAnchor has a fragment.
     *
     * @param anchor DrawerAnchor to query if there is a corresponding Fragment assigned to.
     * @return true if there is a Fragment for the specified DrawerAnchor.
     */
    protected abstract boolean hasAnchor(final DrawerAnchor anchor);

    /**
     * Creates a Fragment for the specified DrawerAnchor.
     *
     * An instance of a Fragment must be returned for every DrawerAnchor type passed in. Override {@link #hasAnchor(DrawerAnchor)} to determine which anchor types are used.
     *
     * @param anchor DrawerAnchor to create a view for.
     * @return instance of a Fragment.
     */
    protected abstract Fragment createFragment(final DrawerAnchor anchor);

    /**
     * Obtain the Fragment Tag to assign to the DrawerAnchor.
     *
     * To use separate Tags for the Fragment types, return a non-empty string in your implementation. This Tag is used to identify the fragment across Activity lifecycle events.
     *
     * @param anchor DrawerAnchor to be assigned the Tag.
     * @return string value to use as a Fragment Tag.
     */
    protected abstract String getFragmentTag(final DrawerAnchor anchor);

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toggle gets the item first and consumes it when it is the home button, so superclass
        // handling only sees other items.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    protected void onDrawerOpened(final View drawerView)
    {
        // Invalidating the options menu makes it rebuild, so menu items can differ between the
        // open and closed drawer. A subclass that overrides this without calling super loses that
        // rebuild.
        invalidateOptionsMenu();
    }

    private void onDrawerClosed(final View drawerView)
    {
        invalidateOptionsMenu();
    }

    protected void setDrawerOpen(boolean open)
    {
        if (open)
        {
            // This targets the drawer container view, while the navigation click opens by
            // Gravity.START.
            this.drawerLayout.openDrawer(this.drawerContainer);
        }
        else
        {
            this.drawerLayout.closeDrawer(this.drawerContainer);
        }
    }

    private void onDrawerStateChanged(final int newState)
    {
        // Only the dragging state reacts; idle and settling states are ignored.
        if (newState == DrawerLayout.STATE_DRAGGING)
        {
            // Start an action mode whose callback does nothing while the drawer is being dragged
            startSupportActionMode(new ActionMode.Callback()
            {
                @Override
                public boolean onCreateActionMode(final ActionMode mode, final Menu menu)
                {
                    // Returning false tells the support library to abort creating this mode.
                    return false;
                }

                @Override
                public void onDestroyActionMode(final ActionMode mode)
                {
                }

                @Override
                public boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
                {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
                {
                    return false;
                }
            });
        }
    }

    /**
     * Create the DrawerConfig instance, which determines how to layout the drawer.
     *
     * @return Initialized DrawerConfig instance
     */
    private AbstractDrawerActivity.DrawerConfig createDrawerConfig()
    {
        return new DrawerConfig(R.drawable.commonui_drawer_shadow, R.string.commonui_navigation_drawer_open, R.string.commonui_navigation_drawer_close);
    }

    @Override
    protected SnackBarView getSnackBarView()
    {
        final View v = findViewById(R.id.snackbar);
        if (v instanceof SnackBarView)
        {
            return (SnackBarView) v;
        }
        // This returns null when the layout has no snackbar view or when that view is not a
        // SnackBarView.
        return null;
    }

    public boolean isDrawerOpen()
    {
        // This reports on the drawer container, the same view that setDrawerOpen opens and closes.
        return this.drawerLayout.isDrawerOpen(drawerContainer);
    }
}
