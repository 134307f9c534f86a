package com.garrobex.common.ui.richtextformattoolbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colour swatches. Tapping a swatch reports its colour to the listener; the swatch of the
 * selected colour is shown fully opaque and the others dimmed.
 */
public class ColorPalette extends LinearLayout implements View.OnClickListener {

    /**
     * Notified when a colour is tapped in the palette.
     */
    public interface OnColorPickerListener {
        void onColorPicked(int colour);
    }

    private static final int[] COLOURS = new int[] {
            Color.BLACK, Color.DKGRAY, Color.RED, Color.rgb(255, 140, 0),
            Color.rgb(0, 150, 0), Color.BLUE, Color.rgb(128, 0, 128)
    };

    private OnColorPickerListener listener;

    public ColorPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        final int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int colour : COLOURS) {
            View swatch = new View(context);
            swatch.setBackgroundColor(colour);
            swatch.setTag(colour);
            swatch.setOnClickListener(this);
            LayoutParams params = new LayoutParams(0, size, 1);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            addView(swatch, params);
        }
    }

    public void setOnColorPickerListener(OnColorPickerListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the swatch of the given colour; alpha is ignored in the comparison.
     */
    public void setSelectedColor(int colour) {
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            boolean selected = ((Integer) swatch.getTag() & 0xFFFFFF) == (colour & 0xFFFFFF);
            swatch.setSelected(selected);
            swatch.setAlpha(selected ? 1f : 0.5f);
        }
    }

    @Override
    public void onClick(View swatch) {
        if (listener != null) {
            listener.onColorPicked((Integer) swatch.getTag());
        }
    }
}
