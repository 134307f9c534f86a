package com.garrobex.widget.callout;

/**
 * Listener for the exit / destruction of the tutorial overlay. Parent can optionally
 * listen for this event if it wishes to toggle visibility of menu elements, etc.
 */
public interface OverlayDismissListener {
    enum DismissReason {
        DISMISS_BUTTON, // User hit the dismiss button in a hint.
        HIGHLIGHT_INTERACTION, // User tapped on a highlighted view.
        PROGRAMMATIC // Overlay was explicitly dismissed in code.
    }

    /**
     * Receives the cause of the dismissal; OverlayView calls every registered listener in the
     * order added.
     */
    void onDismiss(DismissReason reason);
}
