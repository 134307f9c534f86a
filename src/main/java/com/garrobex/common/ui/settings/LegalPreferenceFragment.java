package com.garrobex.common.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;

import com.garrobex.common.ui.CommonUiResources;

/**
 * <p>Common base class of the top-level legal category displayed to the user within each in-box
 * application.</p>
 * <p>Any {@link Preference} objects the fragment display must be defined in
 * {@code res/xml/commonui_preferences_legal.xml}.</p>
 */
public class LegalPreferenceFragment extends CategoryDividerPreferenceFragment {

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // rootKey is passed through, so a sub-screen of the legal XML can be shown.
    setPreferencesFromResource(CommonUiResources.PreferenceXml.commonui_preferences_legal,
      rootKey);
  }

  @Override
  public boolean onPreferenceTreeClick(Preference preference) {
    // The base class result is ignored; consumption depends only on the key match.
    super.onPreferenceTreeClick(preference);
    boolean consumed = false;
    final FragmentActivity activity = getActivity();
    // A detached fragment consumes no click and starts nothing.
    if (activity != null) {
      if (AboutPreferenceFragment.isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_OSL_key)) {
        LicensesActivity.openOpenSourceLicenses(activity);
        consumed = true;
      } else if (AboutPreferenceFragment.isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_TOU_key)) {
        LicensesActivity.openTermsOfUse(activity);
        consumed = true;
      }
    }
    return consumed;
  }

}
