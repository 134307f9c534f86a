/*
 * Gathers the string ids of the settings widgets under their R.string names.
 */
package lib.common.settings.res;

import com.garrobex.notes.R;

/**
 * Strings of the settings widgets: aliases of R.string.
 */
public final class Strings {

    private Strings() {
    }

    public static final int settings_none_text = R.string.settings_none_text;
    public static final int settings_preference_theme_title = R.string.settings_preference_theme_title;
    public static final int settings_preference_theme_dialog_title = R.string.settings_preference_theme_dialog_title;
    /**
     * ThemeRepository uses this name and the dark one below as the display names of its two
     * themes.
     */
    public static final int settings_theme_light_name = R.string.settings_theme_light_name;
    public static final int settings_theme_dark_name = R.string.settings_theme_dark_name;
}
