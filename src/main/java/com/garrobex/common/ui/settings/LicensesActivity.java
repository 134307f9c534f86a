package com.garrobex.common.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.widget.Toast;

import com.garrobex.common.settings.OpenSourceLicensesActivity;
import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.common.util.Logger;
import com.garrobex.theme.ThemeFlavour;
import com.garrobex.theme.ThemeManager;

/**
 * <p>Base preference activity which registers its theme flavours and opens the legal and help
 * links.</p>
 *
 */
public abstract class LicensesActivity extends AbstractPreferenceActivity {

  public LicensesActivity() {
    // This runs in the constructor, so the getPrimaryThemeResId and getSecondaryThemeResId
    // overrides run before the subclass's own field initialisers and must not depend on instance
    // fields.
    ThemeManager themeManager = ThemeManager.getInstance(this);
    int primaryTheme = getPrimaryThemeResId();
    // Zero or negative means no flavour. The defaults return 0, so nothing is registered unless a
    // subclass overrides.
    if (primaryTheme > 0) {
      themeManager.registerFlavour(this, new ThemeFlavour.ThemeFlavourBuilder(
        themeManager.getLightFlavour(), primaryTheme).build());
    }
    // The secondary theme is paired with the dark flavour, the primary with the light one.
    int secondaryTheme = getSecondaryThemeResId();
    if (secondaryTheme > 0) {
      themeManager.registerFlavour(this, new ThemeFlavour.ThemeFlavourBuilder(
        themeManager.getDarkFlavour(), secondaryTheme).build());
    }
  }

  /**
   * <p>Open OpenSourceLicensesActivity.</p>
   */
  public static void openOpenSourceLicenses(final Context context) {
    // A missing activity is only logged; the caller gets no signal.
    try {
      // Launch the open source licenses activity
      Intent intent = new Intent(context, OpenSourceLicensesActivity.class);
      context.startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      Logger.error("CommonPreferencesActivity", ex,
        "Unable to find open source licenses activity.");
    }
  }

  /**
   * Opens the URL held in the given string resource in a custom tab.
   *
   * @param context context used to resolve the URL and launch the tab.
   * @param urlResId the resource id of the url.
   */
  private static void openUrl(final Context context, final int urlResId) {
    try {
      CustomTabsIntent.Builder tabsBuilderCompat = new CustomTabsIntent.Builder();
      tabsBuilderCompat.setToolbarColor(ThemeColors.getBackgroundColourPrimary(context));
      CustomTabsIntent customTabsIntent = tabsBuilderCompat.build();
      // The URL comes from a string resource and is parsed without validation.
      customTabsIntent.launchUrl(context, Uri.parse(context.getString(urlResId)));
    } catch (ActivityNotFoundException ex) {
      // When no app can open the link, a long toast is shown instead of letting the exception
      // escape.
      Toast.makeText(context, CommonUiResources.ResString.commonui_install_browser, 
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Invoked from the click handler when the user presses the terms of use button.
   * @param context to use.
   */
  public static void openTermsOfUse(final Context context) {
    Preconditions.checkNotNull(context);
    // Opens the terms of use URL.
    openUrl(context, CommonUiResources.ResString.commonui_tou_url);
  }

  /**
   * @param context context used to open the URL
   * @param urlResId the resource id of the url to open.
   */
  public static void onOpenHelp(final Context context, final int urlResId) {
    Preconditions.checkNotNull(context);
    openUrl(context, urlResId);
  }

  /**
   * Return a positive theme resource id to register it against the light flavour.
   */
  protected int getPrimaryThemeResId() {
    return 0;
  }

  protected int getSecondaryThemeResId() {
    return 0;
  }
}
