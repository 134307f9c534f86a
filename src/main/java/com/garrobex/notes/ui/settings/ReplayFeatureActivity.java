/*
 * Hosts the replay screen built by ReplayFeatureFragment, giving the shared preference activity
 * the notes toolbar background, a new content fragment and its tag; it sets no theme overrides.
 */
package com.garrobex.notes.ui.settings;

import com.garrobex.common.ui.settings.AbstractPreferenceActivity;
import com.garrobex.common.ui.settings.CategoryDividerPreferenceFragment;
import com.garrobex.notes.R;

public class ReplayFeatureActivity
    extends AbstractPreferenceActivity {

    @Override
    protected int getToolbarBackgroundRes() {
        return R.drawable.notes_titlebar_bg;
    }

    @Override
    protected CategoryDividerPreferenceFragment createContentFragment() {
        return new ReplayFeatureFragment();
    }

    @Override
    protected String getContentFragmentTag() {
        return "ReplayFeatureFragment";
    }
}
