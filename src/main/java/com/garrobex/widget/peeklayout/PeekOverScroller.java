package com.garrobex.widget.peeklayout;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

/**
 * The scroller of a scrolling view inside a {@link PeekLayout}. When the main content scrolls with
 * one, PeekLayout follows its flings and turns a fling past the top into a peek.
 */
public class PeekOverScroller extends OverScroller {

    public PeekOverScroller(Context context) {
        super(context);
    }

    public PeekOverScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
