/*
 * Builds a paged slideshow from XML attributes. Each attribute may name one resource, a resource
 * array or a theme attribute. The attributes are resolved into id lists of matching length, then
 * into inflated views, drawables and strings, which are bound into each slide by view id. All of
 * this runs inside the constructor and leaves the slide views buffered in slideViews; setAdapter
 * hands them to a SlideshowAdapter and empties the buffer. The current page survives state saves
 * through the nested SavedState.
 */
package com.garrobex.ui.slideshow;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.AnyRes;
import android.support.annotation.ArrayRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A ViewPager whose pages come from resources. Built without attributes, it creates no slides and
 * waits for the caller to set an adapter.
 */
public class Slideshow extends ViewPager {
    /**
     * Follows references to the final resource, because the last argument to resolveAttribute is
     * true. A fresh TypedValue has resourceId 0, so an attribute absent from the theme yields 0,
     * which callers treat as not found.
     */
    public static int resolveThemeResourceId(@NonNull Context context, int attrResourceId) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attrResourceId, typedValue, true);
        return typedValue.resourceId;
    }

    /**
     * Reads an array resource into ids, one per entry, in order. An entry written as a theme
     * attribute is resolved through the current theme, and any other entry is read as a direct
     * reference. An entry that yields 0 fails the whole call, so a returned list has a nonzero id
     * for every entry; an empty array gives an empty list.
     */
    @NonNull
    public static List<Integer> loadResourceArray(@NonNull Context context, @ArrayRes int arrayResourceId) {
        if (arrayResourceId == 0) {
            throw new IllegalArgumentException(
                "loadResourceArray(): arrayResource argument is 0"
            );
        }

        List<Integer> list = new ArrayList<>();
        TypedArray targetResourcesArray = context.getResources().obtainTypedArray(
            arrayResourceId
        );

        int length = targetResourcesArray.length();
        for (int i = 0; i < length; i++) {
            int id;
            // TYPE_ATTRIBUTE marks an entry that points at a theme attribute; its data field holds
            // the attribute id, not the final resource.
            if (targetResourcesArray.getType(i) == TypedValue.TYPE_ATTRIBUTE) {
                TypedValue typedValue = new TypedValue();
                targetResourcesArray.getValue(i, typedValue);
                id = resolveThemeResourceId(context, typedValue.data);
            } else {
                id = targetResourcesArray.getResourceId(i, 0);
            }

            if (id == 0) {
                // Recycled before throwing so the TypedArray is released on this path too; the
                // normal path releases it after the loop.
                targetResourcesArray.recycle();
                throw new IllegalArgumentException(
                    "loadResourceArray(): got a bad resource"
                );
            }

            list.add(id);
        }

        targetResourcesArray.recycle();
        return list;
    }

    /**
     * Turns one attribute value into a list of ids. Example for backgrounds, which allow drawable
     * or color: a drawable id gives a one-element list; an array id gives every entry of the
     * array, with no type check on the entries; a string id gives an empty list, so no backgrounds
     * are applied. Zero, an unset theme attribute and a disallowed type all give an empty list,
     * not an error.
     */
    @NonNull
    public static List<Integer> resolveResourceIds(
        @NonNull Context context,
        @AnyRes int resourceId,
        @NonNull List<String> allowedTypeNames
    ) {
        if (resourceId == 0) {
            return new ArrayList<>();
        }

        Resources resources = context.getResources();
        String typeName = resources.getResourceTypeName(resourceId);

        // A theme attribute is resolved once and its target's type is read again, so an attribute
        // pointing at an array still takes the array path below.
        if ("attr".equals(typeName)) {
            resourceId = resolveThemeResourceId(context, resourceId);
            if (resourceId == 0) {
                return new ArrayList<>();
            }
            typeName = resources.getResourceTypeName(resourceId);
        }

        if ("array".equals(typeName)) {
            return loadResourceArray(context, resourceId);
        }

        if (!allowedTypeNames.contains(typeName)) {
            return new ArrayList<>();
        }

        // Wrapped in a new ArrayList because resolveSlideResources appends to the returned lists,
        // and singletonList cannot grow.
        return new ArrayList<>(Collections.singletonList(resourceId));
    }

    /**
     * Returns five lists in fixed order: layouts, backgrounds, images, titles, subtitles.
     * resolveInitialResources reads them by index 0 to 4.
     */
    @NonNull
    public static List<List<Integer>> resolveSlideResources(
        @NonNull Context context,
        @AnyRes int layoutsResource,
        @AnyRes int backgroundsResource,
        @AnyRes int imageDrawablesResource,
        @AnyRes int titleStringsResource,
        @AnyRes int subtitleStringsResource
    ) {
        List<Integer>
            layoutIds = resolveResourceIds(context, layoutsResource, Collections.singletonList("layout")),
            backgrounds = resolveResourceIds(context, backgroundsResource, Arrays.asList("drawable", "color")),
            images = resolveResourceIds(context, imageDrawablesResource, Collections.singletonList("drawable")),
            titles = resolveResourceIds(context, titleStringsResource, Collections.singletonList("string")),
            subtitles = resolveResourceIds(context, subtitleStringsResource, Collections.singletonList("string"));

        // nbResources is the length of the longest list, or 0 when no layout resolved. Example: 1
        // layout, no backgrounds, 1 image, 3 titles and no subtitles give max(1, 0, 1, 3, 0) = 3.
        int
            nbSlides = layoutIds.size(),
            nbBackgrounds = backgrounds.size(),
            nbImages = images.size(),
            nbTitles = titles.size(),
            nbSubtitles = subtitles.size(),
            nbResources = nbSlides == 0
                ? 0
                : Collections.max(
                    Arrays.asList(nbSlides, nbBackgrounds, nbImages, nbTitles, nbSubtitles)
                );

        // An empty list never repeats, so an unset attribute stays empty rather than being filled.
        // repeatLayouts needs no size check, since nbSlides 0 forces nbResources 0.
        boolean
            repeatLayouts = nbSlides < nbResources,
            repeatBackgrounds = nbBackgrounds > 0 && nbBackgrounds < nbResources,
            repeatImages = nbImages > 0 && nbImages < nbResources,
            repeatTitles = nbTitles > 0 && nbTitles < nbResources,
            repeatSubtitles = nbSubtitles > 0 && nbSubtitles < nbResources;

        // Each repeating list gains one copy of its first element for every i from 1 to
        // nbResources - 1. In the example above, the single layout and the single image each gain
        // two copies and end with 3 entries, while the three titles stay as they are.
        for (int i = 0; i < nbResources; i++) {
            if (repeatLayouts && i > 0) {
                layoutIds.add(layoutIds.get(0));
            }

            if (repeatBackgrounds && i > 0) {
                backgrounds.add(backgrounds.get(0));
            }

            if (repeatImages && i > 0) {
                images.add(images.get(0));
            }

            if (repeatTitles && i > 0) {
                titles.add(titles.get(0));
            }

            if (repeatSubtitles && i > 0) {
                subtitles.add(subtitles.get(0));
            }
        }

        return Arrays.asList(layoutIds, backgrounds, images, titles, subtitles);
    }

    /**
     * Views built during construction, held until a SlideshowAdapter receives them in setAdapter,
     * which then clears the list.
     */
    protected final List<View> slideViews = new ArrayList<>();
    /**
     * Becomes true on the first setAdapter call and is never reset in this class.
     */
    protected boolean adapterSet;

    /**
     * When attrs is present, the slides are built right here, so overrides of
     * resolveInitialResources, resolveInitialSlides and createAdapter run before any subclass
     * constructor body. A missing or unresolvable slideshow_layouts makes construction throw,
     * because resolveInitialResources needs at least one layout.
     */
    public Slideshow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.Slideshow);

            // An absent attribute becomes 0, which resolveResourceIds maps to an empty list.
            int 
                layouts = a.hasValue(ResourceIds.StyleableIds.Slideshow_slideshow_layouts)
                    ? a.getResourceId(ResourceIds.StyleableIds.Slideshow_slideshow_layouts, 0)
                    : 0,
                backgrounds = a.hasValue(ResourceIds.StyleableIds.Slideshow_slideshow_backgrounds)
                    ? a.getResourceId(ResourceIds.StyleableIds.Slideshow_slideshow_backgrounds, 0)
                    : 0,
                images = a.hasValue(ResourceIds.StyleableIds.Slideshow_slideshow_imageDrawables)
                    ? a.getResourceId(ResourceIds.StyleableIds.Slideshow_slideshow_imageDrawables, 0)
                    : 0,
                titles = a.hasValue(ResourceIds.StyleableIds.Slideshow_slideshow_titleStrings)
                    ? a.getResourceId(ResourceIds.StyleableIds.Slideshow_slideshow_titleStrings, 0)
                    : 0,
                subtitles = a.hasValue(ResourceIds.StyleableIds.Slideshow_slideshow_subtitleStrings)
                    ? a.getResourceId(ResourceIds.StyleableIds.Slideshow_slideshow_subtitleStrings, 0)
                    : 0;

            // Recycled before resolution starts, since only the raw ids are needed from here on.
            a.recycle();
            resolveInitialResources(
                resolveSlideResources(context, layouts, backgrounds, images, titles, subtitles)
            );
        }
    }

    /**
     * Moves any buffered slide views into a SlideshowAdapter before the superclass receives it.
     * Other adapter types leave the buffer untouched for a later call.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        adapterSet = true;

        if (!this.slideViews.isEmpty() && adapter instanceof SlideshowAdapter) {
            SlideshowAdapter slideshowAdapter = (SlideshowAdapter)adapter;
            for (View view : this.slideViews) {
                slideshowAdapter.addView(view);
            }

            // Clearing makes the hand-off one-time: a SlideshowAdapter set later receives none of
            // these views.
            this.slideViews.clear();
        }

        super.setAdapter(adapter);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Adds only the current page index on top of the ViewPager state.
        return new SavedState(super.onSaveInstanceState(), getCurrentItem());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A state that is not a SavedState goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The stored index is applied after the superclass has restored its own state.
        setCurrentItem(savedState.currentItem);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Captured before super.onLayout so it reflects whether the view had been laid out before
        // this pass.
        boolean firstLayout = !isLaidOut();
        super.onLayout(changed, l, t, r, b);

        if (firstLayout) {
            // By the first layout, any adapter on this view must be a SlideshowAdapter, or this
            // cast throws ClassCastException. The adapter then gets onPageSelected for the
            // starting page.
            SlideshowAdapter adapter = (SlideshowAdapter)getAdapter();
            if (adapter != null) {
                adapter.onPageSelected(getCurrentItem());
            }
        }
    }

    /**
     * Called once at the end of resolveInitialSlides. A subclass that returns null leaves the
     * views in slideViews until it passes a SlideshowAdapter to setAdapter itself.
     */
    @Nullable
    protected SlideshowAdapter createAdapter() {
        return new SlideshowAdapter();
    }

    /**
     * Loads every inflated view, drawable and string up front, even from lists that
     * resolveInitialSlides will then reject for a wrong count.
     */
    protected void resolveInitialResources(@NonNull List<List<Integer>> allResources) {
        Context context = getContext();

        List<Integer>
            layouts = allResources.get(0),
            backgrounds = allResources.get(1),
            images = allResources.get(2),
            titles = allResources.get(3),
            subtitles = allResources.get(4);

        List<View> allViews = new ArrayList<>();
        List<Drawable>
            backgroundDrawables = new ArrayList<>(),
            imageDrawables = new ArrayList<>();

        List<String>
            titleStrings = new ArrayList<>(),
            subtitleStrings = new ArrayList<>();

        LayoutInflater inflater = LayoutInflater.from(context);

        // layouts must be specified
        if (layouts.isEmpty()) {
            throw new IllegalArgumentException(
                "resolveInitialResources(): no layouts specified"
            );
        }

        for (Integer layoutId : layouts) {
            // This view supplies the layout parameters, while false keeps the new view unattached.
            // A repeated layout id inflates a separate view each time, so padded layouts never
            // share a view.
            allViews.add(inflater.inflate(layoutId, this, false));
        }

        for (Integer backgroundId : backgrounds) {
            backgroundDrawables.add(context.getDrawable(backgroundId));
        }

        for (Integer imageId : images) {
            imageDrawables.add(context.getDrawable(imageId));
        }

        for (Integer titleId : titles) {
            titleStrings.add(context.getString(titleId));
        }

        for (Integer subtitleId : subtitles) {
            subtitleStrings.add(context.getString(subtitleId));
        }

        resolveInitialSlides(allViews, backgroundDrawables, imageDrawables, titleStrings, subtitleStrings);
    }

    /**
     * Binds drawables and strings into the views, one index per slide. Example: 3 views, 3 titles
     * and 2 images throws with expected=3 actual=2, while 3 views, 3 titles and no images sets the
     * titles and leaves the images alone.
     */
    protected void resolveInitialSlides(
        @NonNull List<View> allViews,
        @NonNull List<Drawable> allBackgrounds,
        @NonNull List<Drawable> allImages,
        @NonNull List<String> allTitles,
        @NonNull List<String> allSubtitles
    ) {
        int
            nbViews = allViews.size(),
            nbBackgrounds = allBackgrounds.size(),
            nbImages = allImages.size(),
            nbTitles = allTitles.size(),
            nbSubtitles = allSubtitles.size();

        // After the count checks below, a false flag can only mean an empty list, because any
        // other mismatch throws.
        boolean
            setBackgrounds = nbBackgrounds == nbViews,
            setImages = nbImages == nbViews,
            setTitles = nbTitles == nbViews,
            setSubtitles = nbSubtitles == nbViews;

        if (nbBackgrounds != 0 && nbBackgrounds != nbViews) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of backgrounds specified (expected=" + nbViews + " actual=" + nbBackgrounds + ")");
        }

        if (nbImages != 0 && nbImages != nbViews) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of images specified (expected=" + nbViews + " actual=" + nbImages + ")");
        }

        if (nbTitles != 0 && nbTitles != nbViews) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of titles specified (expected=" + nbViews + " actual=" + nbTitles + ")");
        }

        if (nbSubtitles != 0 && nbSubtitles != nbViews) {
            throw new IllegalArgumentException("resolveInitialSlides(): wrong number of subtitles specified (expected=" + nbViews + " actual=" + nbSubtitles + ")");
        }

        for (int i = 0; i < nbViews; i++) {
            View view = allViews.get(i);
            if (setBackgrounds) {
                // The search covers only this slide's own view tree, so the same ids in different
                // slides do not clash; a layout without the id is skipped.
                View v = view.findViewById(ResourceIds.ViewIds.slideshow_background);
                if (v instanceof ImageView) { // an ImageView shows the drawable as its image
                    ((ImageView)v).setImageDrawable(allBackgrounds.get(i));
                } else if (v != null) {
                    // Any other view type shows the drawable as its background.
                    v.setBackground(allBackgrounds.get(i));
                }
            }

            if (setImages) {
                View v = view.findViewById(ResourceIds.ViewIds.slideshow_image);
                if (v instanceof ImageView) { // an ImageView shows the drawable as its image
                    ((ImageView)v).setImageDrawable(allImages.get(i));
                } else if (v != null) {
                    v.setBackground(allImages.get(i));
                }
            }

            if (setTitles) {
                View v = view.findViewById(ResourceIds.ViewIds.slideshow_title);
                // Titles bind only to a TextView; the same id on another view type is ignored
                // without error.
                if (v instanceof TextView) {
                    ((TextView)v).setText(allTitles.get(i));
                }
            }

            if (setSubtitles) {
                View v = view.findViewById(ResourceIds.ViewIds.slideshow_subtitle);
                if (v instanceof TextView) {
                    ((TextView)v).setText(allSubtitles.get(i));
                }
            }

            // Buffered in slide order; setAdapter passes the views to the adapter in this same
            // order.
            this.slideViews.add(view);
        }

        // createAdapter's return type makes a non-null result a SlideshowAdapter, so setAdapter
        // moves the buffered views into it and empties slideViews.
        SlideshowAdapter adapter = createAdapter();
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    /**
     * Parcelable state holding the superclass state plus the current page index.
     */
    public static class SavedState extends AbsSavedState {
        /**
         * Rebuilds a SavedState from a Parcel through the Parcel constructor below, as Parcelable
         * requires.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        protected final int currentItem;

        public SavedState(Parcelable parcelable, int currentItem) {
            super(parcelable);
            this.currentItem = currentItem;
        }

        public SavedState(Parcel source) {
            // Reads the superclass state first and the index second, the same order writeToParcel
            // writes them; changing one order without the other would pair the wrong values.
            super((Parcelable) source.readParcelable(SavedState.class.getClassLoader()));
            this.currentItem = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state, matching the read order in the Parcel
            // constructor.
            out.writeInt(this.currentItem);
        }
    }
}
