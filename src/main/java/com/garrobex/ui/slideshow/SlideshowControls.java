package com.garrobex.ui.slideshow;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.ui.pagerbookmark.PagerNavigationStrip;

/**
 * <p>
 *     A {@link android.content.res.Resources.Theme}d navigational strip for use with
 *     {@link com.garrobex.ui.pagerbookmark.ViewCachePagerAdapter} instances, allowing easy
 *     toggling between slides.
 * </p>
 */
public class SlideshowControls extends PagerNavigationStrip {

    protected final int itemBackground;
    protected SlideshowBookmarkView bookmarkView;

    /**
     * <p>
     *     Creates a new {@link PagerNavigationStrip} with the given attributes.
     * </p>
     *
     * @param context
     *     The {@link Context} to which the new {@link PagerNavigationStrip} should be "attached".
     *     This will generally be the {@link android.app.Activity} into which the
     *     {@link PagerNavigationStrip} instance is inflated.
     * @param attrs
     *     The attributes specified in an XML layout that can override the defaults for the
     *     {@link PagerNavigationStrip}.
     * @param defStyleAttr
     *     An attribute in the current theme that contains a reference to a default style resource
     *     for the {@link PagerNavigationStrip}.
     * @param defStyleRes
     *     A resource identifier which specifies a default style resource for the
     *     {@link PagerNavigationStrip}.
     */
    public SlideshowControls(final Context context, final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Theme background for the back and forward buttons. It is 0 if the theme lacks the
        // attribute, and the buttons then get none.
        final TypedValue itemBackground = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless,
                itemBackground, true);
        this.itemBackground = itemBackground.resourceId;

        int bookmarkForegroundId = 0;
        // Used only when the XML gives no bookmark size.
        int bookmarkWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        int bookmarkHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs,
                    ResourceIds.StyleableIds.SlideshowControls);

            if (a.hasValue(
                    ResourceIds.StyleableIds.SlideshowControls_slideshow_bookmarkLayoutWidth)) {
                // getDimension yields pixels as a float, and the cast truncates, so 12.8 becomes
                // 12.
                bookmarkWidth = (int) a.getDimension(
                        ResourceIds.StyleableIds.SlideshowControls_slideshow_bookmarkLayoutWidth,
                        bookmarkWidth);
            }
            if (a.hasValue(
                    ResourceIds.StyleableIds.SlideshowControls_slideshow_bookmarkLayoutHeight)) {
                bookmarkHeight = (int) a.getDimension(
                        ResourceIds.StyleableIds.SlideshowControls_slideshow_bookmarkLayoutHeight,
                        bookmarkHeight);
            }
            if (a.hasValue(
                    ResourceIds.StyleableIds.SlideshowControls_slideshow_bookmarkForeground)) {
                bookmarkForegroundId = a.getResourceId(
                        ResourceIds.StyleableIds.SlideshowControls_slideshow_bookmarkForeground,
                        bookmarkForegroundId);
            }
            a.recycle();
        }
        // Without an XML foreground no bookmark view is built here. The first bookmark setter
        // creates one later, without XML attributes. The same attrs are passed on so the bookmark
        // view reads its own styled attributes.
        if (bookmarkForegroundId != 0) {
            addBookmarkView(context, attrs, defStyleAttr, defStyleRes);
            setBookmarkLayoutWidth(bookmarkWidth);
            setBookmarkLayoutHeight(bookmarkHeight);
        }
    }

    /**
     * Sets the layout width of the bookmark view.
     * @param width The width, in pixels, to apply to the bookmark layout parameters.
     */
    public void setBookmarkLayoutWidth(final int width) {
        ensureBookmarkView();
        // The params object is changed in place, and the new width applies on the next layout of
        // the bookmark view.
        final ViewGroup.LayoutParams layoutParams = bookmarkView.getLayoutParams();
        layoutParams.width = width;
        bookmarkView.requestLayout();
    }

    /**
     * Sets the layout height of the bookmark view.
     * @param height The height, in pixels, to apply to the bookmark layout parameters.
     */
    public void setBookmarkLayoutHeight(final int height) {
        ensureBookmarkView();
        final ViewGroup.LayoutParams layoutParams = bookmarkView.getLayoutParams();
        layoutParams.height = height;
        bookmarkView.requestLayout();
    }

    /**
     * Sets the background image for all of the bookmark ImageView objects in the
     * SlideshowBookmarkView.
     * @param backgroundId The resource id for the background image to set.
     */
    public void setBookmarkBackground(final int backgroundId) {
        // Creates the bookmark view first if none exists, so styling can be set in code alone.
        ensureBookmarkView();

        bookmarkView.setBookmarkBackground(backgroundId);
    }

    /**
     * Sets the foreground images for all of the bookmark ImageView objects in the
     * SlideshowBookmarkView.
     * @param foregroundId The resource id for the foreground image to set.
     */
    public void setBookmarkForeground(final int foregroundId) {
        ensureBookmarkView();

        bookmarkView.setBookmarkForeground(foregroundId);
    }


    /**
     * Creates either a TextView or ImageView for the back button.
     *
     * @return the new view
     */
    @Override
    protected View createBackView() {
        final View rtn;
        // TextUtils.isEmpty treats null and "" alike, so a missing label gives an ImageView.
        if (!TextUtils.isEmpty(backButtonText)) {
            rtn = new TextView(getContext());
        } else {
            rtn = new ImageView(getContext());
        }

        if (itemBackground != 0) {
            rtn.setBackgroundResource(itemBackground);
        }

        return rtn;
    }

    /**
     * Creates either a TextView or ImageView for the forward button.
     *
     * @return the new view
     */
    @Override
    protected View createForwardView() {
        final View rtn;
        if (!TextUtils.isEmpty(forwardButtonText)) {
            rtn = new TextView(getContext());
        } else {
            rtn = new ImageView(getContext());
        }

        if (itemBackground != 0) {
            rtn.setBackgroundResource(itemBackground);
        }

        return rtn;
    }

    /**
     * Creates an instance of the bookmark view. Can be overridden by subclasses to inject
     * customizations.
     *
     * @param context The {@link Context} to which the new {@link PagerNavigationStrip} should be
     *                "attached".
     * @param attrs The attributes object to apply to bookmark view.
     * @param defStyleAttr The default style attribute.
     * @param defStyleRes The default style resource for the bookmark view.
     * @return The created {@link SlideshowBookmarkView}
     */
    protected SlideshowBookmarkView createBookmarkView(final Context context,
                                                       final AttributeSet attrs,
                                                       final int defStyleAttr,
                                                       final int defStyleRes) {
        return new SlideshowBookmarkView(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Ensures that a bookmark view is attached to this view.
     */
    protected void ensureBookmarkView() {
        // With null attrs and zero style arguments, a bookmark view created here gets only theme
        // defaults and no XML styling. This does nothing when one already exists.
        addBookmarkView(getContext(), null, 0, 0);
    }

    /**
     * Adds a bookmark view to this view if one does not exist already.
     *
     * @param context The {@link Context} to which the new {@link PagerNavigationStrip} should be
     *                "attached".
     * @param attrs The attributes object to apply to bookmark view.
     * @param defStyleAttr The default style attribute.
     * @param defStyleRes The default style resource for the bookmark view.
     */
    protected void addBookmarkView(final Context context,
                                   final AttributeSet attrs,
                                   final int defStyleAttr,
                                   final int defStyleRes) {
        // Created at most once. Later calls keep the existing view and ignore their arguments.
        if (bookmarkView == null) {
            bookmarkView = createBookmarkView(context, attrs, defStyleAttr, defStyleRes);
            // The default size is MATCH_PARENT by WRAP_CONTENT. The bookmark size setters edit
            // these params.
            addView(bookmarkView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
