/*
 * Builds a slideshow view hierarchy for a support-library fragment, taking its settings either
 * from XML attributes or from an arguments bundle. When the fragment is declared in a layout,
 * onInflate creates the Slideshow from the inflated attributes and attaches a controls view, and
 * onCreateView then finds the slideshow already built and returns it unchanged. When the fragment
 * is made in code, the nested builder writes string-keyed values into a Bundle, build attaches
 * that bundle as the fragment's arguments, and onCreateView reads the same keys back to configure
 * the slideshow and its controls. The slideshow field is the state these callbacks share, and
 * whether it is null decides which path runs.
 */
package com.garrobex.ui.slideshow;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * <p>
 * A SlideshowFragment is a reusable component that shows a {@link Slideshow}
 * together with back, forward and bookmark controls.
 * </p>
 *
 * <p>
 * This fragment can be used simply by adding it to a layout:
 * </p>
 *
 * <pre class="prettyprint">
 * &lt;fragment android:id="@+id/slideshow"
 *           class="com.garrobex.ui.slideshow.SlideshowFragment" /&gt;
 * </pre>
 *
 * <p>
 * The background of the slideshow fragment is specified using a resource.
 * </p>
 *
 * <pre class="prettyprint">
 * &lt;fragment android:id="@+id/slideshow"
 *           class="com.garrobex.ui.slideshow.SlideshowFragment"
 *           app:slideshow_background="@drawable/some_drawable" /&gt;
 * </pre>
 *
 * <p>
 * When created in code, the fragment is configured through a
 * {@link SlideshowFragmentBuilder}.
 * </p>
 */
public class SlideshowFragment extends Fragment {

    /*
     * We handle the slideshow hierarchy internally, the fragment is managing
     * the root view.
     */
    protected Slideshow slideshow;

    /**
     * Collects fragment arguments through chained setters: each setX stores one value under a
     * fixed string key, and each setXFromIntent copies that value from an Intent extra with the
     * same key. The keys must match those read in onCreateView, so renaming one side alone
     * silently drops the setting.
     */
    public static class SlideshowFragmentBuilder {
        /**
         * Holds only the keys whose setter was called; onCreateView tests containsKey, so an
         * absent key leaves the matching control setting at the controls' own default.
         */
        protected final Bundle args;

        public SlideshowFragmentBuilder() {
            args = new Bundle();
        }

        /**
         * Stores a resource id for the slideshow background; onCreateView looks up its resource
         * type, so a color id, a drawable id or a theme attribute id are all accepted.
         */
        public SlideshowFragmentBuilder setBackground(int background) {
            args.putInt("SlideshowFragment_background", background);
            return this;
        }

        /**
         * Copies the background extra when the intent has it, otherwise falls back to
         * defaultValue, where 0 means no fallback and nothing is stored. For example, an intent
         * without the extra and a defaultValue of 0 returns this with args unchanged, while a
         * defaultValue of 5 stores 5 under the background key.
         */
        public SlideshowFragmentBuilder setBackgroundFromIntent(Intent intent, final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_background")) {
                // hasExtra already confirmed the key, so defaultValue is returned here only if the
                // extra exists but is not an int.
                return setBackground(intent.getIntExtra("SlideshowFragment_background",
                        defaultValue));
            } else if (defaultValue != 0) {
                return setBackground(defaultValue);
            }
            return this;
        }

        /**
         * The five slide-resource setters (layout, background, image, title, subtitle) feed
         * Slideshow.resolveSlideResources in onCreateView; this one is its first argument.
         */
        public SlideshowFragmentBuilder setLayoutResources(int layoutResources) {
            args.putInt("SlideshowFragment_layout_resources", layoutResources);
            return this;
        }

        /**
         * Same fallback order as the background: the extra wins, then a non-zero default,
         * otherwise args stays as it was.
         */
        public SlideshowFragmentBuilder setLayoutResourcesFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_layout_resources")) {
                return setLayoutResources(intent.getIntExtra(
                        "SlideshowFragment_layout_resources", defaultValue));
            } else if (defaultValue != 0) {
                return setLayoutResources(defaultValue);
            }
            return this;
        }

        /**
         * A key separate from the single slideshow background; this value is the second argument
         * to resolveSlideResources, not a background for the fragment itself.
         */
        public SlideshowFragmentBuilder setBackgroundResources(int backgroundResources) {
            args.putInt("SlideshowFragment_background_resources", backgroundResources);
            return this;
        }

        public SlideshowFragmentBuilder setBackgroundResourcesFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_background_resources")) {
                return setBackgroundResources(intent.getIntExtra(
                        "SlideshowFragment_background_resources", defaultValue));
            } else if (defaultValue != 0) {
                return setBackgroundResources(defaultValue);
            }
            return this;
        }

        /**
         * Passed as the third argument to resolveSlideResources, after the layout and background
         * values.
         */
        public SlideshowFragmentBuilder setImageResources(int imageResources) {
            args.putInt("SlideshowFragment_image_resources", imageResources);
            return this;
        }

        public SlideshowFragmentBuilder setImageResourcesFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_image_resources")) {
                return setImageResources(intent.getIntExtra(
                        "SlideshowFragment_image_resources", defaultValue));
            } else if (defaultValue != 0) {
                return setImageResources(defaultValue);
            }
            return this;
        }

        /**
         * Fourth argument to resolveSlideResources.
         */
        public SlideshowFragmentBuilder setTitleResources(int titleResources) {
            args.putInt("SlideshowFragment_title_resources", titleResources);
            return this;
        }

        public SlideshowFragmentBuilder setTitleResourcesFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_title_resources")) {
                return setTitleResources(intent.getIntExtra(
                        "SlideshowFragment_title_resources", defaultValue));
            } else if (defaultValue != 0) {
                return setTitleResources(defaultValue);
            }
            return this;
        }

        /**
         * Fifth and last argument to resolveSlideResources; like the other four, it reaches that
         * call as 0 when never set.
         */
        public SlideshowFragmentBuilder setSubtitleResources(int subtitleResources) {
            args.putInt("SlideshowFragment_subtitle_resources", subtitleResources);
            return this;
        }

        public SlideshowFragmentBuilder setSubtitleResourcesFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_subtitle_resources")) {
                return setSubtitleResources(intent.getIntExtra(
                        "SlideshowFragment_subtitle_resources", defaultValue));
            } else if (defaultValue != 0) {
                return setSubtitleResources(defaultValue);
            }
            return this;
        }

        /**
         * Stored as a raw int and handed to the controls' setBackButtonDimension without any
         * conversion, so the unit is whatever that setter expects.
         */
        public SlideshowFragmentBuilder setBackButtonDimension(int dimension) {
            args.putInt("SlideshowFragment_back_button_dimension", dimension);
            return this;
        }

        public SlideshowFragmentBuilder setBackButtonDimensionFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_back_button_dimension")) {
                return setBackButtonDimension(intent.getIntExtra(
                        "SlideshowFragment_back_button_dimension", defaultValue));
            } else if (defaultValue != 0) {
                return setBackButtonDimension(defaultValue);
            }
            return this;
        }

        /**
         * Forward counterpart of the back button dimension, under its own key so the two buttons
         * can differ.
         */
        public SlideshowFragmentBuilder setForwardButtonDimension(int dimension) {
            args.putInt("SlideshowFragment_forward_button_dimension", dimension);
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonDimensionFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_forward_button_dimension")) {
                return setForwardButtonDimension(intent.getIntExtra(
                        "SlideshowFragment_forward_button_dimension", defaultValue));
            } else if (defaultValue != 0) {
                return setForwardButtonDimension(defaultValue);
            }
            return this;
        }

        /**
         * Drawable and text ids go straight to the controls in onCreateView, without the
         * resource-type inspection applied to the slideshow background.
         */
        public SlideshowFragmentBuilder setBackButtonDrawable(int drawable) {
            args.putInt("SlideshowFragment_back_button_drawable", drawable);
            return this;
        }

        public SlideshowFragmentBuilder setBackButtonDrawableFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_back_button_drawable")) {
                return setBackButtonDrawable(intent.getIntExtra(
                        "SlideshowFragment_back_button_drawable", defaultValue));
            } else if (defaultValue != 0) {
                return setBackButtonDrawable(defaultValue);
            }
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonDrawable(int drawable) {
            args.putInt("SlideshowFragment_forward_button_drawable", drawable);
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonDrawableFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_forward_button_drawable")) {
                return setForwardButtonDrawable(intent.getIntExtra(
                        "SlideshowFragment_forward_button_drawable", defaultValue));
            } else if (defaultValue != 0) {
                return setForwardButtonDrawable(defaultValue);
            }
            return this;
        }

        public SlideshowFragmentBuilder setBackButtonText(int text) {
            args.putInt("SlideshowFragment_back_button_text", text);
            return this;
        }

        public SlideshowFragmentBuilder setBackButtonTextFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_back_button_text")) {
                return setBackButtonText(intent.getIntExtra(
                        "SlideshowFragment_back_button_text", defaultValue));
            } else if (defaultValue != 0) {
                return setBackButtonText(defaultValue);
            }
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonText(int text) {
            args.putInt("SlideshowFragment_forward_button_text", text);
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonTextFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_forward_button_text")) {
                return setForwardButtonText(intent.getIntExtra(
                        "SlideshowFragment_forward_button_text", defaultValue));
            } else if (defaultValue != 0) {
                return setForwardButtonText(defaultValue);
            }
            return this;
        }

        /**
         * Stores a resource id, not a color value. onCreateView resolves a theme attribute to its
         * target and applies the result only when its type is color, so a drawable id here is
         * silently ignored. It is read only when no raw color is stored under the
         * back_button_foreground_color key, which no setter in this builder writes.
         */
        public SlideshowFragmentBuilder setBackButtonForegroundColorResource(final int resourceId) {
            args.putInt("SlideshowFragment_back_button_foreground_color_resource", resourceId);
            return this;
        }

        /**
         * Same fallback rule as the other intent setters; because the extra key is the resource
         * key, the intent must carry a resource id here rather than a color value.
         */
        public SlideshowFragmentBuilder setBackButtonForegroundColorResourceFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_back_button_foreground_color_resource")) {
                return setBackButtonForegroundColorResource(intent.getIntExtra(
                        "SlideshowFragment_back_button_foreground_color_resource", defaultValue));
            } else if (defaultValue != 0) {
                return setBackButtonForegroundColorResource(defaultValue);
            }
            return this;
        }

        /**
         * Mirrors the back button: resolved as a color resource in onCreateView and ignored when
         * the final id is not of type color.
         */
        public SlideshowFragmentBuilder setForwardButtonForegroundColorResource(final int resourceId) {
            args.putInt("SlideshowFragment_forward_button_foreground_color_resource", resourceId);
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonForegroundColorResourceFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_forward_button_foreground_color_resource")) {
                return setForwardButtonForegroundColorResource(intent.getIntExtra(
                        "SlideshowFragment_forward_button_foreground_color_resource", defaultValue));
            } else if (defaultValue != 0) {
                return setForwardButtonForegroundColorResource(defaultValue);
            }
            return this;
        }

        /**
         * Padding is stored and passed through as given; this class applies no unit conversion.
         */
        public SlideshowFragmentBuilder setBackButtonPadding(int padding) {
            args.putInt("SlideshowFragment_back_button_padding", padding);
            return this;
        }

        public SlideshowFragmentBuilder setBackButtonPaddingFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_back_button_padding")) {
                return setBackButtonPadding(intent.getIntExtra(
                        "SlideshowFragment_back_button_padding", defaultValue));
            } else if (defaultValue != 0) {
                return setBackButtonPadding(defaultValue);
            }
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonPadding(int padding) {
            args.putInt("SlideshowFragment_forward_button_padding", padding);
            return this;
        }

        public SlideshowFragmentBuilder setForwardButtonPaddingFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_forward_button_padding")) {
                return setForwardButtonPadding(intent.getIntExtra(
                        "SlideshowFragment_forward_button_padding", defaultValue));
            } else if (defaultValue != 0) {
                return setForwardButtonPadding(defaultValue);
            }
            return this;
        }

        /**
         * Width and height are independent keys, so setting only one leaves the other at the
         * controls' own value.
         */
        public SlideshowFragmentBuilder setBookmarkLayoutWidth(int width) {
            args.putInt("SlideshowFragment_bookmark_layout_width", width);
            return this;
        }

        public SlideshowFragmentBuilder setBookmarkLayoutWidthFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_bookmark_layout_width")) {
                return setBookmarkLayoutWidth(intent.getIntExtra(
                        "SlideshowFragment_bookmark_layout_width", defaultValue));
            } else if (defaultValue != 0) {
                return setBookmarkLayoutWidth(defaultValue);
            }
            return this;
        }

        public SlideshowFragmentBuilder setBookmarkLayoutHeight(int height) {
            args.putInt("SlideshowFragment_bookmark_layout_height", height);
            return this;
        }

        public SlideshowFragmentBuilder setBookmarkLayoutHeightFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_bookmark_layout_height")) {
                return setBookmarkLayoutHeight(intent.getIntExtra(
                        "SlideshowFragment_bookmark_layout_height", defaultValue));
            } else if (defaultValue != 0) {
                return setBookmarkLayoutHeight(defaultValue);
            }
            return this;
        }

        /**
         * Bookmark background and foreground ints are handed straight to the controls, without the
         * attr-or-color resolution used for the slideshow background.
         */
        public SlideshowFragmentBuilder setBookmarkBackground(int background) {
            args.putInt("SlideshowFragment_bookmark_background", background);
            return this;
        }

        public SlideshowFragmentBuilder setBookmarkBackgroundFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_bookmark_background")) {
                return setBookmarkBackground(intent.getIntExtra(
                        "SlideshowFragment_bookmark_background", defaultValue));
            } else if (defaultValue != 0) {
                return setBookmarkBackground(defaultValue);
            }
            return this;
        }

        public SlideshowFragmentBuilder setBookmarkForeground(int foreground) {
            args.putInt("SlideshowFragment_bookmark_foreground", foreground);
            return this;
        }

        public SlideshowFragmentBuilder setBookmarkForegroundFromIntent(Intent intent,
                final int defaultValue) {
            if (intent.hasExtra("SlideshowFragment_bookmark_foreground")) {
                return setBookmarkForeground(intent.getIntExtra(
                        "SlideshowFragment_bookmark_foreground", defaultValue));
            } else if (defaultValue != 0) {
                return setBookmarkForeground(defaultValue);
            }
            return this;
        }

        /**
         * Read with getBoolean in onCreateView, so never calling this gives false and the controls
         * keep the layout params' default gravity.
         */
        public SlideshowFragmentBuilder setControlsAtBottom(boolean atBottom) {
            args.putBoolean("SlideshowFragment_controls_at_bottom", atBottom);
            return this;
        }

        /**
         * Takes a boxed Boolean so that null, not false, marks the absence of a default; false is
         * a real default here and gets stored, unlike the int setters where 0 stores nothing.
         */
        public SlideshowFragmentBuilder setControlsAtBottomFromIntent(Intent intent,
                final Boolean defaultValue) {
            if (intent.hasExtra("SlideshowFragment_controls_at_bottom")) {
                // The key is known to exist, so the fallback only matters if the extra is not a
                // boolean; the null check keeps the unboxing from throwing.
                return setControlsAtBottom(intent.getBooleanExtra(
                        "SlideshowFragment_controls_at_bottom",
                        defaultValue == null ? false : defaultValue));
            } else if (defaultValue != null) {
                return setControlsAtBottom(defaultValue);
            }
            return this;
        }

        /**
         * Attaches the collected args so onCreateView can read them through getArguments; a
         * fragment without them gets a bare slideshow with no background, controls or slides.
         */
        public SlideshowFragment build() {
            final SlideshowFragment fragment = new SlideshowFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Factory hook that lets subclasses supply a Slideshow subtype; both creation paths call it,
     * passing null attrs when building from arguments.
     */
    protected Slideshow createSlideshow(Context context, AttributeSet attrs) {
        return new Slideshow(context, attrs);
    }

    /**
     * Factory hook for the controls view, called once per creation path with the inflated attrs
     * from XML or null from arguments.
     */
    protected SlideshowControls createControls(Context context, AttributeSet attrs) {
        return new SlideshowControls(context, attrs, 0, 0);
    }

    /**
     * Runs when the fragment is inflated from an XML tag, before onCreateView, so creating the
     * slideshow here makes onCreateView skip all of its argument handling. The same attrs
     * configure the Slideshow, the fragment's own styleable values and the controls.
     */
    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Assigned first so the field is non-null by the time onCreateView checks it.
        slideshow = createSlideshow(context, attrs);
        // Controls get wrap-content height; the gravity stays at the params' default unless the
        // attribute below selects the bottom.
        final ViewPager.LayoutParams params = new ViewPager.LayoutParams();
        params.height = ViewPager.LayoutParams.WRAP_CONTENT;
        // With no attrs no styled values are read, and the controls are still added with the
        // default params.
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs,
                    ResourceIds.StyleableIds.SlideshowFragment);
            // Only an attribute that is actually present changes the background; if it holds a
            // literal value rather than a reference, getResourceId yields its 0 default.
            if (array.hasValue(ResourceIds.StyleableIds.SlideshowFragment_slideshow_background)) {
                slideshow.setBackgroundResource(array.getResourceId(
                        ResourceIds.StyleableIds.SlideshowFragment_slideshow_background, 0));
            }
            if (array.hasValue(
                    ResourceIds.StyleableIds.SlideshowFragment_slideshow_controlsAtBottom)) {
                // True moves the controls to the bottom; false keeps the existing gravity rather
                // than forcing another one.
                params.gravity = array.getBoolean(ResourceIds.StyleableIds.SlideshowFragment_slideshow_controlsAtBottom, false)
                        ? Gravity.BOTTOM : params.gravity;
            }
            // Recycled after the last read; the array must not be used afterwards.
            array.recycle();
        }
        // Controls are added whether or not attrs were present, so an XML-declared fragment always
        // has controls.
        slideshow.addView(createControls(context, attrs), params);
    }

    /**
     * Returns the fragment's single slideshow view. For an XML-declared fragment it already
     * exists; otherwise it is created here, configured from the arguments, and kept in the field
     * so a later call returns the same view rather than rebuilding it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (slideshow == null) {
            final Context context = inflater.getContext();
            slideshow = createSlideshow(context, null);
            // A fixed id is assigned only on this path; onInflate does not set one.
            slideshow.setId(ResourceIds.ViewIds.slideshow_root);
            final Bundle arguments = getArguments();
            // Without arguments the slideshow is returned with no background, no controls and no
            // slide resources.
            if (arguments != null) {
                final Resources resources = getResources();
                // The background id is classified by resource type: an attr is first resolved
                // against the theme, a color becomes a solid color, and anything else goes to
                // setBackgroundResource. For example, an attr resolving to a color id ends in
                // setBackgroundColor, while one resolving to 0 gets a null type and reaches
                // setBackgroundResource with 0.
                if (arguments.containsKey("SlideshowFragment_background")) {
                    int resourceId = arguments.getInt("SlideshowFragment_background");
                    // getResourceTypeName throws for an id these Resources do not contain, so a
                    // bad id fails here rather than later.
                    String resourceType = resources.getResourceTypeName(resourceId);
                    // Theme attributes are resolved to the resource they point to.
                    if ("attr".equals(resourceType)) {
                        resourceId = Slideshow.resolveThemeResourceId(context, resourceId);
                        // A resolved id of 0 is given a null type instead of being looked up,
                        // since looking up 0 would throw.
                        resourceType = resourceId == 0 ? null : resources.getResourceTypeName(resourceId);
                    }
                    if ("color".equals(resourceType)) {
                        slideshow.setBackgroundColor(ContextCompat.getColor(context, resourceId));
                    } else {
                        slideshow.setBackgroundResource(resourceId);
                    }
                }
                // Controls are created with null attrs and configured only from argument keys that
                // are present; each missing key keeps the controls' own default.
                final SlideshowControls controls = createControls(context, null);
                if (arguments.containsKey("SlideshowFragment_back_button_dimension")) {
                    controls.setBackButtonDimension(arguments.getInt(
                            "SlideshowFragment_back_button_dimension"));
                }
                if (arguments.containsKey("SlideshowFragment_forward_button_dimension")) {
                    controls.setForwardButtonDimension(arguments.getInt(
                            "SlideshowFragment_forward_button_dimension"));
                }
                if (arguments.containsKey("SlideshowFragment_back_button_drawable")) {
                    controls.setBackButtonDrawable(arguments.getInt(
                            "SlideshowFragment_back_button_drawable"));
                }
                if (arguments.containsKey("SlideshowFragment_forward_button_drawable")) {
                    controls.setForwardButtonDrawable(arguments.getInt(
                            "SlideshowFragment_forward_button_drawable"));
                }
                if (arguments.containsKey("SlideshowFragment_back_button_text")) {
                    controls.setBackButtonText(arguments.getInt(
                            "SlideshowFragment_back_button_text"));
                }
                if (arguments.containsKey("SlideshowFragment_forward_button_text")) {
                    controls.setForwardButtonText(arguments.getInt(
                            "SlideshowFragment_forward_button_text"));
                }
                // A raw color under the non-resource key takes precedence; the resource key is
                // consulted only when it is absent.
                if (arguments.containsKey("SlideshowFragment_back_button_foreground_color")) {
                    controls.setBackButtonForegroundColor(arguments.getInt(
                            "SlideshowFragment_back_button_foreground_color"));
                } else if (arguments.containsKey("SlideshowFragment_back_button_foreground_color_resource")) {
                    int resourceId = arguments.getInt(
                            "SlideshowFragment_back_button_foreground_color_resource");
                    String resourceType = resources.getResourceTypeName(resourceId);
                    if ("attr".equals(resourceType)) {
                        resourceId = Slideshow.resolveThemeResourceId(context, resourceId);
                        resourceType = resourceId == 0 ? null : resources.getResourceTypeName(resourceId);
                    }
                    if ("color".equals(resourceType)) {
                        controls.setBackButtonForegroundColor(ContextCompat.getColor(context, resourceId));
                    }
                }
                // The forward button color follows the same order and rules as the back button
                // above.
                if (arguments.containsKey("SlideshowFragment_forward_button_foreground_color")) {
                    controls.setForwardButtonForegroundColor(arguments.getInt(
                            "SlideshowFragment_forward_button_foreground_color"));
                } else if (arguments.containsKey("SlideshowFragment_forward_button_foreground_color_resource")) {
                    int resourceId = arguments.getInt(
                            "SlideshowFragment_forward_button_foreground_color_resource");
                    String resourceType = resources.getResourceTypeName(resourceId);
                    if ("attr".equals(resourceType)) {
                        resourceId = Slideshow.resolveThemeResourceId(context, resourceId);
                        resourceType = resourceId == 0 ? null : resources.getResourceTypeName(resourceId);
                    }
                    if ("color".equals(resourceType)) {
                        controls.setForwardButtonForegroundColor(ContextCompat.getColor(context, resourceId));
                    }
                }
                if (arguments.containsKey("SlideshowFragment_back_button_padding")) {
                    controls.setBackButtonPadding(arguments.getInt(
                            "SlideshowFragment_back_button_padding"));
                }
                if (arguments.containsKey("SlideshowFragment_forward_button_padding")) {
                    controls.setForwardButtonPadding(arguments.getInt(
                            "SlideshowFragment_forward_button_padding"));
                }
                // Each bookmark dimension is applied only if its own key is present.
                if (arguments.containsKey("SlideshowFragment_bookmark_layout_width")) {
                    controls.setBookmarkLayoutWidth(arguments.getInt(
                            "SlideshowFragment_bookmark_layout_width"));
                }
                if (arguments.containsKey("SlideshowFragment_bookmark_layout_height")) {
                    controls.setBookmarkLayoutHeight(arguments.getInt(
                            "SlideshowFragment_bookmark_layout_height"));
                }
                if (arguments.containsKey("SlideshowFragment_bookmark_background")) {
                    controls.setBookmarkBackground(arguments.getInt(
                            "SlideshowFragment_bookmark_background"));
                }
                if (arguments.containsKey("SlideshowFragment_bookmark_foreground")) {
                    controls.setBookmarkForeground(arguments.getInt(
                            "SlideshowFragment_bookmark_foreground"));
                }
                // Fresh params for the controls, built as in onInflate, but with gravity taken
                // from the boolean argument.
                final ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                params.height = ViewPager.LayoutParams.WRAP_CONTENT;
                // getBoolean returns false for a missing key, so the controls stay at the default
                // gravity unless setControlsAtBottom(true) was called.
                if (arguments.getBoolean("SlideshowFragment_controls_at_bottom")) {
                    params.gravity = Gravity.BOTTOM;
                }
                // Controls are attached before the slides are resolved; resolveInitialResources
                // runs only on this argument path, never in onInflate.
                slideshow.addView(controls, params);
                // Each slide-resource key is read with getInt, which yields 0 for a key the
                // builder never set, so resolveSlideResources always receives five ints even when
                // some lists are unset.
                slideshow.resolveInitialResources(Slideshow.resolveSlideResources(context,
                        arguments.getInt("SlideshowFragment_layout_resources"),
                        arguments.getInt("SlideshowFragment_background_resources"),
                        arguments.getInt("SlideshowFragment_image_resources"),
                        arguments.getInt("SlideshowFragment_title_resources"),
                        arguments.getInt("SlideshowFragment_subtitle_resources")));
            }
        }
        // On both paths this is the instance held in the field; the container and saved state are
        // not used.
        return slideshow;
    }
}
