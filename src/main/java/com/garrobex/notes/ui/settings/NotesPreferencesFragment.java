/*
 * Builds the main settings screen on top of the shared about-screen fragment: it loads the notes
 * preference XML, sets the title-bar background and supplies the app name shown with the version.
 * A click on the help preference opens HelpPreferencesActivity; every other click goes to the base
 * class.
 */
package com.garrobex.notes.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;

import com.garrobex.common.ui.settings.AboutPreferenceFragment;
import com.garrobex.notes.R;
import com.garrobex.pim.slideshow.upgrade.UpgradeSlideActivity;

public class NotesPreferencesFragment
    extends AboutPreferenceFragment {

    @Override
    protected String getAppName(Context context) {
        // Joins the app name and version with a single space, e.g. name "Notes" and version
        // "2.1902.0" give "Notes 2.1902.0".
        return new StringBuilder(context.getString(R.string.app_name))
            .append(' ')
            .append(UpgradeSlideActivity.getVersionName(context))
            .toString();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState,
                                    String rootKey) {
        // Loading the XML and background first means the base implementation runs against an
        // already populated screen.
        setPreferencesFromResource(R.xml.notes_preferences_fragment, rootKey);
        setBackgroundResId(R.drawable.notes_titlebar_bg);
        super.onCreatePreferences(savedInstanceState, rootKey);
    }

    /* (non-Javadoc)
     * @see android.support.v7.preference.PreferenceFragmentCompat#onPreferenceTreeClick(android.support.v7.preference.Preference)
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final Activity activity = getActivity();
        // The activity check comes first because both the key comparison and the launch need it;
        // without an activity the click falls through to the base.
        if ((activity != null) &&
            isPreferenceKey(activity, preference, R.string.commonui_preferences_help_key)) {
            activity.startActivity(new Intent(activity, HelpPreferencesActivity.class));
            return true;
        }

        return super.onPreferenceTreeClick(preference);
    }
}
