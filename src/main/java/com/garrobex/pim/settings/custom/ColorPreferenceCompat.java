/*
 * Preference whose widget area shows the persisted color as a tinted indicator, or a "none" text
 * when the stored value is 0.
 */
package com.garrobex.pim.settings.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import lib.common.settings.res.Ids;
import lib.common.settings.res.Layouts;

public class ColorPreferenceCompat extends Preference {

    /**
     * Holds the last color read from storage and is also the fallback passed to getPersistedInt.
     * Without a stored value it keeps its previous value, which starts as 0 and shows "none".
     */
    private int color;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Use custom layout that shows either a color indicator or "none" text
        setWidgetLayoutResource(Layouts.settings_color_indicator);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final View view = holder.itemView;
        final View colorIndicator = view.findViewById(Ids.settings_color_indicator);
        final View noneText = view.findViewById(Ids.settings_none_text);
        color = getPersistedInt(color);
        if (color == 0) {
            // Show "none" text
            colorIndicator.setVisibility(View.GONE);
            noneText.setVisibility(View.VISIBLE);
        } else {
            // Show color
            colorIndicator.setVisibility(View.VISIBLE);
            // A color of -1 uses DST, which leaves the indicator's background drawn unchanged. Any
            // other nonzero color replaces the background's pixels through SRC_ATOP while keeping
            // its shape.
            PorterDuff.Mode mode = (color == -1 ?
                    PorterDuff.Mode.DST : PorterDuff.Mode.SRC_ATOP);
            colorIndicator.getBackground().setColorFilter(color, mode);
            noneText.setVisibility(View.GONE);
        }
    }
}
