/*
 * Enumerates the predefined alert looks plus CUSTOM, pairing each with a styleable attribute index
 * and a style resource. AlertLayout indexes its array of default appearance styles by a constant's
 * ordinal, so the order of constants here must match that array.
 */
package com.garrobex.widget.alertview;

/**
 * Represents the possible appearances of an alert.
 * <p>
 * Each predefined appearance except for {@link #CUSTOM} can be configured with a respective
 * theme attribute.
 * </p>
 */
public enum AlertAppearance {

    DEFAULT(
            R.styleable.AlertView_defaultAppearance,
            R.style.AlertView_AlertAppearance_Default),

    DEFAULT_CENTERED(
            R.styleable.AlertView_defaultAppearanceCentered,
            R.style.AlertView_AlertAppearance_Default_Centered),

    COACH_MARK(
            R.styleable.AlertView_coachmarkAppearance,
            R.style.AlertView_AlertAppearance_Coachmark),

    HIGH_PRIORITY(
            R.styleable.AlertView_highPrioAppearance,
            R.style.AlertView_AlertAppearance_HighPriority),

    CONFIRMATION(
            R.styleable.AlertView_confirmAppearance,
            R.style.AlertView_AlertAppearance_Confirmation),

    IFTTT(
            R.styleable.AlertView_iftttAppearance,
            R.style.AlertView_AlertAppearance_IFTTT),

    SNACKBAR(
            R.styleable.SnackBarView_snackBarAppearance,
            R.style.AlertView_AlertAppearance_SnackBar),

    ATTENTION(
            R.styleable.AlertView_attentionAppearance,
            R.style.AlertView_AlertAppearance_Attention),

    /**
     * CUSTOM carries -1 for both values; AlertLayout never looks up defaults for it and takes
     * colours or a style straight from the alert's spec instead.
     */
    CUSTOM(-1, -1);

    /**
     * Index into the AlertView styleable array, or SnackBarView's for SNACKBAR.
     */
    private final int appearanceRes;

    private final int styleRes;

    AlertAppearance(int appearanceRes, int styleRes) {
        this.appearanceRes = appearanceRes;
        this.styleRes = styleRes;
    }

    int getAppearance() {
        return appearanceRes;
    }

    int getStyle() {
        return styleRes;
    }

}
