/*
 * On startup, initialises session telemetry, opens a session, then sets up theming. setUpTheme
 * lets ThemeSwitchPreference choose between the app-local preferences and the editable store. It
 * registers a listener on the chosen store that reports theme changes to telemetry and, when the
 * local store was chosen, copies them into the editable store. The chosen store also backs the
 * ThemeManager, which gets light and dark flavours built from the notes styles.
 */
package com.garrobex.notes.ui;

import android.content.SharedPreferences;

import com.garrobex.common.ui.settings.ThemeSwitchPreference;
import com.garrobex.notes.R;
import com.garrobex.notes.session.SessionTracker;
import com.garrobex.preferences.EditablePreferences;
import com.garrobex.tasksnotes.ui.TasksNotesApplication;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;
import com.garrobex.theme.ThemeFlavour;
import com.garrobex.theme.ThemeManager;

public class Application extends TasksNotesApplication {

    private SharedPreferences mNotesPreferences = null;

    /**
     * Kept in a field because the platform SharedPreferences holds listeners only weakly, so a
     * local one could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mThemeListener = null;

    /**
     * Set up the Theme manager
     */
    private void setUpTheme() {
        final String themeKey = getResources().getString(R.string.commonui_preferences_theme_key);

        final SharedPreferences localPrefs =
                getSharedPreferences("com.garrobex.notes_preferences", MODE_PRIVATE);
        final EditablePreferences editablePreferences = new EditablePreferences(
                getContentResolver(), "preferences.notes",
                "com.garrobex.notes_preferences", true);

        SharedPreferences prefs = ThemeSwitchPreference.getThemedPreferences(this, themeKey, localPrefs,
                editablePreferences);
        // When the local store is returned, mNotesPreferences is set and acts as the flag that
        // turns on mirroring; otherwise it stays null.
        if (prefs == localPrefs) {
            mNotesPreferences = editablePreferences;
        }

        // Push theme changes to the editable preferences when in use and report them to telemetry.
        mThemeListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences prefs,
                            String key) {
                        if (key.equals(themeKey)) {
                            // Falls back to an empty name if the key was removed.
                            String themeName = prefs.getString(key, "");
                            if (mNotesPreferences != null) {
                                editablePreferences.edit().putString(key, themeName).apply();
                            }
                            // Reported whether or not the value was mirrored.
                            TelemetryUtils.trackThemeChanged(themeName);
                        }
                    }
                };
        prefs.registerOnSharedPreferenceChangeListener(mThemeListener);

        ThemeManager manager = new ThemeManager.ThemeManagerBuilder(this)
                .withPreferences(prefs, themeKey)
                .create();
        ThemeFlavour lightFlavour = new ThemeFlavour.ThemeFlavourBuilder(
                manager.getLightFlavour(), R.style.NotesStyle_Light)
                .setNoActionBarStyleRes(R.style.NotesStyle_Light_NoActionBar)
                .build();
        manager.registerFlavour(this, lightFlavour);
        ThemeFlavour darkFlavour = new ThemeFlavour.ThemeFlavourBuilder(
                manager.getDarkFlavour(), R.style.NotesStyle_Dark)
                .setNoActionBarStyleRes(R.style.NotesStyle_Dark_NoActionBar)
                .build();
        manager.registerFlavour(this, darkFlavour);
    }

    @Override
    protected String[] getPermissionNames() {
        // No permission names are declared through this hook.
        return new String[0];
    }

    @Override
    protected int getPermissionDescriptionRes(final String permissionName) {
        // With no permission names declared, any name reaching here is unknown and rejected.
        throw new IllegalArgumentException("Unknown permission rationale: " + permissionName);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init must run before startSession, or the start event uses SessionTracker's fallback
        // config instead of the one built from this package.
        SessionTracker.init(Application.this);
        SessionTracker.startSession();
        setUpTheme();
    }
}
