package com.garrobex.pim.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.garrobex.ui.appbar.AppBarToolbarCompat;
import com.garrobex.ui.appbar.ToolbarDelegate;

/**
 * Same tint locking as PIMToolbar, built on AppBarToolbarCompat, whose delegate hook takes no default
 * style resource.
 */
public class PIMToolbarCompat extends AppBarToolbarCompat {
    private int tintColor;

    @Override
    protected ToolbarDelegate createDelegate(AttributeSet attrs, int defStyleAttr) {
        return createContainer(attrs, defStyleAttr);
    }

    public PIMToolbarCompat(Context context) {
        super(context);
    }
    public PIMToolbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PIMToolbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected AppBarContainer createContainer(AttributeSet attrs, int defStyleAttr) {
        // The delegate hook supplies no style resource, so 0 is passed as defStyleRes.
        return new AppBarContainer(this, attrs, defStyleAttr, 0);
    }

    /**
     * Applies the tint list only if no toolbar tint color is set
     * or the list matches the toolbar tint color.
     *
     * @param colors tint color list
     */
    @Override
    public void setBackgroundTintList(ColorStateList colors) {
        // Zero means no toolbar tint is set. Null always passes. Otherwise only a list whose
        // default color matches is applied.
        if (colors == null || tintColor == 0 || colors.getDefaultColor() == tintColor) {
            super.setBackgroundTintList(colors);
        }
    }

    /**
     * Sets the tint color of the toolbar and applies it as the background tint.
     *
     * @param color the tint color
     */
    public void setToolbarTintColor(int color) {
        // Must be assigned before the call below, or the filter would reject the new color when an
        // older one is set.
        tintColor = color;
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
