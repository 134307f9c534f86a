package com.garrobex.common.ui.editablewebview.input;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

/**
 * Interface to allow for Creation of a custom InputConnection.
 */

public interface InputConnectionFactory {

    /**
     * Creates an input connection based on evaluation of the current editor info configuration.
     *
     * @param inputConnection the base input connection to wrap.
     * @param outAttrs an EditorInfo object.
     * @return an InputConnection implementation.
     */
    InputConnection createInputConnection(InputConnection inputConnection, EditorInfo outAttrs);

}
