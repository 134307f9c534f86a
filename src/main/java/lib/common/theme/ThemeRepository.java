package lib.common.theme;

import android.content.Context;

import com.garrobex.theme.ThemeManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lib.common.settings.res.Strings;

/**
 * The themes installed in the app: the light and the dark flavour of the {@link ThemeManager},
 * keyed by flavour.
 */
public final class ThemeRepository {

    private static ThemeRepository instance;

    private final Context context;

    private ThemeRepository(final Context context) {
        this.context = context;
    }

    /**
     * @param context any context of the app
     * @return the app-wide repository
     */
    public static synchronized ThemeRepository getInstance(final Context context) {
        if (instance == null) {
            instance = new ThemeRepository(context.getApplicationContext());
        }
        return instance;
    }

    private Map<String, Theme> getThemes() {
        final ThemeManager themeManager = ThemeManager.getInstance(context);
        final Map<String, Theme> themes = new LinkedHashMap<>();
        themes.put(themeManager.getLightFlavour(), new Theme(Strings.settings_theme_light_name));
        themes.put(themeManager.getDarkFlavour(), new Theme(Strings.settings_theme_dark_name));
        return themes;
    }

    /**
     * @return a new, changeable set of the installed theme names
     */
    public Set<String> getInstalledThemes() {
        return new LinkedHashSet<>(getThemes().keySet());
    }

    /**
     * @param themeName flavour key of the theme
     * @return the theme, or null if none is installed under that name
     */
    public Theme getTheme(final String themeName) {
        return getThemes().get(themeName);
    }

    /**
     * @return the flavour key of the theme in use
     */
    public String getCurrentThemeName() {
        return ThemeManager.getInstance(context).getCurrentFlavour();
    }
}
