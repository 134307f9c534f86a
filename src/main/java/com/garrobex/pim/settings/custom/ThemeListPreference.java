package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

import lib.common.settings.res.Strings;
import lib.common.theme.Theme;
import lib.common.theme.ThemeRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * A list preference specialist to display only the available themes within the
 * {@link ThemeRepository}.
 */
public final class ThemeListPreference extends ListPreference {

    private final List<CharSequence> themeNames;
    private final ThemeRepository themeRepository;

    public ThemeListPreference(Context context) {
        this(context, null);
    }

    public ThemeListPreference(Context context, AttributeSet attrs) {
        // Without attrs, the theme's dialog preference style supplies the defaults.
        this(context, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public ThemeListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ThemeListPreference(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        themeRepository = ThemeRepository.getInstance(context);
        // Arrays.asList gives a fixed-size list in the order getEntryValues() returns.
        final CharSequence[] entryValues = getEntryValues();
        themeNames = entryValues == null
                ? new ArrayList<CharSequence>() : Arrays.asList(entryValues);

        setTitle(Strings.settings_preference_theme_title);
        setDialogTitle(Strings.settings_preference_theme_dialog_title);

        // Must run after themeRepository and themeNames are assigned.
        populateThemes();
    }

    /**
     * Populates the human-readable theme entries and their {@code themeName}
     * values from the set of {@code installedThemes} specified by the
     * {@link #themeRepository}.
     */
    private void populateThemes() {
        final Context context = getContext();
        final Set<String> installedThemes = themeRepository.getInstalledThemes();
        // With no installed set, the entries and default value stay as set earlier.
        if (installedThemes == null) {
            return;
        }

        final List<CharSequence> entries = new ArrayList<>();
        final List<CharSequence> values = new ArrayList<>();
        // Entries follow the order of themeNames, not of the installed set; installed themes
        // missing from themeNames are left out.
        for (CharSequence themeName : themeNames) {
            // remove() makes each installed name count once, so a name repeated in themeNames
            // gives one entry.
            if (installedThemes.remove(themeName.toString())) {
                Theme theme = themeRepository.getTheme(themeName.toString());
                // A name that is installed but has no Theme is still consumed and produces no
                // entry.
                if (theme != null) {
                    values.add(themeName.toString());
                    entries.add(theme.getDisplayName(context));
                }
            }
        }

        // Use the first available theme as the default value.
        if (values.size() > 0) {
            setDefaultValue(values.get(0));
            setEntries(entries.toArray(new String[0]));
            setEntryValues(values.toArray(new String[0]));
        }
    }

    /**
     * Persists the preference value and updates the preference summary - that
     * is, it uses the selected entry as its summary. E.g. selecting the
     * "Black" theme will result in "Black" being displayed as the preference
     * summary.
     *
     * @param value The selected theme name
     */
    @Override
    public void setValue(String value) {
        super.setValue(value);
        setSummary(getEntry());
    }

    @Override
    public void onAttached() {
        // External changes may have made the currently stored theme no longer installed.
        // Reset to the current theme.
        Set<String> installedThemes = themeRepository.getInstalledThemes();
        // When the current theme is not installed, the stored value is left unchanged.
        if (installedThemes != null && installedThemes.contains(themeRepository.getCurrentThemeName())) {
            setValue(themeRepository.getCurrentThemeName());
        }
        // The value is reset before the superclass step runs.
        super.onAttached();
    }
}
