package com.garrobex.widget.callout;

/**
 * Contains resource ids such as colors etc from the executing app that can be used at runtime.
 */
public final class ResourceIds {
  /**
   * Ids of the various dimensions.
   */
  public static final class Dimens {
    /**
     * Size of the border around the callouts
     */
    public static final int callout_border_thickness = R.dimen.callout_border_thickness;

    /**
     * Size of the padding used on the bottom of the callouts.
     */
    public static final int callout_bottom_padding = R.dimen.callout_bottom_padding;

    /**
     * Size of the padding used on the left of the callouts.
     */
    public static final int callout_left_padding = R.dimen.callout_left_padding;

    /**
     * Size of the padding used on the right of the callouts.
     */
    public static final int callout_right_padding = R.dimen.callout_right_padding;

    /**
     * Size of the padding used on the top of the callouts.
     */
    public static final int callout_top_padding = R.dimen.callout_top_padding;

    /**
     * Bottom margin used for the dismiss button in the overlay.
     */
    public static final int overlay_button_bottom_margin = R.dimen.uihints_overlay_button_bottom_margin;

    /**
     * Right margin used for the dismiss button in the overlay.
     */
    public static final int overlay_button_right_margin = R.dimen.uihints_overlay_button_right_margin;
  }

  /**
   * Ids of the various colors.
   */
  public static final class Colors {
    /**
     * Base dark color.
     */
    public static final int base_dark = R.color.base_dark;

    /**
     * Translucent base dark color.
     */
    public static final int base_dark_translucent = R.color.base_dark_translucent;

    /**
     * Primary bright font color.
     */
    public static final int font_bright_primary = R.color.font_bright_primary;

    /**
     * Primary dark font color.
     */
    public static final int font_dark_primary = R.color.font_dark_primary;

    /**
     * Minion yellow color.
     */
    public static final int minion_yellow_900 = R.color.minion_yellow_900;

    /**
     * Modest black color.
     */
    public static final int modest_black_200 = R.color.modest_black_200;

    /**
     * Saffron orange color.
     */
    public static final int saffron_orange_600 = R.color.saffron_orange_600;

    /**
     * Secondary bright font color.
     */
    public static final int font_bright_secondary = R.color.font_bright_secondary;

    /**
     * Tertiary bright font color.
     */
    public static final int font_bright_tertiary = R.color.font_bright_tertiary;

    /**
     * Secondary dark font color.
     */
    public static final int font_dark_secondary = R.color.font_dark_secondary;

    /**
     * Tertiary dark font color.
     */
    public static final int font_dark_tertiary = R.color.font_dark_tertiary;

    /**
     * Hyper red color.
     */
    public static final int hyper_red = R.color.hyper_red;

    /**
     * Primary green color.
     */
    public static final int primary_green = R.color.primary_green;

    /**
     * Sky blue accent color.
     */
    public static final int sky_blue = R.color.sky_blue;

    /**
     * Sulphur yellow accent color.
     */
    public static final int sulphur_yellow = R.color.sulphur_yellow;
  }

  /**
   * Ids of the various drawables.
   */
  public static final class Drawables {
    /**
     * Background for hint text views.
     */
    public static final int hint_text_view_background = R.drawable.hint_text_view_background;

    /**
     * Image resource for back arrow
     */
    public static final int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;
  }
}
