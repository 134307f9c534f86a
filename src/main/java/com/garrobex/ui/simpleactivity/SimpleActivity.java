package com.garrobex.ui.simpleactivity;

import android.os.Bundle;

/**
 * An Activity that behaves like a Dialog.
 *
 * This class overrides the default content View of an Activity and creates a
 * framework that can look like a Dialog.
 */
public abstract class SimpleActivity extends SimpleActivityCompat {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass creates the default delegate and runs setupContent(), so fullscreen
        // applies after the content frame exists.
        super.onCreate(savedInstanceState);
        if (delegate != null) {
            delegate.applyFullscreen();
        }
    }

    /** Create the dialog-style frame and put the Fragment inside it. */
    @Override
    protected void setupContent() {
        if (delegate != null) {
            delegate.createContentFrame();
        }
        // Same id the delegate gives its frame.
        ensureFragment(R.id.simpleactivity_dialog_content);
    }
}
