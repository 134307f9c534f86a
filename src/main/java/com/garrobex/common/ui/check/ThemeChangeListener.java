package com.garrobex.common.ui.check;

/**
 * Listener for theme changes.
 */

public interface ThemeChangeListener {
    /**
     * Called when the theme state changes.
     * @param isDark flag to indicate whether the dark flavour is active.
     */
    void onStateChanged(boolean isDark);
}
