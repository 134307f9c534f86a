package com.garrobex.common.ui.richtextformattoolbar;

/**
 * Receives the format actions of a {@link FormatToolbar}. Each flag is the button's state after
 * the press.
 */
public interface FormatActionListener {

    void onBoldChanged(boolean bold);

    void onItalicChanged(boolean italic);

    void onUnderlineChanged(boolean underline);

    void onUnorderedListChanged(boolean unorderedList);

    void onOrderedListChanged(boolean orderedList);

    void onCheckboxListChanged(boolean checkboxList);

    void onFontSizeChanged(FormatToolbar.FontSize fontSize);

    void onTextColorChanged(int color);
}
