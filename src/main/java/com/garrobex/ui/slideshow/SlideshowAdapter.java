package com.garrobex.ui.slideshow;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrobex.ui.pagerbookmark.ViewCachePagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 *     A {@link com.garrobex.ui.pagerbookmark.ViewCachePagerAdapter} which supports vector
 *     animations on {@link AnimatedVectorDrawable}s.
 * </p>
 */
public class SlideshowAdapter extends ViewCachePagerAdapter {

    /**
     * Animation callbacks (register and clear) exist on AnimatedVectorDrawable only from API 23,
     * so layer chaining and callback clearing are skipped below that level.
     */
    protected final static boolean preMarshmallow = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES
            .M;
    protected final List<View> views = new ArrayList<>();
    protected final Set<EdgeListener> listeners = new HashSet<>();
    /**
     * Animations started by startLayerAnimations. They are kept so clearAnimations can drop their
     * pending chain callbacks, and each entry is removed when its animation ends.
     */
    protected final Set<AnimatedVectorDrawable> runningAnimations = new HashSet<>();
    /**
     * currentPosition is the last page passed to onPageSelected. selectedPosition is the page the
     * pager last settled on when idle. Both are -1 until first set.
     */
    protected int currentPosition = -1;
    protected int selectedPosition = -1;
    protected int scrollState;

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public View createItemView(final ViewGroup container, final int position) {
        // Returns the stored view itself rather than building one, so the list holds every page
        // view for as long as it stays in the adapter.
        return this.views.get(position);
    }

    @Override
    public Object getItemKey(final int position) {
        // The view object serves as its own key.
        return this.views.get(position);
    }

    @Override
    public void finishRemoval(final int removalPosition) {
        // Only drops the view from the list; no change notification is sent here.
        this.views.remove(removalPosition);
    }

    /**
     * Called when the slideshow is scrolled. Triggers callbacks to {@link EdgeListener} when
     * applicable.
     *
     * @param position The position of the first page currently in view
     * @param positionOffset The amount of horizontal screen space offset between the first page
     *                       currently in view and the page at (position+1).  This will be a
     *                       value between 0 and 1.
     * @param positionOffsetPixels The pixel offset at the first page currently in view
     */
    @Override
    public void onPageScrolled(final int position, final float positionOffset,
                               final int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // Scroll state 1: the user is dragging the pager.
        if (!listeners.isEmpty() && scrollState == ViewPager.SCROLL_STATE_DRAGGING
                && position == currentPosition) {
            // Page 0 with zero pixel offset means dragging backward past the first page. On the
            // last page, position equals it only when dragging forward, since a backward drag
            // reports position - 1.
            if (position == 0 && positionOffsetPixels == 0) {
                for (final EdgeListener listener : listeners) {
                    listener.onStartReached();
                }
            } else if (position == views.size() - 1) {
                for (final EdgeListener listener : listeners) {
                    listener.onEndReached();
                }
            }
        }
    }

    /**
     * Called when the slideshow position changes. Starts the animations of the newly selected
     * page.
     *
     * @param position The new position of the slideshow.
     */
    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);

        // -1: no position has been selected yet.
        if (selectedPosition == -1) {
            setSelectedPosition(position);
        }

        // Drops pending chain callbacks of the previous page so its queued layers never start.
        // Animations already playing are not stopped.
        if (!preMarshmallow) {
            clearAnimations();
        }

        ImageView view = views.get(position).findViewById(ResourceIds.ViewIds
                .slideshow_image);
        // Animations start only when moving off the last settled page. Returning to that page
        // before the pager goes idle does not restart them.
        if (view != null && position != selectedPosition) {
            Drawable d = view.getDrawable();
            if (d instanceof AnimatedVectorDrawable) {
                startAnimation((AnimatedVectorDrawable) d);
            } else if (!preMarshmallow && d instanceof LayerDrawable) {
                startLayerAnimations((LayerDrawable) d);
            }
        }

        // Updated after the animation check. onPageScrolled and onPageScrollStateChanged compare
        // against it.
        currentPosition = position;
    }

    /**
     * Called when the swiping state of the slideshow changes. Updates the selected position
     * when the slideshow becomes idle.
     *
     * @param state The new swipe state.  One of SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING,
     *              or SCROLL_STATE_SETTLING.
     */
    @Override
    public void onPageScrollStateChanged(final int state) {
        super.onPageScrollStateChanged(state);

        // Before any onPageSelected call, this falls back to the pager's own current item.
        int position = currentPosition == -1
                && viewPager != null ? viewPager.getCurrentItem() : currentPosition;

        // State 0: idle; position -1: no position known.
        if (state == ViewPager.SCROLL_STATE_IDLE && position != -1) {
            // The selected position is committed only once scrolling stops.
            setSelectedPosition(position);
        }

        scrollState = state;
    }

    /**
     * Adds a view to the internal {@link List} of views at the last index. The adapter is notified
     * of the data change.
     *
     * @param view The view to add to the {@link List}.
     */
    public void addView(final View view) {
        insertView(views.size(), view);
    }

    /**
     * Adds a view to the internal {@link List} of View at a position specified by the index param.
     * The adapter is notified of the data change.
     *
     * @param index Index to insert the view.
     * @param view  View to add into the {@link List}.
     */
    public void insertView(final int index, final View view) {
        // index must lie in 0..size, or List.add throws.
        views.add(index, view);
        notifyDataSetChanged();
    }

    /**
     * Adds an  {@link EdgeListener} to be notified when the user has scrolled to the start or end
     * of the slideshow.
     *
     * @param listener The listener to be notified.
     */
    public void addListener(final EdgeListener listener) {
        // Backed by a Set, so adding the same listener twice registers it once, and notification
        // order is unspecified.
        listeners.add(listener);
    }

    /**
     * Sets the selected position to the specified position.
     *
     * @param position The position to set as the selected position.
     */
    protected void setSelectedPosition(final int position) {
        selectedPosition = position;
    }

    /**
     * Starts running an animation.
     *
     * @param animation The animation to animate.
     */
    protected void startAnimation(final AnimatedVectorDrawable animation) {
        animation.start();
    }

    /**
     * Starts running all the animations on a supplied {@link LayerDrawable}, one after another.
     *
     * @param drawable The {@link LayerDrawable} containing the animations.
     */
    protected void startLayerAnimations(final LayerDrawable drawable) {
        // Plays the AnimatedVectorDrawable layers in layer order, each starting when the previous
        // one ends. Other layers are skipped without breaking the chain. For example, layers [a,
        // color, b, c] start a now, b after a ends, and c after b ends.
        final int count = drawable.getNumberOfLayers();
        AnimatedVectorDrawable lastAnimation = null;
        for (int i = 0; i < count; i++) {
            final Drawable d = drawable.getDrawable(i);
            if (d instanceof AnimatedVectorDrawable) {
                final AnimatedVectorDrawable animation = (AnimatedVectorDrawable) d;
                if (lastAnimation == null) {
                    startAnimation(animation);
                } else {
                    lastAnimation.registerAnimationCallback(new Animatable2.AnimationCallback() {
                        @Override
                        public void onAnimationEnd(final Drawable drawable) {
                            super.onAnimationEnd(drawable);
                            if (drawable instanceof AnimatedVectorDrawable) {
                                // The finished animation is no longer pending, while the one
                                // started next stays tracked.
                                runningAnimations.remove(drawable);
                            }
                            startAnimation(animation);
                        }
                    });
                }
                runningAnimations.add(animation);
                lastAnimation = animation;
            }
        }
    }

    /**
     * Clears the callbacks of the tracked animations and removes them from the running animations
     * set.
     */
    protected void clearAnimations() {
        // Only callbacks are cleared. An animation already playing keeps running, but the next one
        // in its chain never starts.
        for (final AnimatedVectorDrawable runningAnimation : runningAnimations) {
            runningAnimation.clearAnimationCallbacks();
        }
        runningAnimations.clear();
    }

    /**
     * <p>
     *     A listener that can be added to the {@link SlideshowAdapter}. Notifies on scroll
     *     events at the start and end of the slideshow.
     * </p>
     */
    public static interface EdgeListener {
        /**
         * Called when scrolling to the start of the slideshow.
         */
        public void onStartReached();

        /**
         * Called when scrolling to the end of the slideshow.
         */
        public void onEndReached();
    }
}
