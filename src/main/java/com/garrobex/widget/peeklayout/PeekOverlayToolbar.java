package com.garrobex.widget.peeklayout;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.pim.appbar.PIMToolbarCompat;

/**
 * A {@link com.garrobex.pim.appbar.PIMToolbarCompat} for use in a PeekLayout. The toolbar
 * translates its position along with the peek offset. You can use this toolbar like any
 * other toolbar.
 */

public class PeekOverlayToolbar extends PIMToolbarCompat implements PeekLayout.PeekListener {

    public PeekOverlayToolbar(final Context context) {
        this(context, null);
    }

    public PeekOverlayToolbar(final Context context, final AttributeSet attrs) {
        // Defaults to the theme's toolbarStyle.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public PeekOverlayToolbar(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setNavigationButtonTint(0);
    }

    @Deprecated
    public PeekOverlayToolbar(final Context context, final AttributeSet attrs, final int defStyle,
            final int defStyleRes) {
        // defStyleRes is ignored.
        this(context, attrs, defStyle);
    }

    /**
     * Deprecated: does nothing.
     *
     * @param resId The string resource id for the peek text.
     */
    @Deprecated
    public void setPeekTitle(final int resId) { }

    @Override
    public void onPeekOffsetChanged(final int peekOffset, final float slideOffset, final float dy) {
        // Move the toolbar along with the peek.
        this.setY(-peekOffset);
    }

    @Override
    public void onPeekShown() { }

    @Override
    public void onPeekHidden() { }
}
