package com.garrobex.pim.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.garrobex.ui.appbar.AppBarToolbar;
import com.garrobex.ui.appbar.ToolbarDelegate;

/**
 * Toolbar whose delegate is an AppBarContainer. Once a toolbar tint color is set, its background
 * tint stays locked to that color.
 */
public class PIMToolbar extends AppBarToolbar {
    private int tintColor;

    @Override
    protected ToolbarDelegate createDelegate(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return createContainer(attrs, defStyleAttr, defStyleRes);
    }

    public PIMToolbar(Context context) {
        this(context, null);
    }
    public PIMToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public PIMToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public PIMToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected AppBarContainer createContainer(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        return new AppBarContainer(this, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Applies the tint list only if no toolbar tint color is set
     * or the list matches the toolbar tint color.
     *
     * @param colors tint color list
     */
    @Override
    public void setBackgroundTintList(ColorStateList colors) {
        // A tint color of zero means none is set, so any list passes. Once one is set, a list with
        // a different default color is ignored. Null always passes and clears the tint.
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
        tintColor = color;
        // The field is assigned before the call so that the filter in setBackgroundTintList lets
        // this list through.
        setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
