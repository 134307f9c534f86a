package com.garrobex.common.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.check.DeviceUtils;
import com.garrobex.common.util.AppStoreHelper;

/**
 * <p>Common base class for the top-level about category of several in-box
 * applications.</p>
 */
public abstract class AboutPreferenceFragment extends CategoryDividerPreferenceFragment {

  /** Background resource id, which is passed to the LegalPreferencesActivity. */
  private int backgroundResId;

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // Uses addPreferencesFromResource, so rootKey is ignored and the whole app-info XML is shown.
    addPreferencesFromResource(CommonUiResources.PreferenceXml
      .commonui_preferences_app_info);
    PreferenceScreen prefScreen = getPreferenceScreen();
    // The version and rate preferences must exist in the app-info XML, because the findPreference
    // results are used without a null check.
    Preference preferenceVersion = prefScreen.findPreference(
      getResources().getString(CommonUiResources.ResString
        .commonui_preferences_version_key));
    preferenceVersion.setSummary(buildVersionSummary(getActivity(),
      getAppName(getActivity())));
    // The rate preference is hidden whenever DeviceUtils.needsPermissionFlow() returns true.
    if (DeviceUtils.needsPermissionFlow()) {
      Preference preferenceRate = prefScreen.findPreference(
        getResources().getString(CommonUiResources.ResString
        .commonui_preferences_rate_app_key));
      preferenceRate.setVisible(false);
    }
  }

  /**
   * Returns the application name. This must be overridden by the subclass to provide a way to
   * add the application version.
   * @param context The context for this application.
   * @return the application name.
   */
  protected abstract String getAppName(Context context);

  private String buildVersionSummary(final Context context, final String appName) {
    try {
      PackageManager pm = context.getPackageManager();
      // The version comes from the com.garrobex.infrastructure package, not the calling app.
      // Example: app name "Notes", label "Services" and versionName "2.1" give "Notes\nServices
      // 2.1".
      PackageInfo packageInfo = pm.getPackageInfo("com.garrobex.infrastructure", 0);
      ApplicationInfo ai = pm.getApplicationInfo("com.garrobex.infrastructure", 0);

      final StringBuilder builder = new StringBuilder(appName);
      return builder.append('\n').append(pm.getApplicationLabel(ai)).append(' ')
        .append(packageInfo.versionName).toString();
    } catch (PackageManager.NameNotFoundException e) {
      // If that package is not installed, the summary is empty, with the app name dropped too.
      Log.e("CommonPreferencesFragment", "Problem getting BBCI PackageInfo");
      return "";
    }
  }

  /**
   * Set the background resource id that is passed to the LegalPreferencesActivity.
   * @param rid The resource id for the background.
   */
  protected void setBackgroundResId(final int rid) {
    // Read only when the legal preference is clicked, so set it before then; the default is 0.
    backgroundResId = rid;
  }

  @Override
  public boolean onPreferenceTreeClick(Preference preference) {
    super.onPreferenceTreeClick(preference);
    final Activity activity = getActivity();
    boolean consumed = false;
    // Without an activity, no click is consumed.
    if (activity != null) {
      if (isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_rate_app_key)) {
        AppStoreHelper.rateApp(activity);
        consumed = true;
      } else if (isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_legal_key)) {
        Intent intent = new Intent(activity, LegalPreferencesActivity.class);
        // The legal activity receives the background under the "bg_res_id" extra.
        intent.putExtra("bg_res_id", backgroundResId);
        activity.startActivity(intent);
        consumed = true;
      } else if (isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_version_key)) {
        // the version preference only displays information and is not consumed
      }
    }
    return consumed;
  }

  /**
   * Returns true if the key matches the specified key.
   * @param context The context for this application.
   * @param preference The preference that was clicked.
   * @param subkeyResId The resource id for the key in question.
   * @return true if the key matches the specified key, otherwise false.
   */
  public static boolean isPreferenceKey(final Context context, final Preference preference,
                                        final int subkeyResId) {
    // A preference without a key never matches, because the resource string is never null.
    return TextUtils.equals(
      preference.getKey(),
      context.getResources().getString(subkeyResId));
  }
}
