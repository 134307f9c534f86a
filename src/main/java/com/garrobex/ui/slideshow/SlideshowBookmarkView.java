package com.garrobex.ui.slideshow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.garrobex.ui.pagerbookmark.PagerBookmarkView;

/**
 * <p>
 *     A pager bookmark UI which supports custom styling of the bookmark images. Styling of the
 *     bookmark is done in code or in the layout XML.
 * </p>
 */
public class SlideshowBookmarkView extends PagerBookmarkView {

    protected int bookmarkBackground;
    protected int bookmarkForeground;

    /**
     * <p>
     *     Creates a new {@link SlideshowBookmarkView} with the given attributes and no default
     *     style.
     * </p>
     *
     * @param context
     *     The {@link Context} to which the new {@link SlideshowBookmarkView} should be
     *     "attached".
     * @param attrs
     *     The attributes specified in an XML layout that can override the defaults for the
     *     {@link SlideshowBookmarkView}.
     */
    public SlideshowBookmarkView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    /**
     * <p>
     *     Creates a new {@link SlideshowBookmarkView} with the given attributes.
     * </p>
     *
     * @param context
     *     The {@link Context} to which the new {@link SlideshowBookmarkView} should be
     *     "attached".  This will generally be the {@link android.app.Activity} into which the
     *     {@link SlideshowBookmarkView} instance is inflated.
     * @param attrs
     *     The attributes specified in an XML layout that can override the defaults for the
     *     {@link SlideshowBookmarkView}.
     * @param defStyleAttr
     *     The default style attribute.
     * @param defStyleRes
     *     The default style resource.
     */
    public SlideshowBookmarkView(final Context context, final AttributeSet attrs,
            final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Theme default for the bookmark background. resourceId stays 0 if the theme does not
        // define the attribute.
        final TypedValue bookmarkBackground = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                bookmarkBackground, true);

        int backgroundId = bookmarkBackground.resourceId;
        int foregroundId = 0;
        // XML values replace the defaults only when present. The foreground has no theme default
        // and otherwise stays 0.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                ResourceIds.StyleableIds.SlideshowBookmarkView, defStyleAttr, defStyleRes);

            if (a.hasValue(ResourceIds.StyleableIds.SlideshowBookmarkView_slideshow_bookmarkBackground)) {
                backgroundId = a.getResourceId(
                        ResourceIds.StyleableIds.SlideshowBookmarkView_slideshow_bookmarkBackground,
                        backgroundId);
            }
            if (a.hasValue(ResourceIds.StyleableIds.SlideshowBookmarkView_slideshow_bookmarkForeground)) {
                foregroundId = a.getResourceId(
                        ResourceIds.StyleableIds.SlideshowBookmarkView_slideshow_bookmarkForeground,
                        foregroundId);
            }
            // The TypedArray must be recycled once read.
            a.recycle();
        }
        // The setters store the ids so createChildView styles bookmarks added later. They also
        // restyle any children already present.
        setBookmarkBackground(backgroundId);
        setBookmarkForeground(foregroundId);
    }

    /**
     * Sets the background image for all of the bookmark ImageView objects in the
     * SlideshowBookmarkView.
     * @param backgroundId The resource id for the background image to set.
     */
    public void setBookmarkBackground(final int backgroundId) {
        this.bookmarkBackground = backgroundId;

        final int count = getChildCount();
        // Applied to every child, whatever its type.
        for (int i = 0; i < count; i++) {
            getChildAt(i).setBackgroundResource(bookmarkBackground);
        }
    }

    /**
     * Sets the foreground images for all of the bookmark ImageView objects in the
     * SlideshowBookmarkView.
     * @param foregroundId The resource id for the foreground image to set.
     */
    public void setBookmarkForeground(final int foregroundId) {
        this.bookmarkForeground = foregroundId;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Only ImageView children can take a foreground image.
            if (child instanceof ImageView) {
                ((ImageView) child).setImageResource(bookmarkForeground);
            }
        }
    }

    /**
     * Creates an ImageView for a bookmark, styled with the current background and foreground.
     * @return The created ImageView.
     */
    @Override
    protected View createChildView() {
        final ImageView imageView = new ImageView(getContext());

        // 0 means no resource was given, so the view keeps its own default.
        if (bookmarkBackground != 0) {
            imageView.setBackgroundResource(bookmarkBackground);
        }

        if (bookmarkForeground != 0) {
            imageView.setImageResource(bookmarkForeground);
        }
        return imageView;
    }
}
