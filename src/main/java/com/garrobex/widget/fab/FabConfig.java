package com.garrobex.widget.fab;

/**
 * Settings shared by the buttons of the fan.
 */
public final class FabConfig {

    private FabConfig() {
    }

    /**
     * The two sizes of a {@link FloatingActionButton}; the attribute bbFabSize 1 selects SMALL.
     */
    public enum ButtonSize {
        SMALL,
        LARGE
    }
}
