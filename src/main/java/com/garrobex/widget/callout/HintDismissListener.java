package com.garrobex.widget.callout;

/**
 * Dismiss listener for Hint class.
 */
public interface HintDismissListener {
    /**
     * Called once for each registered listener every time dismiss runs.
     */
    void onHintDismissed();
}
