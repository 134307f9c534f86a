package com.garrobex.common.ui.settings;

import android.content.Context;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.util.AttributeSet;

import com.garrobex.theme.ThemeManager;

/**
 * Support library compatible switch to toggle the theme between the light and the dark flavour.
 */
public final class ThemeSwitchPreferenceCompat extends SwitchPreferenceCompat {

    public ThemeSwitchPreferenceCompat(final Context context) {
        super(context);
    }

    public ThemeSwitchPreferenceCompat(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Persists the selected flavour for the given theme.
     *
     * @param toPersist true if the dark theme is wanted, false if the light theme is wanted
     * @return true because this switch will persist the value
     */
    @Override
    protected boolean persistBoolean(final boolean toPersist) {
        if (!shouldPersist()) {
            return false;
        }
        // The value is stored as a flavour string and is written even when it is unchanged.
        final String flavour = toPersist ? ThemeManager.getInstance(getContext()).getDarkFlavour()
                : ThemeManager.getInstance(getContext()).getLightFlavour();
        getSharedPreferences().edit().putString(getKey(), flavour).apply();
        return true;
    }

    @Override
    protected boolean getPersistedBoolean(final boolean defaultValue) {
        // defaultValue picks which flavour a missing key falls back to: true means dark.
        final String defautFlavour = defaultValue ? ThemeManager.getInstance(getContext()).getDarkFlavour()
                : ThemeManager.getInstance(getContext()).getLightFlavour();
        final String flavour = getSharedPreferences().getString(getKey(), defautFlavour);
        // Any stored string other than the dark flavour reads as false.
        return flavour.equals(ThemeManager.getInstance(getContext()).getDarkFlavour());
    }

}
