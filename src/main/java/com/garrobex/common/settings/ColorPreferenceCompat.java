/*
 * Shows a persisted color in a preference row as a tinted swatch, or shows a "none" label instead
 * when the stored value is zero.
 */
package com.garrobex.common.settings;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.common.R;

/**
 * Custom preference widget for showing a color.
 *
 * Uses Android support library V7 preference classes.
 */
@Deprecated
public class ColorPreferenceCompat extends Preference {

    private int selectedColor;

    public ColorPreferenceCompat(Context context,
            AttributeSet attrs) {
        super(context, attrs);
        // The widget layout must contain the color_indicator and none_text views that
        // onBindViewHolder looks up.
        setWidgetLayoutResource(R.layout.common_color_indicator);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        View colorView = view.findViewById(R.id.color_indicator);
        View noneText = view.findViewById(R.id.none_text);
        // Re-reads the persisted value on every bind, so external changes show up. The last value
        // seen is the fallback, and zero counts as no color.
        selectedColor = getPersistedInt(selectedColor);
        if (selectedColor == 0) {
            colorView.setVisibility(View.GONE);
            noneText.setVisibility(View.VISIBLE);
        } else {
            colorView.setVisibility(View.VISIBLE);
            // SRC_ATOP tints the indicator's background drawable with the color while keeping that
            // drawable's shape and alpha.
            colorView.getBackground().setColorFilter(selectedColor,
                    PorterDuff.Mode.SRC_ATOP);
            noneText.setVisibility(View.GONE);
        }
    }
}
