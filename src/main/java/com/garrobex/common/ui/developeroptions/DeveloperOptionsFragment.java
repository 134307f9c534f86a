/*
 * Preference screen built in code that offers resets for two flags kept in the default shared
 * preferences, plus a restart action. onCreatePreferences makes an empty screen and fills it
 * through populatePreferences, which lists a reset entry only while its flag key exists.
 * onPreferenceTreeClick matches the clicked preference by key, removes the flag and rebuilds the
 * list, so the entry just used disappears. The restart entry finishes the activities in this
 * task's affinity.
 */
package com.garrobex.common.ui.developeroptions;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.garrobex.common.ui.CommonUiResources.ResString;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.settings.AboutPreferenceFragment;
import com.garrobex.common.ui.settings.CategoryDividerPreferenceFragment;

import java.util.Map;

public class DeveloperOptionsFragment extends CategoryDividerPreferenceFragment {
    private Context mContext;
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        mContext = getContext();
        Preconditions.checkNotNull(mContext);
        preferenceScreen = getPreferenceManager().createPreferenceScreen(mContext);
        setPreferenceScreen(preferenceScreen);

        populatePreferences();
    }

    private void populatePreferences() {

        // Clearing first lets this run again after a click without adding duplicate entries.
        preferenceScreen.removeAll();

        Preference resetFirstTime = new Preference(mContext);
        resetFirstTime.setKey(getResources().getString(ResString.commonui_preferences_reset_first_time_key));
        resetFirstTime.setTitle("Reset First Time Slides");

        Preference whatsNewReset = new Preference(mContext);
        whatsNewReset.setKey(getResources().getString(ResString.commonui_preferences_reset_whats_new_key));
        whatsNewReset.setTitle("Reset New Features Slides");

        Preference refreshApp = new Preference(mContext);
        refreshApp.setKey(getResources().getString(ResString.commonui_preferences_restart_key));
        refreshApp.setTitle("Refresh Application");

        // Only the presence of each key matters here; the stored values are never read.
        Map<String, ?> sharedPreferencesMap = PreferenceManager.getDefaultSharedPreferences(mContext).getAll();

        if (sharedPreferencesMap.keySet().contains("launch_first_time")) {
            preferenceScreen.addPreference(resetFirstTime);
        }
        if (sharedPreferencesMap.keySet().contains("new_feature_slides_seen")) {
            preferenceScreen.addPreference(whatsNewReset);
        }

        // The refresh entry is added on every pass, whatever is stored.
        preferenceScreen.addPreference(refreshApp);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // The superclass result is ignored; this method's own return value decides whether the
        // click counts as handled.
        super.onPreferenceTreeClick(preference);

        // Clicks are not handled while getActivity() returns null.
        if (getActivity() == null) {
            return false;
        }

        if (AboutPreferenceFragment.isPreferenceKey(getActivity(), preference, ResString.commonui_preferences_reset_first_time_key)) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.remove("launch_first_time");
            // apply changes the in-memory preferences at once, so the populatePreferences call
            // below no longer finds the key and leaves this entry out.
            editor.apply();

            populatePreferences();
            return true;
        } else if (AboutPreferenceFragment.isPreferenceKey(getActivity(), preference, ResString.commonui_preferences_reset_whats_new_key)) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            editor.remove("new_feature_slides_seen");
            editor.apply();

            populatePreferences();
            return true;
        } else if (AboutPreferenceFragment.isPreferenceKey(getActivity(), preference, ResString.commonui_preferences_restart_key)) {
            // finishAffinity closes this activity and those below it in the same task that share
            // its affinity.
            android.support.v4.app.ActivityCompat.finishAffinity(getActivity());
            return true;
        }
        return false;
    }
}
