/*
 * A slideshow fragment for upgrade slides. newInstance passes the intent to the base fromIntent
 * together with this class's Factory. The overrides plug in UpgradeSlideLayout as the slideshow
 * and UpgradeSlideBase as the controls. The Factory creates an UpgradeSlideFragment and attaches
 * the builder's args bundle as its arguments.
 */
package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.garrobex.pim.slideshow.SlideshowFragment;
import com.garrobex.ui.slideshow.Slideshow;
import com.garrobex.ui.slideshow.SlideshowControls;

public class UpgradeSlideFragment extends SlideshowFragment {

    public static SlideshowFragment newInstance(Context context, Intent intent) {
        return fromIntent(context, intent, new UpgradeSlideFragment.Factory());
    }

    @Override
    protected Slideshow createSlideshow(Context context, AttributeSet attrs) {
        return new UpgradeSlideLayout(context, attrs);
    }

    @Override
    protected SlideshowControls createControls(Context context, AttributeSet attrs) {
        return new UpgradeSlideBase(context, attrs, 0, 0);
    }

    public static class Factory extends SlideshowFragment.SlideshowFragmentBuilder {
        @Override
        public SlideshowFragment build() {
            // build simply delegates, so both entry points produce the same kind of fragment.
            return createFragment();
        }

        @Override
        public SlideshowFragment createFragment() {
            SlideshowFragment fragment = new UpgradeSlideFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
