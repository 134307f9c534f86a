package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.util.AttributeSet;

import lib.common.settings.res.Layouts;

/**
 * BBEditTextPreference with a hyperlinkable layout.
 */
public class HyperlinkableEditTextPreference extends BBEditTextPreference {
    /**
     * Constructor.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public HyperlinkableEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the base constructor, so this layout is applied on top of whatever it set.
        setDialogLayoutResource(Layouts.settings_hyperlinkable_edittext_preference);
    }
}
