/*
 * Holds the five resource ids that describe one upgrade slide: layout, background, image, title
 * and subtitle, each in an immutable field. toIntent puts them as single int extras into an intent
 * that launches UpgradeSlideActivity. UpgradeSlideActivity.Builder.addSlide copies the same fields
 * into its per-version maps.
 */
package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.content.Intent;

public class SlideResources {

    /**
     * Each field becomes one int extra; a null slide throws NullPointerException on the first
     * field read.
     */
    public static Intent toIntent(Context context, SlideResources slide) {
        Intent intent = new Intent(context, UpgradeSlideActivity.class);
        intent.putExtra("SlideshowFragment_layout_resources", slide.layoutResources);
        intent.putExtra("SlideshowFragment_background_resources", slide.backgroundResources);
        intent.putExtra("SlideshowFragment_image_resources", slide.imageResources);
        intent.putExtra("SlideshowFragment_title_resources", slide.titleResources);
        intent.putExtra("SlideshowFragment_subtitle_resources", slide.subtitleResources);

        return intent;
    }

    public final int layoutResources;

    public final int backgroundResources;

    public final int imageResources;

    public final int titleResources;

    public final int subtitleResources;

    public SlideResources(int layoutResources,
                                int backgroundResources,
                                int imageResources,
                                int titleResources,
                                int subtitleResources) {
        this.layoutResources = layoutResources;
        this.backgroundResources = backgroundResources;
        this.imageResources = imageResources;
        this.titleResources = titleResources;
        this.subtitleResources = subtitleResources;
    }
}
