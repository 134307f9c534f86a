/*
 * Slideshow fragment that adds per-page image insets on top of the library's slideshow fragment.
 * fromIntent fills the nested builder from intent extras with fallback defaults. The builder
 * stores five padding resource identifiers in the fragment's argument bundle. onCreateView turns
 * each stored identifier into a list of pixel sizes and passes those lists to the SlideshowView
 * that createSlideshow supplies.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.ui.slideshow.Slideshow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SlideshowFragment extends com.garrobex.ui.slideshow.SlideshowFragment {

    /**
     * Each builder call reads one setting from the intent, falling back to the given default. The
     * five image paddings default to 0, and a zero default stores nothing, so those insets appear
     * only when the intent carries them. The cast holds because this builder's build returns the
     * fragment made by createFragment.
     */
    public static SlideshowFragment fromIntent(Context context, Intent intent, SlideshowFragmentBuilder builder) {
        Resources resources = context.getResources();
        return (SlideshowFragment) builder
                .readImagePadding(intent, 0)
                .readImageStartPadding(intent, 0)
                .readImageTopPadding(intent, 0)
                .readImageEndPadding(intent, 0)
                .readImageBottomPadding(intent, 0)
                .setBackgroundFromIntent(intent, R.attr.colorPrimary)
                .setLayoutResourcesFromIntent(intent, 0)
                .setBackgroundResourcesFromIntent(intent, 0)
                .setImageResourcesFromIntent(intent, 0)
                .setTitleResourcesFromIntent(intent, 0)
                .setSubtitleResourcesFromIntent(intent, 0)
                .setBackButtonDimensionFromIntent(intent, 0)
                .setForwardButtonDimensionFromIntent(intent, 0)
                .setBackButtonDrawableFromIntent(intent, R.drawable.slideshow_arrow_back_24dp)
                .setForwardButtonDrawableFromIntent(intent, R.drawable.slideshow_arrow_forward_24dp)
                .setBackButtonTextFromIntent(intent, 0)
                .setForwardButtonTextFromIntent(intent, 0)
                .setBackButtonForegroundColorResourceFromIntent(intent, R.attr.bbtheme_colorPrimaryInverse)
                .setForwardButtonForegroundColorResourceFromIntent(intent, R.attr.bbtheme_colorPrimaryInverse)
                .setBackButtonPaddingFromIntent(intent, (int) resources.getDimension(R.dimen.slideshow_controls_navigation_button_padding))
                .setForwardButtonPaddingFromIntent(intent, (int) resources.getDimension(R.dimen.slideshow_controls_navigation_button_padding))
                .setBookmarkLayoutWidthFromIntent(intent, 0)
                .setBookmarkLayoutHeightFromIntent(intent, 0)
                .setBookmarkBackgroundFromIntent(intent, 0)
                .setBookmarkForegroundFromIntent(intent, R.drawable.slideshow_bookmark_unselected)
                .setControlsAtBottomFromIntent(intent, true)
                .build();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Padding is added only when the base view is a SlideshowView and arguments exist;
        // otherwise the base view is returned as it is.
        View retView = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        if (retView instanceof SlideshowView && args != null) {
            Context context = inflater.getContext();
            Resources resources = context.getResources();
            SlideshowView slideshowView = (SlideshowView) retView;
            // This single type name goes to resolveResourceIds, and each identifier it returns is
            // read below with getDimension.
            List<String> typeNames = Collections.singletonList("dimen");
            // A list stays null when its key is absent, so its setter is skipped and the view
            // keeps its current padding on that side.
            List<Integer> imagePadding = null;
            List<Integer> imageStartPadding = null;
            List<Integer> imageTopPadding = null;
            List<Integer> imageEndPadding = null;
            List<Integer> imageBottomPadding = null;

            // Each of the five blocks resolves one stored identifier into a list of dimension
            // identifiers and converts them, in order, to truncated pixels, so entry i belongs to
            // page i. Example: dimensions of 16.5px and 8px give [16, 8].
            if (args.containsKey(SlideshowFragmentBuilder.PIM_IMAGE_PADDING)) {
                List<Integer> imageResIds = Slideshow.resolveResourceIds(context, args.getInt(SlideshowFragmentBuilder.PIM_IMAGE_PADDING), typeNames);
                imagePadding = new ArrayList<>(imageResIds.size());
                for (Integer paddingResId : imageResIds) {
                    imagePadding.add((int) resources.getDimension(paddingResId));
                }
            }

            if (args.containsKey(SlideshowFragmentBuilder.PIM_IMAGE_START_PADDING)) {
                List<Integer> imageResIds = Slideshow.resolveResourceIds(context, args.getInt(SlideshowFragmentBuilder.PIM_IMAGE_START_PADDING), typeNames);
                imageStartPadding = new ArrayList<>(imageResIds.size());
                for (Integer paddingResId : imageResIds) {
                    imageStartPadding.add((int) resources.getDimension(paddingResId));
                }
            }

            if (args.containsKey(SlideshowFragmentBuilder.PIM_IMAGE_TOP_PADDING)) {
                List<Integer> imageResIds = Slideshow.resolveResourceIds(context, args.getInt(SlideshowFragmentBuilder.PIM_IMAGE_TOP_PADDING), typeNames);
                imageTopPadding = new ArrayList<>(imageResIds.size());
                for (Integer paddingResId : imageResIds) {
                    imageTopPadding.add((int) resources.getDimension(paddingResId));
                }
            }

            if (args.containsKey(SlideshowFragmentBuilder.PIM_IMAGE_END_PADDING)) {
                List<Integer> imageResIds = Slideshow.resolveResourceIds(context, args.getInt(SlideshowFragmentBuilder.PIM_IMAGE_END_PADDING), typeNames);
                imageEndPadding = new ArrayList<>(imageResIds.size());
                for (Integer paddingResId : imageResIds) {
                    imageEndPadding.add((int) resources.getDimension(paddingResId));
                }
            }

            if (args.containsKey(SlideshowFragmentBuilder.PIM_IMAGE_BOTTOM_PADDING)) {
                List<Integer> imageResIds = Slideshow.resolveResourceIds(context, args.getInt(SlideshowFragmentBuilder.PIM_IMAGE_BOTTOM_PADDING), typeNames);
                imageBottomPadding = new ArrayList<>(imageResIds.size());
                for (Integer paddingResId : imageResIds) {
                    imageBottomPadding.add((int) resources.getDimension(paddingResId));
                }
            }

            // Setters run only after all lists are built. The all-sides padding goes first because
            // setImagePadding overwrites all four sides, and the side-specific lists that follow
            // then replace only their own side.
            if (imagePadding != null) {
                slideshowView.setImagePadding(imagePadding);
            }

            if (imageStartPadding != null) {
                slideshowView.setImageStartPadding(imageStartPadding);
            }

            if (imageTopPadding != null) {
                slideshowView.setImageTopPadding(imageTopPadding);
            }

            if (imageEndPadding != null) {
                slideshowView.setImageEndPadding(imageEndPadding);
            }

            if (imageBottomPadding != null) {
                slideshowView.setImageBottomPadding(imageBottomPadding);
            }
        }


        return retView;
    }

    /**
     * Casts the base fragment's slideshow field; createSlideshow below builds a SlideshowView.
     */
    public SlideshowView getSlideshowView() {
        return (SlideshowView) slideshow;
    }

    @Override
    protected Slideshow createSlideshow(Context context, AttributeSet attrs) {
        return new SlideshowView(context, attrs);
    }

    /**
     * Adds five image padding settings, stored under their own keys in the inherited args bundle
     * and read back by onCreateView.
     */
    public static class SlideshowFragmentBuilder extends com.garrobex.ui.slideshow.SlideshowFragment.SlideshowFragmentBuilder {
        private static final String PIM_IMAGE_PADDING = "PIMSlideshowFragment_image_padding";
        private static final String PIM_IMAGE_START_PADDING = "PIMSlideshowFragment_image_start_padding";
        private static final String PIM_IMAGE_TOP_PADDING = "PIMSlideshowFragment_image_top_padding";
        private static final String PIM_IMAGE_END_PADDING = "PIMSlideshowFragment_image_end_padding";
        private static final String PIM_IMAGE_BOTTOM_PADDING = "PIMSlideshowFragment_image_bottom_padding";

        @SuppressWarnings("RedundantCast")
        @Override
        public com.garrobex.ui.slideshow.SlideshowFragment build() {
            return createFragment();
        }

        @SuppressWarnings("RedundantCast")
        public SlideshowFragment createFragment() {
            SlideshowFragment fragment = new SlideshowFragment();
            // The fragment receives the builder's args bundle, which holds every value set through
            // the put methods.
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Sets the resource identifier of padding dimensions for inset images.
         * Pages beyond the listed values use the last value.
         *
         * @param imagePadding Resource identifier resolved to a list of dimension resources.
         *
         * @return This builder object so methods may be chained.
         */
        public SlideshowFragmentBuilder putImagePadding(int imagePadding) {
            args.putInt(PIM_IMAGE_PADDING, imagePadding);
            return this;
        }

        /**
         * An intent extra wins, even if it is 0; without one, only a non-zero default is stored.
         * Example: no extra and a default of 0 leave the key absent, and onCreateView then skips
         * the all-sides padding.
         */
        public SlideshowFragmentBuilder readImagePadding(Intent intent, int defaultImagePadding) {
            if (intent.hasExtra(PIM_IMAGE_PADDING)) {
                return putImagePadding(intent.getIntExtra(PIM_IMAGE_PADDING, defaultImagePadding));
            }

            if (defaultImagePadding != 0) {
                return putImagePadding(defaultImagePadding);
            }

            return this;
        }

        /**
         * Sets the resource identifier of start padding dimensions for inset images.
         * Pages beyond the listed values use the last value.
         *
         * @param imageStartPadding Resource identifier resolved to a list of dimension resources.
         *
         * @return This builder object so methods may be chained.
         */
        public SlideshowFragmentBuilder putImageStartPadding(int imageStartPadding) {
            args.putInt(PIM_IMAGE_START_PADDING, imageStartPadding);
            return this;
        }

        /**
         * Same rule as readImagePadding, for the start side.
         */
        public SlideshowFragmentBuilder readImageStartPadding(Intent intent, int defaultImageStartPadding) {
            if (intent.hasExtra(PIM_IMAGE_START_PADDING)) {
                return putImageStartPadding(intent.getIntExtra(PIM_IMAGE_START_PADDING, defaultImageStartPadding));
            }

            if (defaultImageStartPadding != 0) {
                return putImageStartPadding(defaultImageStartPadding);
            }

            return this;
        }

        /**
         * Sets the resource identifier of top padding dimensions for inset images.
         * Pages beyond the listed values use the last value.
         *
         * @param imageTopPadding Resource identifier resolved to a list of dimension resources.
         *
         * @return This builder object so methods may be chained.
         */
        public SlideshowFragmentBuilder putImageTopPadding(int imageTopPadding) {
            args.putInt(PIM_IMAGE_TOP_PADDING, imageTopPadding);
            return this;
        }

        /**
         * Same rule as readImagePadding, for the top side.
         */
        public SlideshowFragmentBuilder readImageTopPadding(Intent intent, int defaultImageTopPadding) {
            if (intent.hasExtra(PIM_IMAGE_TOP_PADDING)) {
                return putImageTopPadding(intent.getIntExtra(PIM_IMAGE_TOP_PADDING, defaultImageTopPadding));
            }

            if (defaultImageTopPadding != 0) {
                return putImageTopPadding(defaultImageTopPadding);
            }

            return this;
        }

        /**
         * Sets the resource identifier of end padding dimensions for inset images.
         * Pages beyond the listed values use the last value.
         *
         * @param imageEndPadding Resource identifier resolved to a list of dimension resources.
         *
         * @return This builder object so methods may be chained.
         */
        public SlideshowFragmentBuilder putImageEndPadding(int imageEndPadding) {
            args.putInt(PIM_IMAGE_END_PADDING, imageEndPadding);
            return this;
        }

        /**
         * Same rule as readImagePadding, for the end side.
         */
        public SlideshowFragmentBuilder readImageEndPadding(Intent intent, int defaultImageEndPadding) {
            if (intent.hasExtra(PIM_IMAGE_END_PADDING)) {
                return putImageEndPadding(intent.getIntExtra(PIM_IMAGE_END_PADDING, defaultImageEndPadding));
            }

            if (defaultImageEndPadding != 0) {
                return putImageEndPadding(defaultImageEndPadding);
            }

            return this;
        }

        /**
         * Sets the resource identifier of bottom padding dimensions for inset images.
         * Pages beyond the listed values use the last value.
         *
         * @param imageBottomPadding Resource identifier resolved to a list of dimension resources.
         *
         * @return This builder object so methods may be chained.
         */
        public SlideshowFragmentBuilder putImageBottomPadding(int imageBottomPadding) {
            args.putInt(PIM_IMAGE_BOTTOM_PADDING, imageBottomPadding);
            return this;
        }

        /**
         * Same rule as readImagePadding, for the bottom side.
         */
        public SlideshowFragmentBuilder readImageBottomPadding(Intent intent, int defaultImageBottomPadding) {
            if (intent.hasExtra(PIM_IMAGE_BOTTOM_PADDING)) {
                return putImageBottomPadding(intent.getIntExtra(PIM_IMAGE_BOTTOM_PADDING, defaultImageBottomPadding));
            }

            if (defaultImageBottomPadding != 0) {
                return putImageBottomPadding(defaultImageBottomPadding);
            }

            return this;
        }
    }
}
