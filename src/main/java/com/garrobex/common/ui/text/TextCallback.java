package com.garrobex.common.ui.text;

import com.garrobex.common.ui.delegate.Delegate;

/**
 * Delegate that receives the complete new text each time the text changes.
 */
public interface TextCallback extends Delegate {

    /**
     * Called when the text changes.
     * @param text the new text
     */
    void onTextChanged(String text);
}
