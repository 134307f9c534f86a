package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.support.v7.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * EditText preference.
 */
public class BBEditTextPreference extends EditTextPreference {
    /**
     * Constructor.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public BBEditTextPreference(Context context, AttributeSet attrs) {
        // Only forwards to EditTextPreference; this class adds no behaviour of its own.
        super(context, attrs);
    }
}
