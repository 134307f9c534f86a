/*
 * A thin subclass of SlideshowNavigationView with only the four-argument constructor;
 * UpgradeSlideFragment creates it, with zero style arguments, as the controls for the upgrade
 * slideshow.
 */
package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.pim.slideshow.SlideshowNavigationView;

public class UpgradeSlideBase extends SlideshowNavigationView {
    public UpgradeSlideBase(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
