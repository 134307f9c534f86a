/*
 * Answers the three help actions of the shared help fragment: showing notices opens
 * ReplayFeatureActivity, replaying the tutorial opens IntroductoryActivity with a "replay" flag,
 * and opening help hands the help URI string to LicensesActivity. The two launch methods do
 * nothing and return false when the fragment has no activity, as after it is detached.
 */
package com.garrobex.notes.ui.settings;

import android.app.Activity;
import android.content.Intent;

import com.garrobex.common.ui.settings.HelpPreferenceFragment;
import com.garrobex.common.ui.settings.LicensesActivity;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.IntroductoryActivity;

public class HelpPreferencesFragment
        extends HelpPreferenceFragment {
    @Override
    public boolean showNotices() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, ReplayFeatureActivity.class));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean replayTutorial() {
        final Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, IntroductoryActivity.class);
            // The boolean extra is the only difference from a normal start of
            // IntroductoryActivity.
            intent.putExtra("replay", true);
            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean openHelp() {
        // Unlike the two methods above, this passes getActivity() on without a null check and
        // returns true in every case.
        LicensesActivity.onOpenHelp(getActivity(), R.string.help_uri);
        return true;
    }
}
