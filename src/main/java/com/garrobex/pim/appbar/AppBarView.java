/*
 * Extends the shared app bar view so that PIM-specific background, background tint, tint mode and
 * elevation attributes are read into nullable fields while styling. Whichever of them were set are
 * copied onto the parent view once this view is attached to a window. A field left null means its
 * attribute was absent, so the parent keeps its own value. Title and subtitle views come from
 * SingleLineTextFactory, which limits each to one line ending in an ellipsis.
 */
package com.garrobex.pim.appbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.ui.appbar.ToolbarHelper;

public class AppBarView extends com.garrobex.ui.appbar.AppBarView {
    /**
     * Each of these four fields stays null until applyStyleAttributes finds its attribute, and is
     * read back only in onAttachedToWindow.
     */
    protected Drawable backgroundDrawable;
    protected Float elevationValue;
    protected PorterDuff.Mode tintMode;
    protected Integer backgroundTintColor;

    /**
     * Goes through createLabelFactory so a subclass can substitute another factory while this
     * override still returns a ToolbarHelper.
     */
    @Override
    protected ToolbarHelper createDecorManager() {
        return createLabelFactory();
    }

    public AppBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // when app bar view is attached to the window, apply elevation and background to the parent view
        View theView = (View) getParent();
        // Without a parent nothing is styled, but the values remain in the fields and are applied
        // again on any later attach.
        if (theView != null) {

            if (backgroundDrawable != null) {
                theView.setBackground(backgroundDrawable);
            }

            // Tint needs both parts: a color without a mode attribute, or a mode without a color,
            // leaves the parent's tint unchanged.
            if ((backgroundTintColor != null) && (tintMode != null)) {
                theView.setBackgroundTintList(ColorStateList.valueOf(backgroundTintColor));
                theView.setBackgroundTintMode(tintMode);
            }

            if (elevationValue != null) {
                theView.setElevation(elevationValue);
            }
        }
    }

    /**
     * Creates a label factory for this view.
     * @return new {@code SingleLineTextFactory} for this view
     */
    protected SingleLineTextFactory createLabelFactory() {
        return new SingleLineTextFactory(this);
    }

    @Override
    protected void applyStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        super.applyStyleAttributes(context, attrs, defStyle);

        TypedArray a;
        // A nonzero defStyle wins, so attributes come from that style resource alone and attrs is
        // ignored. With neither, no PIM attribute is read and every field stays null.
        if (defStyle != 0) {
            a = context.obtainStyledAttributes(defStyle, R.styleable.PIMAppBarView);
        } else if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.PIMAppBarView);
        } else {
            return;
        }

        if (a.hasValue(R.styleable.PIMAppBarView_appbar_background)) {
            backgroundDrawable = a.getDrawable(R.styleable.PIMAppBarView_appbar_background);
        }

        if (a.hasValue(R.styleable.PIMAppBarView_appbar_backgroundTint)) {
            backgroundTintColor = a.getColor(R.styleable.PIMAppBarView_appbar_backgroundTint,
                    ContextCompat.getColor(context, R.color.CeruleanBlue));
        }


        if (a.hasValue(R.styleable.PIMAppBarView_appbar_backgroundTintMode)) {
            int tintModeValue =
                    a.getInteger(R.styleable.PIMAppBarView_appbar_backgroundTintMode,
                            PorterDuff.Mode.MULTIPLY.ordinal());

            // Only the listed integers are recognized. For example, 5 yields SRC_IN, while 13 or
            // any unlisted number falls back to MULTIPLY, so a stray value still gives a usable
            // mode.
            switch (tintModeValue) {
                case 3:
                    tintMode = PorterDuff.Mode.SRC_OVER;
                    break;

                case 5:
                    tintMode = PorterDuff.Mode.SRC_IN;
                    break;

                case 9:
                    tintMode = PorterDuff.Mode.SRC_ATOP;
                    break;

                case 12:
                    tintMode = PorterDuff.Mode.ADD;
                    break;

                case 14:
                    tintMode = PorterDuff.Mode.SCREEN;
                    break;

                case 15:
                    tintMode = PorterDuff.Mode.OVERLAY;
                    break;

                case 16:
                    tintMode = PorterDuff.Mode.DARKEN;
                    break;

                case 17:
                    tintMode = PorterDuff.Mode.LIGHTEN;
                    break;

                case 13:
                default:
                    tintMode = PorterDuff.Mode.MULTIPLY;
                    break;
            }
        }

        if (a.hasValue(R.styleable.PIMAppBarView_appbar_elevation)) {
            elevationValue = a.getDimension(R.styleable.PIMAppBarView_appbar_elevation, 0f);
        }

        // Reached only on paths that obtained an array; the early return above obtains none, so
        // there is nothing to recycle.
        a.recycle();
    }
}
