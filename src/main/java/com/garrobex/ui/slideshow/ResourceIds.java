/*
 * Holds the integer constants the slideshow code uses to find views and read XML attributes.
 * ViewIds are matched against views inside inflated slide layouts. StyleableIds pairs each int
 * array of attribute ids with index constants that give each attribute's slot in that array.
 * Slideshow passes StyleableIds.Slideshow to obtainStyledAttributes and then reads values at the
 * Slideshow_ indexes, so an array and its indexes only work together: changing one means changing
 * the other.
 */
package com.garrobex.ui.slideshow;

/**
 * Made only of static final int constants and arrays, so it holds no behaviour. Each int here is a
 * compile-time constant and is copied into the classes that use it, so a changed value reaches
 * those classes only when they are recompiled.
 */
public final class ResourceIds {
    /**
     * Ids looked up with findViewById inside each slide's inflated layout. A slide receives a
     * background, image, title or subtitle only if its layout contains a view carrying the
     * matching id.
     */
    public static final class ViewIds {
        /**
         * Slideshow.resolveInitialSlides puts the drawable on the view with this id. An ImageView
         * gets it as its image, and any other view type gets it as its background.
         */
        public static final int slideshow_background = 2131296690;
        public static final int slideshow_image = 2131296693;
        /**
         * The title and subtitle ids take effect only on a TextView; a view of another type with
         * one of these ids is left unchanged.
         */
        public static final int slideshow_subtitle = 2131296697;
        public static final int slideshow_title = 2131296698;

        /**
         * Further view id constants grouped with the slideshow ones. Like them, each is compared
         * by value, so two names sharing a value would match the same view.
         */
        public static final int action_container = 2131296292;
        public static final int action_divider = 2131296296;
        public static final int action_image = 2131296300;
        public static final int action_text = 2131296306;
        public static final int actions = 2131296309;
        public static final int async = 2131296328;
        public static final int blocking = 2131296336;
        public static final int bottom = 2131296339;
        public static final int chronometer = 2131296359;
        public static final int end = 2131296434;
        public static final int forever = 2131296460;
        public static final int icon = 2131296473;
        public static final int icon_group = 2131296479;
        public static final int info = 2131296484;
        public static final int italic = 2131296486;
        public static final int left = 2131296489;
        public static final int line1 = 2131296509;
        public static final int line3 = 2131296510;
        public static final int none = 2131296551;
        public static final int normal = 2131296553;
        public static final int notification_background = 2131296563;
        public static final int notification_main_column = 2131296564;
        public static final int notification_main_column_container = 2131296565;
        public static final int right = 2131296634;
        public static final int right_icon = 2131296635;
        public static final int right_side = 2131296636;
        public static final int start = 2131296719;
        public static final int tag_transition_group = 2131296734;
        public static final int text = 2131296744;
        public static final int text2 = 2131296746;
        public static final int time = 2131296763;
        public static final int title = 2131296770;
        public static final int top = 2131296778;

        public static final int slideshow_root = 2131296696;
    }

    /**
     * Attribute-id arrays for obtainStyledAttributes, each with index constants. The returned
     * TypedArray holds one value per array entry in the same order, so an index constant must
     * equal the position of its attribute in its own array. Every array here lists its ids in
     * ascending numeric order, which obtainStyledAttributes requires.
     */
    public static final class StyleableIds {
        /**
         * Indexes into the Slideshow array below, read by the Slideshow constructor. They run 0 to
         * 4 in alphabetical order of the attribute names, from backgrounds at 0 to titleStrings at
         * 4, and assume the array entries come in that same order.
         */
        public static final int Slideshow_slideshow_backgrounds = 0;
        public static final int Slideshow_slideshow_imageDrawables = 1;
        public static final int Slideshow_slideshow_layouts = 2;
        public static final int Slideshow_slideshow_subtitleStrings = 3;
        public static final int Slideshow_slideshow_titleStrings = 4;
        /**
         * Five entries, one per index constant above. The Slideshow constructor checks each slot
         * with hasValue before reading a resource id from it.
         */
        public static final int[] Slideshow = {
            2130969108, 2130969114,
            2130969115, 2130969120,
            2130969121
        };

        /**
         * These two attributes also appear in SlideshowControls and SlideshowFragment, yet each
         * array gives them its own index. bookmarkBackground is 0 here and in SlideshowControls
         * but 2 in SlideshowFragment, because SlideshowFragment places two smaller ids ahead of
         * it.
         */
        public static final int SlideshowBookmarkView_slideshow_bookmarkBackground = 0;
        public static final int SlideshowBookmarkView_slideshow_bookmarkForeground = 1;
        public static final int[] SlideshowBookmarkView = {
            2130969109,
            2130969110
        };

        /**
         * Extends the SlideshowBookmarkView pair with the two layout size attributes at indexes 2
         * and 3, so the first two indexes agree between the two arrays.
         */
        public static final int SlideshowControls_slideshow_bookmarkBackground = 0;
        public static final int SlideshowControls_slideshow_bookmarkForeground = 1;
        public static final int SlideshowControls_slideshow_bookmarkLayoutHeight = 2;
        public static final int SlideshowControls_slideshow_bookmarkLayoutWidth = 3;
        public static final int[] SlideshowControls = {
            2130969109,
            2130969110,
            2130969111,
            2130969112
        };

        /**
         * Twenty-one indexes, 0 to 20. They cover the five Slideshow attributes, the four
         * SlideshowControls attributes and the ten PagerNavigationStrip attributes, plus
         * background and controlsAtBottom.
         */
        public static final int SlideshowFragment_slideshow_background = 0;
        public static final int SlideshowFragment_slideshow_backgrounds = 1;
        public static final int SlideshowFragment_slideshow_bookmarkBackground = 2;
        public static final int SlideshowFragment_slideshow_bookmarkForeground = 3;
        public static final int SlideshowFragment_slideshow_bookmarkLayoutHeight = 4;
        public static final int SlideshowFragment_slideshow_bookmarkLayoutWidth = 5;
        /**
         * controlsAtBottom sits at 6, between the layout sizes and imageDrawables, so the
         * Slideshow attributes do not keep their Slideshow indexes here: layouts is 2 in Slideshow
         * but 8 in SlideshowFragment.
         */
        public static final int SlideshowFragment_slideshow_controlsAtBottom = 6;
        public static final int SlideshowFragment_slideshow_imageDrawables = 7;
        public static final int SlideshowFragment_slideshow_layouts = 8;
        public static final int SlideshowFragment_slideshow_subtitleStrings = 9;
        public static final int SlideshowFragment_slideshow_titleStrings = 10;
        /**
         * The ten viewpager_ entries occupy 11 to 20 here and 0 to 9 in PagerNavigationStrip. An
         * index constant from one array therefore reads the wrong slot if used with the other.
         */
        public static final int SlideshowFragment_viewpager_backButtonDimension = 11;
        public static final int SlideshowFragment_viewpager_backButtonDrawable = 12;
        public static final int SlideshowFragment_viewpager_backButtonForegroundColor = 13;
        public static final int SlideshowFragment_viewpager_backButtonPadding = 14;
        public static final int SlideshowFragment_viewpager_backButtonText = 15;
        public static final int SlideshowFragment_viewpager_forwardButtonDimension = 16;
        public static final int SlideshowFragment_viewpager_forwardButtonDrawable = 17;
        public static final int SlideshowFragment_viewpager_forwardButtonForegroundColor = 18;
        public static final int SlideshowFragment_viewpager_forwardButtonPadding = 19;
        public static final int SlideshowFragment_viewpager_forwardButtonText = 20;
        /**
         * Must stay in step with the 21 index constants above; inserting an id anywhere shifts
         * every later index by one.
         */
        public static final int[] SlideshowFragment = {
            2130969107, 2130969108,
            2130969109, 2130969110,
            2130969111,
            2130969112,
            2130969113, 2130969114,
            2130969115, 2130969120,
            2130969121,
            2130969230,
            2130969231,
            2130969232,
            2130969233,
            2130969234,
            2130969235,
            2130969236,
            2130969237,
            2130969238,
            2130969239
        };

        /**
         * Two attribute ids, read through the two index constants that follow.
         */
        public static final int[] CoordinatorLayout = { 2130968982, 2130969140 };

        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;


        /**
         * The smallest id comes first and pairs with android_layout_gravity at index 0. The six
         * remaining ids follow in ascending order for indexes 1 to 6.
         */
        public static final int[] CoordinatorLayout_Layout = {
                16842931,
                2130968987, 2130968988,
                2130968989,
                2130968992, 2130968993,
                2130968994
        };

        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;

        /**
         * Six ids, paired in order with the FontFamily_ indexes 0 to 5 below.
         */
        public static final int[] FontFamily = {
                2130968926,
                2130968927,
                2130968928,
                2130968929,
                2130968930,
                2130968931
        };

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        /**
         * The first three ids are the smaller values, so the android_ attributes take indexes 0 to
         * 2 and the unprefixed ones take 3 to 5. The android_ trio orders weight before style
         * while the later trio orders style before weight, so the two groups do not share offsets.
         */
        public static final int[] FontFamilyFont = {
                16844082,
                16844083,
                16844095,
                2130968923,
                2130968932,
                2130968933
        };

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;

        /**
         * The same ten ids that fill indexes 11 to 20 of SlideshowFragment, here at 0 to 9.
         */
        public static final int[] PagerNavigationStrip = {
                2130969230,
                2130969231,
                2130969232,
                2130969233,
                2130969234,
                2130969235,
                2130969236,
                2130969237,
                2130969238,
                2130969239
        };

        public static final int PagerNavigationStrip_viewpager_backButtonDimension = 0;
        public static final int PagerNavigationStrip_viewpager_backButtonDrawable = 1;
        public static final int PagerNavigationStrip_viewpager_backButtonForegroundColor = 2;
        public static final int PagerNavigationStrip_viewpager_backButtonPadding = 3;
        public static final int PagerNavigationStrip_viewpager_backButtonText = 4;
        public static final int PagerNavigationStrip_viewpager_forwardButtonDimension = 5;
        public static final int PagerNavigationStrip_viewpager_forwardButtonDrawable = 6;
        public static final int PagerNavigationStrip_viewpager_forwardButtonForegroundColor = 7;
        public static final int PagerNavigationStrip_viewpager_forwardButtonPadding = 8;
        public static final int PagerNavigationStrip_viewpager_forwardButtonText = 9;
    }
}
