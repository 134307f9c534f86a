/*
 * Configures the display-defaults settings screen through overridden hooks of the shared settings
 * activity: the notes title-bar drawable for the toolbar, a new DisplayDefaultsPreferencesFragment
 * as content under its tag string, and the light and dark settings styles. Each hook returns a
 * constant or a new instance and keeps no state.
 */
package com.garrobex.notes.ui.settings;

import com.garrobex.common.ui.settings.CategoryDividerPreferenceFragment;
import com.garrobex.common.ui.settings.LicensesActivity;
import com.garrobex.notes.R;

public class DisplayDefaultsPreferencesActivity
    extends LicensesActivity {

    @Override
    protected int getToolbarBackgroundRes() {
        return R.drawable.notes_titlebar_bg;
    }

    @Override
    protected CategoryDividerPreferenceFragment createContentFragment() {
        return new DisplayDefaultsPreferencesFragment();
    }

    @Override
    protected String getContentFragmentTag() {
        return "DisplayDefaultsPreferencesFragment";
    }

    @Override
    public int getPrimaryThemeResId() {
        return R.style.NotesStyle_Settings_Light;
    }

    @Override
    public int getSecondaryThemeResId() {
        return R.style.NotesStyle_Settings_Dark;
    }
}
