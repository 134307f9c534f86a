package com.garrobex.common.ui.richtextformattoolbar;

/**
 * Maps the text colour of the document to the colours of the format toolbar.
 */
public interface ColorAdapter {

    /**
     * @return the colour shown on the colour button and marked in the palette for the text colour
     */
    int getSelectedColor(int textColor);

    /**
     * @return the colour given to the format listener for a colour picked from the palette
     */
    int getPickedColor(int textColor);
}
