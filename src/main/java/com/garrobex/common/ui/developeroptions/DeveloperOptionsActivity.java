/*
 * Activity that reuses the LicensesActivity setup to host a DeveloperOptionsFragment under a fixed
 * tag.
 */
package com.garrobex.common.ui.developeroptions;

import com.garrobex.common.ui.settings.CategoryDividerPreferenceFragment;
import com.garrobex.common.ui.settings.LicensesActivity;

public class DeveloperOptionsActivity extends LicensesActivity {
    @Override
    protected CategoryDividerPreferenceFragment createContentFragment() {
        return new DeveloperOptionsFragment();
    }

    @Override
    protected int getToolbarBackgroundRes() {
        // Falls back to 0 when the launching intent carries no "bg_res_id" extra.
        return getIntent().getIntExtra("bg_res_id", 0);
    }

    @Override
    protected String getContentFragmentTag() {
        return "AbstractPreferenceFragment";
    }
}
