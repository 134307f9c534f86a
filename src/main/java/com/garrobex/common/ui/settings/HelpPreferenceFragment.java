package com.garrobex.common.ui.settings;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.garrobex.common.ui.CommonUiResources;

/**
 * <p>Common base class for the top-level help category of several in-box applications.</p>
 */
public abstract class HelpPreferenceFragment extends CategoryDividerPreferenceFragment {

  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    // rootKey is passed through, so the fragment can show a sub-screen of the shared help XML.
    setPreferencesFromResource(CommonUiResources.PreferenceXml
      .commonui_help_preferences_fragment_general, rootKey);
  }

  @Override
  public boolean onPreferenceTreeClick(Preference preference) {
    // The base class result is ignored; consumption depends on the key alone, and unmatched keys
    // return false.
    super.onPreferenceTreeClick(preference);
    final FragmentActivity activity = getActivity();
    // Keys are compared against string resources, so the keys in the XML and these resource ids
    // must stay in step.
    if (AboutPreferenceFragment.isPreferenceKey(activity, preference,
      CommonUiResources.ResString.commonui_preferences_notices_key)) {
      // delegate the click event to the subclass
      return showNotices();
    } else if (AboutPreferenceFragment.isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_replay_tutorial_key)) {
      return replayTutorial();
    } else if (AboutPreferenceFragment.isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_reset_tooltips_key)) {
      // reset property held in default shared preferences
      PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
        .remove("learning_overlay_done").apply();
      // Removing the key rather than writing false makes every reader fall back to its own
      // default. apply() writes asynchronously, so the toast can appear before the write is
      // stored.
      Toast.makeText(getActivity(), CommonUiResources.ResString
        .commonui_preferences_help_reset_overlay_toast, 
        Toast.LENGTH_SHORT).show();
      return true;
    } else if (AboutPreferenceFragment.isPreferenceKey(activity, preference,
        CommonUiResources.ResString.commonui_preferences_help_key)) {
      // delegate the click event to the subclass
      return openHelp();
    }
    return false;
  }

  /**
   * Invoked when the user clicks the notices preference.
   *
   * @return true if the event was actually handled, false otherwise
   */
  protected abstract boolean showNotices();

  /**
   * Invoked when the user clicks the "replay tutorial" preference.
   *
   * @return true if the event was actually handled, false otherwise
   */
  protected abstract boolean replayTutorial();

  /**
   * Invoked when the user clicks the help preference.
   *
   * @return true if the event was actually handled, false otherwise
   */
  protected abstract boolean openHelp();

}
