/*
 * Shows the legal information screen: it supplies a light and a dark settings theme, a
 * LegalPreferenceFragment as content under a fixed tag, and a toolbar background chosen by the
 * launching intent.
 */
package com.garrobex.common.ui.settings;

import com.garrobex.common.ui.CommonUiResources;

/**
 * Activity to display legal information associated with the app
 */
public class LegalPreferencesActivity extends LicensesActivity {

    @Override
    public int getPrimaryThemeResId() {
        return CommonUiResources.ResStyle.commonui_Settings_Light;
    }

    @Override
    public int getSecondaryThemeResId() {
        return CommonUiResources.ResStyle.commonui_Settings_Dark;
    }

    @Override
    protected CategoryDividerPreferenceFragment createContentFragment() {
        return new LegalPreferenceFragment();
    }

    @Override
    protected int getToolbarBackgroundRes() {
        // The drawable comes from the intent's "bg_res_id" extra, and 0 is returned when that
        // extra is absent.
        return getIntent().getIntExtra("bg_res_id", 0);
    }

    @Override
    protected String getContentFragmentTag() {
        return "LegalPreferencesFragment";
    }
}
