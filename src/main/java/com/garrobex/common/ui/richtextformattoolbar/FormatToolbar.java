package com.garrobex.common.ui.richtextformattoolbar;

/**
 * A toolbar of rich text format buttons. The attached {@link FormatActionListener} receives the
 * format actions, and the toolbar states mirror the formatting at the text cursor.
 */
public interface FormatToolbar {

    /**
     * Font size steps offered by the font resizer. The resizer items are tagged with these names.
     */
    enum FontSize {
        Smaller, Normal, Larger
    }

    /**
     * Notified when the toolbar is shown or hidden.
     */
    interface VisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * A null listener detaches the current one.
     */
    void setFormatActionListener(FormatActionListener formatActionListener);

    void setToolbarStates(RTFToolbarStateModel model);

    /**
     * @return the bit mask of the visible buttons
     */
    int getToolbarVisibleState();

    /**
     * @return a copy of the current states
     */
    RTFToolbarStateModel getCurrentStates();
}
