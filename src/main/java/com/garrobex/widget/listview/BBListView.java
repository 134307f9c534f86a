package com.garrobex.widget.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.garrobex.locale.LocaleManager;

import java.util.HashMap;
import java.util.Map;

public class BBListView extends FrameLayout {
    private static int vibrationPatternResId = R.array.config_VibrationPattern;
    private static long[] vibrationPattern;
    private Drawable selector;
    private boolean drawSelectorOnTop;
    private View selectorView;
    private boolean longPressConsumed;
    private long lastDownTime = 0;
    private long lastUpTime = 0;
    private ScaleGestureDetector scaleDetector;
    private boolean scaleHandled = false;
    private int selectorTargetViewId = -1;
    private int touchSlop = 0;
    MotionEvent downEvent = null;
    private View emptyView;
    private int emptyViewId = -1;
    private boolean dividersEnabled;
    private boolean stickyHeadersEnabled;
    /**
     * 0 is none, 1 single choice, 2 multiple choice, and 3 multiple choice inside an action mode
     * started by long press.
     */
    private int choiceMode = AbsListView.CHOICE_MODE_NONE;
    private ActionModeCallbackWrapper multiChoiceCallback;
    private ActionMode actionMode;
    /**
     * Maps adapter position to the stable id read when the item was checked. Its size is the
     * checked count, and a row counts as checked when its position is a key.
     */
    private HashMap<Integer, Long> checkedItemIds;
    private DividerItemDecor dividerDecoration;
    private StickyHeaderItemDecor stickyHeaderDecoration;
    private GestureDetector tapDetector;
    private ItemGestureListener itemGestureListener;
    private GestureDetector longPressDetector;
    private int dividerMargin;
    private int thinDividerColor;
    private int thickDividerColor;
    private Vibrator vibrator;
    private int footerPadding;
    private RecyclerView.AdapterDataObserver dataObserver;
    private KeyShortcutListener keyShortcutListener;
    private View touchedView;
    BBRecyclerView recyclerView;
    private boolean headerIsRowItem = false;

    /**
     * Implemented by row views that draw their own borders. They receive whether they and their
     * neighbouring children are checked, with neighbour state taken from the activated flag.
     */
    public interface ItemBorderListener {
        void onBorderStateChanged(boolean itemChecked, boolean previousItemChecked, boolean nextItemChecked);
    }

    private class DataObserver extends RecyclerView.AdapterDataObserver {
        DataObserver() {
            super();
        }

        @Override
        public void onChanged() {
            // After an unspecified change, stored positions may no longer be valid, so each
            // checked entry is matched again by its stable id. Passing false drops entries whose
            // id can no longer be found anywhere.
            restoreCheckedItems(checkedItemIds, false);
            updateEmptyState();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Doesn't affect selection.
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // When rows are inserted, we need to shift the existing checked positions.
            HashMap<Integer, Long> oldStates = checkedItemIds;
            // A fresh map is built instead of editing keys in place, so a shifted key cannot
            // overwrite one that has not moved yet. Positions at or after positionStart move up by
            // itemCount, and their ids are read again at the new position. For example, checked
            // {2, 5} with positionStart 3 and itemCount 2 becomes {2, 7}.
            checkedItemIds = new HashMap<Integer, Long>(0);
            for (int oldPos : oldStates.keySet()) {
                if (oldPos >= positionStart) {
                    checkedItemIds.put(oldPos + itemCount, getAdapter().getItemId(oldPos + itemCount));
                } else {
                    checkedItemIds.put(oldPos, getAdapter().getItemId(oldPos));
                }
            }

            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            // When rows are removed, we need to shift the existing checked positions.
            HashMap<Integer, Long> oldStates = checkedItemIds;
            // Positions inside [positionStart, positionStart + itemCount) are dropped, and an
            // uncheck is reported while an action mode is running. Later positions move down by
            // itemCount. Example: checked {1, 4, 6} with positionStart 3 and itemCount 2 gives {1,
            // 4}, where the new 4 is the old 6.
            checkedItemIds = new HashMap<Integer, Long>(0);
            for (int oldPos : oldStates.keySet()) {
                if (oldPos >= positionStart && oldPos < positionStart + itemCount) {
                    continue;
                } else if (oldPos >= positionStart + itemCount){
                    checkedItemIds.put(oldPos - itemCount, getAdapter().getItemId(oldPos - itemCount));
                } else {
                    checkedItemIds.put(oldPos, getAdapter().getItemId(oldPos));
                }
            }
            for (int oldPos : oldStates.keySet()) {
                if (actionMode != null && oldPos >= positionStart && oldPos < positionStart + itemCount) {
                    multiChoiceCallback.onItemCheckedStateChanged(actionMode, oldPos, oldStates.get(oldPos), false);
                }
            }

            updateEmptyState();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            HashMap<Integer, Long> movedStates = checkedItemIds;
            shiftCheckedStates(fromPosition, itemCount, false);
            onItemRangeInserted(toPosition, itemCount);

            for (int i = 0; i < itemCount; i++) {
                if (movedStates.containsKey(fromPosition + i)) {
                    checkedItemIds.put(toPosition + i, getAdapter().getItemId(toPosition + i));
                }
            }
        }

        // Drops the checked states of a range of items that left its place and shifts the following ones back.
        private void shiftCheckedStates(int itemStart, int itemCount, boolean isRemoval) {
            HashMap<Integer, Long> oldStates = checkedItemIds;
            // Example: checked {2, 4, 7} with itemStart 3 and itemCount 2 gives {2, 5}. Position 4
            // is dropped and 7 moves to 5.
            checkedItemIds = new HashMap<Integer, Long>(0);
            for (int oldPos : oldStates.keySet()) {
                if (oldPos >= itemStart && oldPos < itemStart + itemCount) {
                    if (actionMode != null) {
                        multiChoiceCallback.onItemCheckedStateChanged(actionMode, oldPos, oldStates.get(oldPos), false);
                    }
                } else if (oldPos >= itemStart + itemCount) {
                    checkedItemIds.put(oldPos - itemCount, getAdapter().getItemId(oldPos - itemCount));
                } else {
                    checkedItemIds.put(oldPos, getAdapter().getItemId(oldPos));
                }
            }

            updateEmptyState();
        }
    }

    private class ActionModeCallbackWrapper implements MultiChoiceModeListener {
        private MultiChoiceModeListener callback;

        public void setCallback(MultiChoiceModeListener callback) {
            this.callback = callback;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Without a client callback this returns false, which aborts the action mode.
            // startActionMode then yields null, and mode 3 never checks items.
            return callback != null && callback.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (callback != null) {
                return callback.onPrepareActionMode(mode, menu);
            }
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (callback != null) {
                return callback.onActionItemClicked(mode, item);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clear selection when action mode exits.
            clearCheckedItems(false);
            actionMode = null; // Action mode should be null when onDestroyActionMode is called
            // The client callback runs after the checks are cleared and actionMode is null, so it
            // already sees the list out of selection.
            if (callback != null) {
                callback.onDestroyActionMode(mode);
            }
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (callback != null) {
                callback.onItemCheckedStateChanged(mode, position, id, checked);
            }

            // Close action mode when all items are deselected.
            if (getCheckedItemCount() == 0 && mode != null) {
                // Finishing leads to onDestroyActionMode above, which clears the remaining checks.
                mode.finish();
            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            BBListAdapter adapter = getAdapter();

            if (adapter != null) {
                adapter.dispatchScale(detector);
            }

            // Returning true even without an adapter makes the detector treat each step as
            // consumed, so the scale factor stays relative to the previous event.
            return true;
        }
    }

    private class StickyLayoutManager extends LinearLayoutManager {
        public StickyLayoutManager(Context context) {
            super(context);
        }

        /**
         * Returns position minus the header and footer rows at or before it, with the scan range
         * clamped to the list. Example: with 10 items of which 2 are headers, passing the count 10
         * scans positions 0 to 9 and returns 8. The cost grows linearly with position.
         */
        private int getAdjustedPosition(int position) {
            BBListAdapter adapter = (BBListAdapter) recyclerView.getAdapter();

            // Bind position to list bounds
            int lastPosition = position < 0 ? 0
                    : position > adapter.getItemCount() - 1 ? adapter.getItemCount() - 1 : position;

            int headerCount = 0;
            for (int i = 0; i <= lastPosition; i++) {
                if (adapter.isHeaderItem(adapter.getItemViewType(i)) || adapter.isFooterItem(adapter.getItemViewType(i))) {
                    headerCount++;
                }
            }
            return position - headerCount;
        }

        @Override
        public void onInitializeAccessibilityEvent(RecyclerView.Recycler recycler, RecyclerView.State rvState, AccessibilityEvent ev) {
            AccessibilityRecordCompat a11yEvent = AccessibilityEventCompat.asRecord(ev);
            super.onInitializeAccessibilityEvent(recycler, rvState, ev);

            // -1 means no item count was set on the event, so the event is left untouched.
            if (a11yEvent.getItemCount() == -1) {
                return;
            }

            BBListAdapter adapter = (BBListAdapter) recyclerView.getAdapter();
            if (headerIsRowItem) {
                a11yEvent.setItemCount(adapter.getItemCount());
            } else {
                // Unless headers count as rows, accessibility reports only the real rows,
                // excluding headers and footers.
                a11yEvent.setItemCount(getAdjustedPosition(adapter.getItemCount()));
            }
        }

        @Override
        public void onInitializeAccessibilityEvent(AccessibilityEvent ev) {
            super.onInitializeAccessibilityEvent(ev);

            AccessibilityRecordCompat a11yEvent = AccessibilityEventCompat.asRecord(ev);

            if (a11yEvent.getToIndex() == -1 && a11yEvent.getFromIndex() == -1) {
                return;
            }

            BBListAdapter adapter = (BBListAdapter) recyclerView.getAdapter();

            int toIndex = findLastVisibleItemPosition();
            int fromIndex = findFirstVisibleItemPosition();

            if (toIndex == -1 || fromIndex == -1) {
                return;
            }

            if (headerIsRowItem) {
                a11yEvent.setToIndex(toIndex);
                a11yEvent.setFromIndex(fromIndex);
            } else {
                a11yEvent.setToIndex(getAdjustedPosition(toIndex));

                // Factor out headers preceding the first visible row.
                while (fromIndex < toIndex) {
                    if (!adapter.isHeaderItem(adapter.getItemViewType(fromIndex))
                            && !adapter.isFooterItem(adapter.getItemViewType(fromIndex))) {
                        break;
                    }
                    fromIndex++;
                }
                // Example: with a header at 0 and rows visible from 0 to 5, fromIndex moves to 1
                // and is reported as 1 - 1 = 0.
                a11yEvent.setFromIndex(getAdjustedPosition(fromIndex));
            }
        }
    }

    /**
     * Base BBListAdapter class. All adapters used within the BBListView must extend this class or its subclasses.
     *
     * @param <VH> The BBViewHolder type used by this adapter.
     */
    public abstract static class BBListAdapter<VH extends BBViewHolder> extends
            RecyclerView.Adapter<VH> {
        private ScaleGestureHandler scaleListener = null;

        /**
         * The override below throws, so stable ids are switched on through super. Checked state is
         * stored and matched again by item id.
         */
        public BBListAdapter() {
            // List view adapters only support stable ids.
            super.setHasStableIds(true);
        }

        @Override
        public final void setHasStableIds(boolean stableIds) {
            throw new UnsupportedOperationException(
                    "ListView Adapters have to support stable Ids");
        }

        @Override
        public long getItemId(int position) {
            // Subclasses must override this. Every check, shift and restore path calls getItemId,
            // so an adapter without it fails on the first check.
            throw new UnsupportedOperationException(
                    "ListView Adapters have to support stable Ids by implementing getItemId");
        }

        @Override
        public final void onAttachedToRecyclerView(RecyclerView rv) {
            super.onAttachedToRecyclerView(rv);

            // The recycler's parent is cast to BBListView, so the adapter may only be attached to
            // the recycler view that a BBListView owns.
            onAttachToListView((BBListView) rv.getParent());
        }

        @Override
        public final void onDetachedFromRecyclerView(RecyclerView rv) {
            onDetachFromListView((BBListView) rv.getParent());
        }

        /**
         * List view subclasses can override to be notified of attach events.
         */
        public void onAttachToListView(BBListView listView) {
        }

        /**
         * List view subclasses can override to be notified of detach events.
         */
        public void onDetachFromListView(BBListView listView) {
        }

        public boolean isSelectable(int position) {
            return !isHeaderItem(getItemViewType(position));
        }

        public int findPreviousFooter(int position) {
            // Walks backwards, including position itself. Returns -1 when no footer is at or
            // before it.
            for (int i = position; i >= 0; i--) {
                if (isFooterItem(getItemViewType(i))) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Returns whether or not the item at the necessary position in the adapter is checkable.
         * Defaults to true.
         *
         * @param position The item's position in the adapter. This is NOT the position within the visible group.
         * @return true if the item at the given position is checkable.
         */
        public boolean isItemCheckable(int position) {
            // Headers are never checkable by default. Override to exclude other rows as well.
            return !isHeaderItem(getItemViewType(position));
        }

        void dispatchScale(ScaleGestureDetector detector) {
            if (scaleListener != null) {
                scaleListener.handleScale(detector);
            }
        }

        boolean hasScaleListener() {
            return getScaleListener() != null;
        }

        public ScaleGestureHandler getScaleListener() {
            return scaleListener;
        }

        /**
         * Returns whether the given item type represents a header.
         *
         * @param itemType The itemType as returned by {@link #getItemViewType(int)}.
         * @return true if the itemType represents a header.
         */
        public boolean isHeaderItem(int itemType) {
            return false;
        }

        /**
         * Returns whether the given item type represents a footer.
         *
         * @param itemType The itemType as returned by {@link #getItemViewType(int)}.
         * @return true if the itemType represents a footer.
         */
        public boolean isFooterItem(int itemType) {
            return false;
        }

        public interface ScaleGestureHandler {
            /**
             * Handles change to the scale factor
             *
             * @param detector the detector firing the scale event
             */
            public void handleScale(ScaleGestureDetector detector);
        }
    }

    /**
     * The base BBViewHolder class. All BBListView adapters must have viewholders that extend this class or its subclasses.
     */
    public abstract static class BBViewHolder extends RecyclerView.ViewHolder {
        protected BBViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Whether a divider line is drawn under this row. Subclasses override this for rows that
         * take none.
         *
         * @return true to draw the divider under this row
         */
        public boolean isDivider() {
            return true;
        }
    }

    public interface MultiChoiceModeListener extends ActionMode.Callback {
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    /**
     * Returning true marks the gesture as handled, and the defaults handle nothing. A handled long
     * press also swallows the rest of its gesture.
     */
    public static class ItemGestureListener {
        public boolean onItemTap(int position, BBViewHolder holder) {
            return false;
        }

        public boolean onItemLongPress(int position, BBViewHolder holder) {
            return false;
        }
    }

    public interface KeyShortcutListener {
        void onKeyShortcut(KeyEvent event);
    }

    public BBListView(Context context) {
        super(context);
        initialize(context, null, 0, 0);
    }

    public BBListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0, 0);
    }

    public BBListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle, 0);
    }

    public BBListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize(context, attrs, defStyle, defStyleRes);
    }

    /**
     * A boolean value indicating whether dividers are displayed between list items.
     *
     * @param dividersEnabled Whether list dividers are enabled
     */
    public void setDividersEnabled(boolean dividersEnabled) {
        this.dividersEnabled = dividersEnabled;
        updateDecorations();
    }

    /**
     * Set the id of the recyclerView associated with the list view.
     *
     * @param id The the integer of the id to be used.
     */
    public void setRecyclerViewId(int id) {
        if (recyclerView != null) {
            recyclerView.setId(id);
        }
    }

    /**
     * @return A boolean value indicating whether dividers are displayed between list items.
     */
    public boolean getDividersEnabled() {
        return dividersEnabled;
    }

    /**
     * Set the inset of the item dividers in pixels. This inset indicates the amount of whitespace
     * that is preserved at the start edge of the divider (left in LTR, right in RTL).
     *
     * @param margin inset of the item dividers in pixels
     */
    public void setDividerMargin(int margin) {
        if (margin != dividerMargin) {
            this.dividerMargin = margin;
            updateDecorations();
        }
    }

    /**
     * @return inset of the item dividers in pixels
     */
    public int getDividerMargin() {
        return dividerMargin;
    }

    /**
     * Get the default color used for item dividers in the list view. Items not bounded by a checked state will use
     * this divider color.
     *
     * @return color of the default item divdiers in the BBListView
     */
    public int getThinDividerColor() {
        return thinDividerColor;
    }

    /**
     * Get the thick divider color for use with bounding checked items in the list view. In most cases this value should not be
     * used outside of the background drawn by the list itself.
     *
     * @return color used for thick item dividers in the list view
     */
    public int getThickDividerColor() {
        return thickDividerColor;
    }

    /**
     * A boolean value indicating whether sticky headers are enabled (header at top of view group stays visible as the view group scrolls)
     *
     * @param stickyHeadersEnabled  whether sticky headers are enabled
     */
    public void setStickyHeadersEnabled(boolean stickyHeadersEnabled) {
        this.stickyHeadersEnabled = stickyHeadersEnabled;
        updateDecorations();
    }

    /**
     * @return A boolean value indicating whether sticky headers are enabled (header at top of view group stays visible as the view group scrolls)
     */
    public boolean getStickyHeadersEnabled() {
        return stickyHeadersEnabled;
    }

    /**
     * The amount of padding to be applied to the bottom of the list view.
     *
     * @param padding The amount of padding to be applied to the bottom of the list view
     */
    public void setFooterPadding(int padding) {
        this.footerPadding = padding;
        // This replaces all recycler padding with bottom-only padding.
        recyclerView.setPadding(0, 0, 0, footerPadding);
        recyclerView.invalidate();
    }

    /**
     * Get the amount of padding applied to the bottom of the view.
     *
     * @return A value indicating the amount of padding applied to the bottom of the view.
     */
    public int getFooterPadding() {
        return footerPadding;
    }

    /**
     * Register a callback to be invoked when items are tapped or long pressed
     *
     * @param listener Item gesture listener receiving the gesture events
     */
    public void setItemGestureListener(ItemGestureListener listener) {
        this.itemGestureListener = listener;
    }

    /**
     * Sets the adapter for this view group.
     *
     * @param adapter The adapter to use.
     */
    @SuppressWarnings("unchecked")
    public void setAdapter(BBListAdapter adapter) {
        // This must run before setAdapter, because it reads the current adapter from recyclerView
        // to unregister from it.
        swapAdapterObservers(adapter, getAdapter());
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Get the adapter associated with this view group.
     *
     * @return The BBListAdapter
     */
    @SuppressWarnings("unchecked")
    public BBListAdapter getAdapter() {
        return (BBListAdapter)recyclerView.getAdapter();
    }

    /**
     * Scrolls the BBListView to show the item at position.
     *
     * @param position The item to be displayed.
     */
    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /**
     * Scrolls the BBListView by the offset provided.
     *
     * @param offset: The amount to scroll by.
     */
    public void smoothScrollByOffset(int offset) {
        recyclerView.smoothScrollBy(0, offset);
    }

    /**
     * Set whether or not the size of the whole view group is constant.
     *
     * @param hasFixedSize Set to true to indicate the BBListView has set bounds 
     *          (invalidations will not trigger a re-layout of the view group).
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
    }

    /**
     * Set the number of offscreen views to retain before adding them to the potentially shared recycled view pool.
     *
     * @param size Number of views to cache offscreen without needing to rebind
     */
    public void setItemViewCacheSize(int size) {
        recyclerView.setItemViewCacheSize(size);
    }

    /**
     * Returns the vertical scroll range of the list's recycler view.
     *
     * @return The vertical scroll range
     */
    @Override
    public int computeVerticalScrollRange() {
        return recyclerView.computeVerticalScrollRange();
    }

    /**
     * Returns the vertical extent of the scrollbar's thumb of the list's recycler view.
     *
     * @return The vertical extent of the scroll thumb
     */
    @Override
    public int computeVerticalScrollExtent() {
        return recyclerView.computeVerticalScrollExtent();
    }

    /**
     * Returns the number of item checked in the list.
     *
     * @return The check item count
     */
    public int getCheckedItemCount() {
        return checkedItemIds.size();
    }

    /**
     * Convenience method to check if an item at the specific position is checked
     * or not
     *
     * @return true if position is checked else false
     */
    public boolean isItemChecked(int position) {
        return checkedItemIds.get(position) != null;
    }

    /**
     * Returns the checked position of the item in the list in single choice mode. If there isn't
     * just one checked position in the list then -1 is returned
     *
     * @return The checked position or -1
     */
    public int getCheckedItemPosition() {
        // This applies only in single choice mode with exactly one entry; the loop returns that
        // one key.
        if (choiceMode == AbsListView.CHOICE_MODE_SINGLE && checkedItemIds.size() == 1) {
            for (Map.Entry<Integer, Long> entry : checkedItemIds.entrySet()) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /**
     * Returns a boolean array in which all checked positions are
     * set to true. The array is empty when the list has no choice mode.
     *
     * @return copy of the current checked positions
     */
    public SparseBooleanArray getCheckedItemPositions() {
        SparseBooleanArray checked = new SparseBooleanArray(checkedItemIds.size());
        // In mode 0 the result is empty even if entries remain in the map.
        if (choiceMode != AbsListView.CHOICE_MODE_NONE) {
            for (Map.Entry<Integer, Long> entry : checkedItemIds.entrySet()) {
                int position = entry.getKey();
                checked.put(position, true);
            }
        }
        return checked;
    }

    /**
     * Returns the item IDs of the checked items in the list.
     *
     * @return copy of the checked item IDs
     */
    public long[] getCheckedItemIds() {
        long[] checked = new long[checkedItemIds.size()];
        int index = 0;
        // The order follows HashMap iteration, not list position.
        for (Map.Entry<Integer, Long> entry : checkedItemIds.entrySet()) {
            checked[index++] = entry.getValue();
        }
        return checked;
    }

    /**
     * Returns the choice behavior of the list: 0 for none, 1 for single choice, 2 for multiple
     * choice and 3 for multiple choice in an ActionMode that is started on long press.
     *
     * @return the choice mode
     */
    public int getChoiceMode() {
        return choiceMode;
    }

    /**
     * Defines the choice behavior of the list: 0 for none, 1 for single choice, 2 for multiple
     * choice and 3 for multiple choice in an ActionMode that is started on long press.
     * Changing the mode clears all checked items.
     *
     * @param choiceMode the new choice mode
     */
    public void setChoiceMode(int choiceMode) {
        // Setting the same mode again keeps the current checks.
        if(this.choiceMode == choiceMode) {
            return;
        }

        // Leave ActionMode if exiting the modal multiple choice mode.
        if (actionMode != null) {
            // Finishing reaches onDestroyActionMode, which clears the checks. actionMode is nulled
            // here as well, so clearCheckedItems below takes the plain clear path without per-item
            // callbacks.
            actionMode.finish();
            actionMode = null;
        }

        clearCheckedItems(true);
        this.choiceMode = choiceMode;
    }

    /**
     * Register a callback to be invoked when an ActionMode should be created and destroyed.
     *
     * @param listener Listener that will manage the lifecycle of the selection ActionMode,
     *                Only used in the modal multiple choice mode.
     */
    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        multiChoiceCallback.setCallback(listener);
    }

    /**
     * Set a selector Drawable to use for indicating the currently pressed item.
     * Set Drawable instance must not be <code>null</code>.
     *
     * @param selectorId Resource of the selector drawablel
     */
    public void setSelector(int selectorId) {
        Drawable d = getContext().getDrawable(selectorId);
        if (d == null) {
            throw new IllegalArgumentException("Invalid selector resource ID");
        }

        setSelector(d);
    }

    /**
     * Set a Drawable to use as the list's selector.
     *
     * @param selector Drawable (must not be <code>null</code>) to use as the selector.
     */
    public void setSelector(Drawable selector) {
        if (selector == null) {
            throw new IllegalArgumentException("Invalid selector Drawable");
        }

        this.selector = selector;
        updateSelectorState();
    }

    /**
     * Sets the target view whose bounds the selector should conform to. By default, if
     * the selectorTargetViewId is not set the selector will conform to the bounds of the entire row. Ids that
     * are not valid will be ignored.
     *
     * @param selectorTargetViewId the id of a view located inside a row, by default row
     */
    public void setSelectorTargetViewId(int selectorTargetViewId) {
        this.selectorTargetViewId = selectorTargetViewId;
    }

    /**
     * Returns the selector {@link android.graphics.drawable.Drawable} that is used to draw the
     * selection in the list.
     *
     * @return the drawable used to display the selector
     */
    public Drawable getSelector() {
        return selector;
    }

    /**
     * Sets whether the selection should be drawn on top of the child views in this
     * BBListView. By default, the selection is drawn behind child views.
     *
     * @param onTop Whether to draw the selector in front of the children
     */
    public void setDrawSelectorOnTop(boolean onTop) {
        drawSelectorOnTop = onTop;
    }

    /**
     * Sets a view to show when the adapter is empty.
     *
     * @param emptyView View to display when no items are visible
     */
    public void setEmptyView(View emptyView) {
        final View oldEmptyView = this.emptyView;
        this.emptyView = emptyView;
        if (this.emptyView != null) {
            this.emptyView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent e) {
                    // Touchpad events are left to default handling, as in the list's own touch
                    // listener.
                    if (e.getSource() == InputDevice.SOURCE_TOUCHPAD) {
                        return false;
                    }

                    // The empty view feeds every event to the same scale detector, so pinching
                    // still works on an empty list when the adapter has a scale handler. The rules
                    // below match the list's.
                    scaleDetector.onTouchEvent(e);

                    boolean handled = false;
                    final boolean finishEvent = e.getActionMasked() == MotionEvent.ACTION_DOWN ||
                                                e.getActionMasked() == MotionEvent.ACTION_UP ||
                                                e.getActionMasked() == MotionEvent.ACTION_CANCEL;

                    BBListAdapter adapter = getAdapter();

                    if (adapter != null && adapter.hasScaleListener()) {
                        if (scaleDetector.isInProgress()) {
                            scaleHandled = true;
                            handled = true;
                        }

                        if (!handled && scaleHandled && !finishEvent) {
                            handled = true;
                        }

                        if (!handled && e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() > 1) {
                            handled = true;
                        }
                    }

                    if (finishEvent) {
                        scaleHandled = false;
                    }

                    return handled;
                }
            });
            this.emptyView.setNestedScrollingEnabled(true);
        } else {
            // No longer has an empty view, clean up empty views.
            if (oldEmptyView != null) {
                oldEmptyView.setOnTouchListener(null);
                oldEmptyView.setVisibility(INVISIBLE);
                super.removeView(oldEmptyView);
            }

            recyclerView.setVisibility(VISIBLE);
        }

        updateEmptyState();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState;

        Bundle bundle = new Bundle();
        superState = super.onSaveInstanceState();

        // The parent state is wrapped so that the recycler id and the choice state travel in one
        // Bundle. onRestoreInstanceState unwraps it under the same keys.
        bundle.putParcelable("state", superState);
        bundle.putInt("recyclerViewId", recyclerView.getId());
        saveChoiceState(bundle);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            final int recyclerViewId = bundle.getInt("recyclerViewId");
            // Every instance gets a generated recycler id, so the saved id is put back before the
            // children restore their own state. This lets the recycler view find its saved state
            // under the same id.
            recyclerView.setId(recyclerViewId);
            state = bundle.getParcelable("state");
            restoreChoiceState(bundle);
        }

        super.onRestoreInstanceState(state);
    }

    private void saveChoiceState(Bundle bundle) {
        bundle.putInt("mChoiceMode", choiceMode);
        if (checkedItemIds != null) {
            // This works because HashMap is Serializable; restoreChoiceState casts it back to the
            // same type.
            bundle.putSerializable("mCheckStateIdMap", checkedItemIds);
        }
    }

    @SuppressWarnings("unchecked")
    private void restoreChoiceState(Bundle bundle) {
        // The choice mode comes back from the bundle before the checks and replaces any value set
        // from XML or a setter.
        choiceMode = bundle.getInt("mChoiceMode");
        HashMap<Integer, Long> choices = (HashMap<Integer, Long>)bundle.getSerializable("mCheckStateIdMap");
        // In mode 3 with saved checks, the action mode is started again before the checks are
        // re-applied, so restoreCheckedItems can report each restored item to it.
        if (choices != null && !choices.isEmpty() && choiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL) {
            if (actionMode != null) {
                Log.w("BBListView", "Bundle loaded while already in action mode.");
            }
            actionMode = startActionMode(multiChoiceCallback);
        }
        restoreCheckedItems(choices, true);
    }

    private void restoreCheckedItems(HashMap<Integer, Long> states, boolean changeState) {
        if (states == null) {
            Log.d("BBListView", "checkStateIdMap is null");
            return;
        }

        BBListAdapter adapter = getAdapter();
        if (adapter == null) {
            Log.w("BBListView", "Adapter not set, selections not restored.");
            return;
        }

        int numItems = adapter.getItemCount();
        // On these early returns checkedItemIds is left as it was. A missing or empty adapter
        // keeps the old checks, and during state restore the saved checks are not applied at all.
        if (numItems <= 0) {
            Log.w("BBListView", "Adapter not ready, selections not restored.");
            return;
        }

        boolean idsChanged = false;
        // The field is replaced before iterating, so states may be the current map itself, as it
        // is when onChanged passes checkedItemIds.
        checkedItemIds = new HashMap<Integer, Long>(0);

        for (Map.Entry<Integer, Long> entry: states.entrySet()) {
            int position = entry.getKey();
            long id = entry.getValue();
            if (id != RecyclerView.NO_ID) {
                if (position < numItems && id == adapter.getItemId(position)) {
                    checkedItemIds.put(position, id);
                    idsChanged = false;
                    if (changeState && actionMode != null) {
                        multiChoiceCallback.onItemCheckedStateChanged(actionMode, position, id, true);
                    }
                } else {
                    idsChanged = true;
                }
            } else {
                // Entries without an id are dropped.
                idsChanged = false;
            }

            // Take into account the current data model.
            if (idsChanged) {
                // This is only reached when the stored id is not at its stored position.
                // findPositionForItemId scans the whole adapter, so the cost is up to one full
                // pass per moved entry.
                int newPosition = findPositionForItemId(id);
                // If the id is found, the item is checked at its new position. If it is not found,
                // it is kept at the old position only when restoring saved state; after a data
                // change it is dropped and reported unchecked.
                if (newPosition >= 0) {
                    checkedItemIds.put(newPosition, id);

                    if (changeState && actionMode != null) {
                        multiChoiceCallback.onItemCheckedStateChanged(actionMode, newPosition, id, true);
                    }
                } else if (changeState) {
                    checkedItemIds.put(position, id);

                    if (actionMode != null) {
                        multiChoiceCallback.onItemCheckedStateChanged(actionMode, position, id, true);
                    }
                } else if (actionMode != null) {
                    multiChoiceCallback.onItemCheckedStateChanged(actionMode, position, id, false);
                }
            }
        }
    }

    /**
     * Does a linear search for the given item Id in the adapter's data model.
     *
     * @param id Item Id
     * @return Index in the data model
     */
    private int findPositionForItemId(long id) {
        @SuppressWarnings("unchecked")
        BBListAdapter adapter = getAdapter();
        if (adapter == null) {
            return -1;
        }

        int numItems = adapter.getItemCount();
        for (int i = 0; i < numItems; i++) {
            if (id == adapter.getItemId(i)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        super.setNestedScrollingEnabled(enabled);
        // This can run from the View constructor before initialize creates recyclerView, hence the
        // null guard.
        if (recyclerView != null) {
            recyclerView.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
        // This can run from the View constructor before initialize creates recyclerView, hence the
        // null guard.
        if (recyclerView != null) {
            recyclerView.setOverScrollMode(mode);
        }
    }

    /**
     * Register a callback to be invoked when key shortcut events are received by list view.
     * @param listener Listener that will be notified of every key shortcut event.
     */
    public void setOnDispatchKeyShortcutEventListener(KeyShortcutListener listener) {
        keyShortcutListener = listener;
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        boolean handled = true;
        // Page keys scroll by one full recycler height; at the matching edge they play a bounce
        // instead.
        int height = recyclerView.getHeight();

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_PAGE_UP:
                if (recyclerView.isAtTop()) {
                    animateBounceDown();
                } else {
                    smoothScrollByOffset(-height);
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                if (recyclerView.isAtBottom()) {
                    animateBounceUp();
                } else {
                    smoothScrollByOffset(height);
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                if (recyclerView.isAtTop()) {
                    animateBounceDown();
                } else {
                    scrollToPosition(0);
                }
                handled = true;
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                if (getAdapter() == null) {
                    break;
                }

                if (recyclerView.isAtBottom()) {
                    animateBounceUp();
                } else {
                    scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
                }
                handled = true;
                break;
            default:
                handled = super.dispatchKeyShortcutEvent(event);
                break;
        }

        // The listener hears every shortcut event, whether or not it was handled above.
        if (keyShortcutListener != null) {
            keyShortcutListener.onKeyShortcut(event);
        }

        return handled;
    }

    LocaleManager getShortcutManager() {
        LocaleManager manager = LocaleManager.getInstance();

        if (manager == null) {
            LocaleManager.init(getContext().getApplicationContext());
            manager = LocaleManager.getInstance();
        }

        return manager;
    }

    Animation createBounceAnimation(boolean up) {
        // getDimension returns the value already converted to pixels.
        float offsetInPx = getResources().getDimension(R.dimen.listview_bounce_offset);
        float offset = up ? -offsetInPx : offsetInPx;

        Animation a = new TranslateAnimation(0, 0, 0, offset);
        // One repeat in REVERSE mode moves the list by the offset and back, 150 ms each way, about
        // 300 ms in all. Up uses a negative offset.
        a.setRepeatCount(1);
        a.setRepeatMode(Animation.REVERSE);

        a.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
        a.setDuration(150);

        return a;
    }

    void animateBounceUp() {
        recyclerView.startAnimation(createBounceAnimation(true));
    }

    void animateBounceDown() {
        recyclerView.startAnimation(createBounceAnimation(false));
    }

    /**
     * Initializes the view from the default resources and the XML attributes.
     */
    private void initialize(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        dividersEnabled = getResources().getBoolean(R.bool.bblistview_default_dividers_enabled);
        stickyHeadersEnabled = getResources().getBoolean(R.bool.bblistview_default_sticky_headers_enabled);
        choiceMode = AbsListView.CHOICE_MODE_NONE;
        dividerMargin = getResources().getDimensionPixelSize(R.dimen.divider_margin_start);
        thinDividerColor = ContextCompat.getColor(context, R.color.divider_color);
        thickDividerColor = ContextCompat.getColor(context, R.color.thick_divider_color);
        // The threshold is half the system slop. With a scaled slop of 16 px, the press highlight
        // hides once the finger moves more than 8 px.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() / 2;

        if (attrs != null) {
            // Load values from XML attributes
            TypedArray attributes = context.obtainStyledAttributes(attrs,
                    R.styleable.BBListView, defStyle, defStyleRes);
            if (attributes != null) {
                // Each attribute falls back to the resource default read above. Choice mode,
                // footer padding, draw-on-top and the view ids fall back to fixed values instead.
                dividersEnabled = attributes.getBoolean(R.styleable.BBListView_bblDividersEnabled, dividersEnabled);
                stickyHeadersEnabled = attributes.getBoolean(R.styleable.BBListView_bblStickyHeadersEnabled, stickyHeadersEnabled);
                choiceMode = attributes.getInteger(R.styleable.BBListView_bblChoiceMode, AbsListView.CHOICE_MODE_NONE);
                selector = attributes.getDrawable(R.styleable.BBListView_bblListSelector);
                drawSelectorOnTop = attributes.getBoolean(R.styleable.BBListView_bblDrawSelectorOnTop, false);
                emptyViewId = attributes.getResourceId(R.styleable.BBListView_bblEmptyView, -1);
                dividerMargin = attributes.getDimensionPixelSize(R.styleable.BBListView_bblDividerMargin, dividerMargin);
                footerPadding = attributes.getDimensionPixelSize(R.styleable.BBListView_bblFooterPadding, 0);
                selectorTargetViewId = attributes.getResourceId(R.styleable.BBListView_bblSelectorTargetViewId, -1);
                attributes.recycle();
            }
        }

        // Without an XML selector, the theme's selectableItemBackground is used;
        // createDefaultSelector throws if it cannot be resolved.
        if (selector == null) {
            selector = createDefaultSelector();
        }

        updateSelectorState();

        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A gesture that already produced a long press reports its tap as handled without
                // acting on it.
                if (longPressConsumed) {
                    return true;
                }

                final View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (view == null) {
                    return false;
                }

                final int position = recyclerView.getChildLayoutPosition(view);

                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }

                // In single and multiple mode, and in mode 3 while its action mode runs, a tap
                // toggles the row and is not passed to itemGestureListener. Otherwise, or for rows
                // that cannot be checked, applyCheckChange declines and the tap goes to the
                // listener.
                if (performItemCheck(position, !isItemChecked(position))) {
                    return true;
                }

                if (itemGestureListener != null) {
                    BBViewHolder holder = (BBViewHolder) recyclerView.getChildViewHolder(view);

                    if (holder != null) {
                        return itemGestureListener.onItemTap(recyclerView.getChildLayoutPosition(view), holder);
                    }
                }

                return false;
            }
        });
        tapDetector.setOnDoubleTapListener(null);
        // With long press off, this detector reports onSingleTapUp even after a long hold. The
        // separate long-press detector and longPressConsumed decide which of the two wins.
        tapDetector.setIsLongpressEnabled(false);

        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false lets onTouchEvent pass the same ACTION_DOWN on to the tap
                // detector, which needs it to recognize the tap.
                lastDownTime = SystemClock.uptimeMillis();
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (getAdapter() == null) {
                    return;
                }
                long timeBetweenDownAndUp = lastUpTime - lastDownTime;
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN && timeBetweenDownAndUp < 500 && timeBetweenDownAndUp > 0) {
                    return;
                }

                // touchedView comes from the ACTION_DOWN of this gesture, not from this event's
                // coordinates.
                int position = recyclerView.getChildLayoutPosition(touchedView);

                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                boolean handled = false;

                // A long press in mode 3 starts the action mode and checks the pressed row. While
                // an action mode is already running, a long press does nothing here and is not
                // passed to the gesture listener.
                if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL && getAdapter().isItemCheckable(position)) {
                    // If the ActionMode is already running, then there is no need to proceed on a long click
                    if (actionMode != null) {
                        return;
                    }

                    actionMode = startActionMode(multiChoiceCallback);
                    if (actionMode != null) {
                        performItemCheck(position, !isItemChecked(position));
                    }
                    if (vibrator != null && vibrator.hasVibrator()) {
                        try {
                            // -1 plays the pattern once without repeating. A missing vibrate
                            // permission throws SecurityException, which only loses the feedback.
                            vibrator.vibrate(vibrationPattern, -1);
                        } catch (SecurityException exc) {
                            Log.d("View", "Vibrator not available");
                        }
                    }

                    handled = true;
                }

                // The gesture listener gets a long press only when the action mode branch did not
                // take it. The holder comes from the child under the event, and the position comes
                // from touchedView.
                if (!handled && itemGestureListener != null) {
                    final View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (view != null) {
                        BBViewHolder holder = (BBViewHolder) recyclerView.getChildViewHolder(view);
                        if (holder != null) {
                            handled = itemGestureListener.onItemLongPress(position, holder);
                        }
                    }
                }

                // Marking the long press consumed makes onTouchEvent swallow the rest of the
                // gesture and makes onSingleTapUp return early.
                if (handled) {
                    longPressConsumed = true;
                    if (isSelectorActive()) {
                        // Remove the highlight
                        clearPressedState();
                    }
                }
            }
        });
        longPressDetector.setIsLongpressEnabled(true);
        longPressDetector.setOnDoubleTapListener(null);

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        multiChoiceCallback = new ActionModeCallbackWrapper();
        checkedItemIds = new HashMap<Integer, Long>(0);

        dataObserver = new DataObserver();

        BBRecyclerView.TouchEventListener touchEventListener = new BBRecyclerView.TouchEventListener() {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) {
                // Calling onTouchEvent during interception feeds every event of the gesture to the
                // detectors, including the events the recycler view goes on to scroll with.
                boolean result = onTouchEvent(e);
                // Intercept the touch if the list allows checking items. `result == false` means we should allow scrolling the list.
                return !result && (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE ||
                        choiceMode == AbsListView.CHOICE_MODE_SINGLE ||
                        (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL && actionMode != null)) ? true : result;
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                if (e.getSource() == InputDevice.SOURCE_TOUCHPAD) {
                    return false;
                }

                // Only multi-pointer events feed the scale detector here, while the empty view
                // feeds it every event.
                if (e.getPointerCount() > 1) {
                    scaleDetector.onTouchEvent(e);
                }

                // handleSelectorTouch must run before the gesture detectors. It records
                // touchedView and the down event at ACTION_DOWN, and the long-press handler later
                // reads touchedView to find the pressed row.
                handleSelectorTouch(e);

                final boolean handledHere;
                final boolean finishEvent = e.getActionMasked() == MotionEvent.ACTION_DOWN ||
                                            e.getActionMasked() == MotionEvent.ACTION_UP ||
                                            e.getActionMasked() == MotionEvent.ACTION_CANCEL;

                // After a long press was handled, every further event of that gesture is consumed
                // here and never reaches the detectors. The list then neither scrolls nor reports
                // a tap.
                if (longPressConsumed && !finishEvent) {
                    handledHere = true;
                } else {
                    handledHere = false;
                }

                // handledHere short-circuits the call, so the long-press detector only sees events
                // of gestures that a long press has not already taken.
                boolean result = handledHere || longPressDetector.onTouchEvent(e);

                if (!result) {
                    result = tapDetector.onTouchEvent(e);
                }

                BBListAdapter adapter = getAdapter();

                // With a scale handler on the adapter, a pinch keeps the whole gesture once it
                // starts. Any multi-pointer move is consumed even before the detector recognizes a
                // scale, so two fingers never scroll the list.
                if (adapter != null && adapter.hasScaleListener()) {
                    if (!result && scaleDetector.isInProgress()) {
                        scaleHandled = true;
                        result = true;
                    }

                    if (!result && (scaleHandled && !finishEvent)) {
                        result = true;
                    }

                    if (!result && e.getActionMasked() == MotionEvent.ACTION_MOVE && e.getPointerCount() > 1) {
                        result = true;
                    }
                }

                // The flags are reset only after both detectors have seen the event. On the
                // ACTION_UP that ends a long press, the tap detector still sees longPressConsumed
                // and swallows the tap. ACTION_DOWN also counts as a finishing event, so every new
                // gesture starts with both flags cleared.
                if (finishEvent) {
                    longPressConsumed = false;
                    scaleHandled = false;
                }

                return result;
            }

            @Override
            public void onChildrenChanged() {
                // Refresh the checked state of the children.
                refreshChildrenChecked(false);
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onChildFocusRequested(View child, View focused) {
                if (!stickyHeadersEnabled || stickyHeaderDecoration == null) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (!(layoutManager instanceof LinearLayoutManager)) {
                    return;
                }

                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;

                int position = recyclerView.getChildLayoutPosition(child);

                View header = stickyHeaderDecoration.getStickyHeaderView();
                // The measured height is 0 when there is no sticky header view, so then only
                // children with a negative top count as covered.
                int headerOffset = header != null ? header.getMeasuredHeight() : 0;

                Rect visRect = new Rect();
                recyclerView.getLocalVisibleRect(visRect);

                /**
                 * If the top of the child is above the sticky header, move down by the height of the sticky header
                 * else if the bottom of the child is below the RecyclerView, then move down by the difference
                 */
                if (child.getTop() < headerOffset) {
                    linearManager.scrollToPositionWithOffset(position, headerOffset);
                } else if (child.getBottom() > visRect.height()) {
                    linearManager.scrollToPositionWithOffset(position, visRect.height() - child.getMeasuredHeight());
                }


            }
        };

        // When vertical scrollbars are enabled on this view, the recycler comes from a layout
        // resource; otherwise it is built in code.
        if (isVerticalScrollBarEnabled()) {
            recyclerView = (BBRecyclerView) ((LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.bblist_scrolling_recyclerview, null);
        } else {
            recyclerView = new BBRecyclerView(context);
        }

        recyclerView.setEventListener(touchEventListener);

        // A generated id gives the recycler view its own key for saved view state.
        recyclerView.setId(generateViewId());
        recyclerView.setLayoutManager(new StickyLayoutManager(context));
        // Without splitting, every pointer of a gesture goes to the same child, so a pinch is seen
        // as one event stream.
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setNestedScrollingEnabled(isNestedScrollingEnabled());
        recyclerView.setOverScrollMode(getOverScrollMode());

        // updateDecorations and the padding below need recyclerView, so they run only after it
        // exists.
        updateDecorations();
        recyclerView.setPadding(0, 0, 0, footerPadding);
        // Items scroll into the footer padding instead of being clipped at its edge.
        recyclerView.setClipToPadding(false);

        // Calling super.addView skips the empty view lookup done by the addView overrides below.
        super.addView(recyclerView, new FrameLayout.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no adapter yet, the recycler view starts INVISIBLE.
        updateEmptyState();

        // Edit mode skips the vibrator lookup, so vibrator stays null and a long press never
        // vibrates.
        if (!isInEditMode()) {
            loadVibrationPattern(context);
        }
    }

    /**
     * Indicates whether the header should be treated as a row item.
     *
     * This setting only applies to BBListView objects that contain headers.
     * If headerIsRowItem is false, the header is not treated as a row item
     * for a11y purposes. If it is true, it is included in the index. False
     * by default.
     *
     * @param headerIsRowItem true if the header is a row item.
     */
    public void setHeaderIsRowItem(boolean headerIsRowItem) {
        this.headerIsRowItem = headerIsRowItem;
    }

    private void loadVibrationPattern(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        int[] timings = getResources().getIntArray(vibrationPatternResId);
        // vibrationPattern is static, so every instance rewrites the shared pattern.
        // Vibrator.vibrate takes long values, so the ints are copied into a long array.
        vibrationPattern = new long[timings.length];

        for (int i = 0; i < timings.length; i++) {
            vibrationPattern[i] = timings[i];
        }
    }

    /**
     * Creates and returns the default selector drawable.
     *
     * @return the default selector drawable.
     */
    private Drawable createDefaultSelector() {
        Drawable result = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue outValue = new TypedValue();

            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

            if (outValue != null) {
                // Fetch this theme's designated selector drawable.
                result = getContext().getTheme().getDrawable(outValue.resourceId);
            }
        }

        // If either the sdk doesn't support looking up the attr or the getting/resolving the drawable
        // failed, result will still be null and we bail.
        if (result == null) {
            throw new IllegalStateException(
                    "Failure to obtain required system resource: android.R.attr.selectableItemBackground");
        }

        return result;
    }

    private void updateSelectorState() {
        if (selector != null) {
            // The callback lets the drawable invalidate this view, and verifyDrawable below
            // accepts it.
            selector.setCallback(this);
            selector.setState(getDrawableState());
        }
    }

    private void handleSelectorTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // obtain keeps a copy because the framework reuses the event object after dispatch.
            // hasMovedBeyondSlop measures from this copy.
            downEvent = MotionEvent.obtain(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            downEvent = null;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (touchedView == null) {
                    // No view under pointer.
                    return;
                }
                if (selector == null) {
                    // No selector Drawable.
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // Rows the adapter marks unselectable get no highlight, but touchedView is already
                // recorded for the long press.
                if (getAdapter() == null || !getAdapter().isSelectable(layoutManager.getPosition(touchedView))) {
                    // Ignore unselectable items.
                    return;
                }

                selector.setHotspot(event.getX(), event.getY());
                View selectorView = touchedView;

                if (selectorTargetViewId != -1) {
                    View selectorTargetView = touchedView.findViewById(selectorTargetViewId);

                    if (selectorTargetView != null) {
                        selectorView = selectorTargetView;
                    }
                }

                showSelectorOn(selectorView);
                updateSelectorBounds();
                break;
            case MotionEvent.ACTION_MOVE:
                if (hasMovedBeyondSlop(event) && isSelectorActive()) {
                    hideSelector();
                }
                break;
            case MotionEvent.ACTION_UP:
                touchedView = null;

                // If a view is pressed, clean up its pressed state.
                if (isSelectorActive()) {
                    clearPressedState();
                }

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (isSelectorActive()) {
                    hideSelector();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isSelectorActive()) {
                    hideSelector();
                }
                break;
        }
    }

    private boolean hasMovedBeyondSlop(MotionEvent event) {
        if (downEvent == null && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            throw new IllegalStateException("Expected ACTION_DOWN before ACTION_MOVE");
        }
        // Example: moving 6 px across and 8 px down gives a distance of 10, which is beyond a
        // touchSlop of 8.
        float dX = event.getX() - downEvent.getX();
        float dY = event.getY() - downEvent.getY();
        int pointerDistance = (int) Math.sqrt(dX * dX + dY * dY);

        return Math.abs(pointerDistance) > touchSlop;
    }

    private void showSelectorOn(View view) {
        if (selector == null) {
            throw new IllegalStateException("Using uninitialized selector drawable");
        }

        selectorView = view;
        if (!selector.isVisible()) {
            selector.setVisible(true, true);
        }
        // The pressed state of the whole list drives the selector through drawableStateChanged,
        // and isSelectorActive reads it back.
        setPressed(true);
    }

    private void updateSelectorBounds() {
        if (selector != null && selectorView != null) {
            Rect bounds = new Rect();
            selectorView.getDrawingRect(bounds);
            // The bounds are in recyclerView's coordinates and are used unchanged when the
            // selector draws on this view's canvas in dispatchDraw.
            recyclerView.offsetDescendantRectToMyCoords(selectorView, bounds);
            selector.setBounds(bounds);
        }
    }

    private void clearPressedState() {
        if (selector == null) {
            throw new IllegalStateException("Using uninitialized selector drawable");
        }

        // Unlike hideSelector, this leaves the drawable visible, so it moves through its unpressed
        // state rather than vanishing.
        setPressed(false);
        selectorView = null;
    }

    private void hideSelector() {
        if (selector == null) {
            throw new IllegalStateException("Using uninitialized selector drawable");
        }

        setPressed(false);
        selector.setVisible(false, false);
        selectorView = null;
    }

    private boolean isSelectorActive() {
        return selector != null && isPressed();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        if (who == selector) {
            return true;
        }

        return super.verifyDrawable(who);
    }

    @Override
    protected void drawableStateChanged() {
        if (selector != null) {
            selector.setState(getDrawableState());
        }

        super.drawableStateChanged();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // When a child takes over the gesture, the press highlight is hidden at once.
        if (isSelectorActive()) {
            hideSelector();
        }

        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The selector is drawn after the children when drawn on top, and before them otherwise.
        if (drawSelectorOnTop) {
            super.dispatchDraw(canvas);
        }

        if (selector != null) {
            selector.draw(canvas);
        }

        if (!drawSelectorOnTop) {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Applies the dividers and sticky headers decorations to the list view, as well as removing old decorations
     * that may conflict.
     */
    private void updateDecorations() {
        boolean restoreStickyDecorator = false;
        boolean restoreDividerDecorator = false;

        if (stickyHeaderDecoration != null) {
            // The sticky header decoration receives the divider flag at construction, so it is
            // rebuilt when that flag changes.
            restoreStickyDecorator = dividersEnabled != stickyHeaderDecoration.getDividersEnabled();
            recyclerView.removeItemDecoration(stickyHeaderDecoration);
        }

        if (dividerDecoration != null) {
            // The divider decoration is rebuilt when its inset or either colour no longer matches.
            restoreDividerDecorator = dividerMargin != dividerDecoration.getInset() ||
                    thinDividerColor != dividerDecoration.getThinDividerColor() ||
                    thickDividerColor != dividerDecoration.getThickDividerColor();

            recyclerView.removeItemDecoration(dividerDecoration);
        }

        // Drop the sticky header decoration if sticky headers are off or its settings are outdated.
        if ((!stickyHeadersEnabled && stickyHeaderDecoration != null) || restoreStickyDecorator) {
            stickyHeaderDecoration = null;
        }

        // Drop the divider decoration if dividers are off or its settings are outdated.
        if ((!dividersEnabled && dividerDecoration != null) || restoreDividerDecorator) {
            dividerDecoration = null;
        }


        if (dividersEnabled && dividerDecoration == null) {
            dividerDecoration = new DividerItemDecor(getResources(), dividerMargin, thinDividerColor, thickDividerColor);
        }

        if (stickyHeadersEnabled && stickyHeaderDecoration == null) {
            stickyHeaderDecoration = new StickyHeaderItemDecor(getResources(), dividersEnabled);
        }

        if (dividerDecoration != null) {
            recyclerView.addItemDecoration(dividerDecoration);
        }

        if (stickyHeaderDecoration != null) {
            recyclerView.addItemDecoration(stickyHeaderDecoration);
        }
    }

    /**
     * Updates the visibility of the empty view (showing it when necessary).
     */
    private void updateEmptyState() {
        // Show the empty view only when the adapter is missing or has no items.
        if (getAdapter() == null || getAdapter().getItemCount() < 1) {
            // INVISIBLE keeps the recycler view laid out. It is also hidden while no adapter is
            // set.
            recyclerView.setVisibility(INVISIBLE);

            if (emptyView != null) {
                emptyView.setVisibility(VISIBLE);
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(INVISIBLE);
            }

            recyclerView.setVisibility(VISIBLE);
        }
    }

    /**
     * Moves the data observer from the old adapter to the new adapter.
     * @param newAdapter The BBListAdapter which should receive the observer.
     * @param oldAdapter The BBListAdapter with registered data observer.
     */
    private void swapAdapterObservers(BBListAdapter newAdapter, BBListAdapter oldAdapter) {
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(dataObserver);
        }
    }

    // Returns true if the selection is changed from the previous value of isChecked.
    boolean performItemCheck(int position, boolean isChecked) {
        if (applyCheckChange(position, isChecked)) {
            refreshChildrenChecked(true);
            return true;
        }

        return false;
    }

    // Returns true if the data changes as a result of this check.
    private boolean applyCheckChange(int position, boolean isChecked) {
        BBListAdapter adapter = getAdapter();
        if (adapter == null) {
            return false;
        }

        // If the item is not checkable, don't do anything.
        if (!adapter.isItemCheckable(position)) {
            return false;
        }

        // If the checked status is already matching, don't do anything.
        if ((checkedItemIds.get(position) != null) == isChecked) {
            return false;
        }

        if (choiceMode == AbsListView.CHOICE_MODE_SINGLE) {
            // Single choice keeps at most one entry. Example: with {3} checked, checking 5 gives
            // {5}, and unchecking 5 then gives {}.
            checkedItemIds.clear();
            if (isChecked) {
                checkedItemIds.put(position, adapter.getItemId(position));
            }
            return true;
        } else if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE) {
            if (isChecked) {
                checkedItemIds.put(position, adapter.getItemId(position));
            } else {
                checkedItemIds.remove(position);
            }
            return true;
        } else if (choiceMode == AbsListView.CHOICE_MODE_MULTIPLE_MODAL && actionMode != null) {
            // Mode 3 changes checks only while its action mode is running, and reports each change
            // to it.
            if (isChecked) {
                checkedItemIds.put(position, adapter.getItemId(position));
            } else {
                checkedItemIds.remove(position);
            }
            multiChoiceCallback.onItemCheckedStateChanged(actionMode, position, adapter.getItemId(position), isChecked);

            return true;
        }
        return false;
    }

    /**
     * Unselects all items.
     */
    @SuppressWarnings("unchecked")
    private void clearCheckedItems(boolean shouldNotifyChoiceCallback) {
        if (shouldNotifyChoiceCallback && actionMode != null) {
            HashMap<Integer, Long> oldStates = checkedItemIds;
            // The map is emptied before the callbacks run, so each callback already sees a checked
            // count of 0.
            checkedItemIds = new HashMap<Integer, Long>(0);
            for (int i : oldStates.keySet()) {
                multiChoiceCallback.onItemCheckedStateChanged(actionMode, i, oldStates.get(i), false);
            }
        } else {
            checkedItemIds.clear();
        }

        refreshChildrenChecked(true);
    }

    /**
     * Updates ItemViews on screen to match this list's checked state.
     *
     * @param animate Show animation if child state changes.
     */
    @SuppressWarnings("deprecation")
    private void refreshChildrenChecked(boolean animate) {
        // i is a child index, not an adapter position, and updateItemBorders uses it the same way.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            final View child = recyclerView.getChildAt(i);
            if (child == null) {
                continue;
            }

            int position = recyclerView.getChildLayoutPosition(child);
            boolean isChecked = position != RecyclerView.NO_POSITION && checkedItemIds.get(position) != null;

            boolean requireBorderUpdate = false;
            if (child instanceof Checkable) {
                Checkable checkable = (Checkable) child;

                // Update only if the checked state does not match
                if (checkable.isChecked() != isChecked) {
                    // Performs the checked visuals state for the view
                    checkable.setChecked(isChecked);
                }
            } else if (getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB
                    && child.isActivated() != isChecked) {
                // Views that are not Checkable show the check through the activated state, which
                // updateItemBorders also reads for neighbours.
                child.setActivated(isChecked);
                requireBorderUpdate = true;
            }

            // Without animation, drawables jump straight to their new state, and every child gets
            // its borders updated.
            if (!animate) {
                child.jumpDrawablesToCurrentState();
            }

            // Update the item borders.
            if (animate && !requireBorderUpdate) {
                continue;
            }
            // When animating, only rows whose activated state changed reach this call.
            updateItemBorders(i, isChecked, child, true);
        }
    }

    // Returns true if view is Activated.
    private boolean isViewActivated(View view) {
        return view != null && view.isActivated();
    }

    // Also updates the borders of activated neighbouring views.
    @SuppressWarnings("deprecation")
    private void updateItemBorders(int position, boolean currentItemChecked, View view, boolean shouldUpdateChildren) {
        // Update the item borders.
        if (view instanceof ItemBorderListener) {
            View previousView = null;
            boolean previousItemChecked = false;
            View nextView = null;
            boolean nextItemChecked = false;

            // Neighbours are found by child index, so the first child has no previous one and the
            // last has no next one. A lone child takes the first branch, where getChildAt(1) is
            // null and counts as unchecked.
            if (position == 0) {
                nextView = recyclerView.getChildAt(position + 1);
                nextItemChecked = isViewActivated(nextView);
            } else if (position == recyclerView.getChildCount() - 1){
                previousView = recyclerView.getChildAt(position - 1);
                previousItemChecked = isViewActivated(previousView);
            } else {
                previousView = recyclerView.getChildAt(position - 1);
                previousItemChecked = isViewActivated(previousView);
                nextView = recyclerView.getChildAt(position + 1);
                nextItemChecked = isViewActivated(nextView);
            }
            // Only activated neighbours are refreshed, one level deep, and true is passed as their
            // own state.
            if (shouldUpdateChildren) {
                if (previousItemChecked) {
                    updateItemBorders(position - 1, true, previousView, false);
                }
                if (nextItemChecked) {
                    updateItemBorders(position + 1, true, nextView, false);
                }
            }
            ((ItemBorderListener) view).onBorderStateChanged(currentItemChecked, previousItemChecked, nextItemChecked);
        }

    }

    private void resolveEmptyView() {
        // The XML empty view id is resolved lazily as children are added, because children arrive
        // after the constructor. findViewById searches only this view and its descendants, and
        // once a view is found the lookup stops.
        if (emptyView == null && emptyViewId != -1) {
            setEmptyView(findViewById(emptyViewId));
        }
    }

    @Override
    public void addView(View child) {
        // Every addView variant retries the lookup, whichever one inflation happens to use.
        super.addView(child);
        resolveEmptyView();
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        resolveEmptyView();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        resolveEmptyView();
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        resolveEmptyView();
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
        resolveEmptyView();
    }
}
