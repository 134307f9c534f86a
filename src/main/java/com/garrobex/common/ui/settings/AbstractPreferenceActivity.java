package com.garrobex.common.ui.settings;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;

import com.garrobex.common.ui.CommonUiResources;

/**
 * Activity that shows the polished preference view with a toolbar and embedded fragment
 *
 * Derived classes must implement the following : createContentFragment, getToolbarBackgroundRes and getContentFragmentTag
 */
public abstract class AbstractPreferenceActivity extends AppCompatActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(CommonUiResources.ResLayout.commonui_abstract_preference_activity);

        // initialize toolbar
        final Toolbar toolbar = findViewById(CommonUiResources.ResId.abstract_preference_activity_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            // tint the toolbar background with the theme's ribbon or background tint colour, if one is set
            TypedValue typedValue = new TypedValue();
            // A value of 0 means no tint. The ribbon tint wins over the action bar tint, and a
            // colour that resolves to exactly 0 is treated as unset.
            int color = 0;
            if (getTheme().resolveAttribute(CommonUiResources.AttrRes.appbar_ribbonTintColor,
                    typedValue, true)) {
                color = typedValue.data;
            } else if (getTheme().resolveAttribute(CommonUiResources.AttrRes.actionbar_backgroundTint,
                    typedValue, true)) {
                color = typedValue.data;
            }
            if (color != 0) {
                // getToolbarBackgroundRes must name a drawable that exists here, because it is
                // loaded directly.
                final Drawable backgroundTintableDrawable = getDrawable(getToolbarBackgroundRes());
                // Mutating first keeps the colour filter from reaching other users of the same
                // drawable's shared state.
                backgroundTintableDrawable.mutate();
                // MULTIPLY darkens the drawable by the tint, so white areas take exactly the tint
                // colour.
                backgroundTintableDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
                toolbar.setBackground(backgroundTintableDrawable);
            } else {
                // no tint colour set, use the background as it is
                toolbar.setBackgroundResource(getToolbarBackgroundRes());
            }
        }

        // show home arrow if applicable
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // create header or content fragment if needed
        final String contentFragmentTag = getContentFragmentTag();
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final CategoryDividerPreferenceFragment currentFragment = (CategoryDividerPreferenceFragment) fragmentManager.findFragmentByTag(contentFragmentTag);
        // After recreation the fragment manager restores the fragment under this tag, so a new one
        // is created only when none is found.
        if (currentFragment == null) {
            final CategoryDividerPreferenceFragment contentFragment = createContentFragment();
            fragmentManager.beginTransaction().replace(CommonUiResources.ResId.abstract_preference_activity_content, contentFragment, contentFragmentTag)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow acts as Back, and the event counts as handled.
                onBackPressed();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Gets the resource ID of the drawable to use for the toolbar's background.
     *
     * @return resource ID of drawable to use for the toolbar's background.
     */
    protected abstract int getToolbarBackgroundRes();

    /**
     * Return a new instance of the fragment that should be initially displayed in the activity as the content.
     *
     * @return a new instance of the content fragment
     */
    protected abstract CategoryDividerPreferenceFragment createContentFragment();

    /**
     * Returns the unique identifier for the fragment that will be used as the content.
     *
     * @return the tag for the content fragment.
     */
    protected abstract String getContentFragmentTag();
}
