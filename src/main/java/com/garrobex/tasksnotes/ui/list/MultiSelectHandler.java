package com.garrobex.tasksnotes.ui.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;

import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.tasksnotes.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the items selected in multi-select mode as ItemInfo values built from cursor rows.
 * Listeners are told when selection starts and stops. Items are matched by ItemInfo equality, so
 * the same row always maps to the same entry.
 */
public abstract class MultiSelectHandler
{
    protected final Context mContext;

    /**
     * A list rather than a set, so addCursorItem checks for duplicates itself.
     * onRestoreInstanceState replaces the whole list.
     */
    protected ArrayList<ItemInfo> selectedItems;

    /**
     * This is the listener interface that MultiSelectHandler will use to inform its listeners of changes in the multiple item selection.
     */
    public static interface SelectionListener
    {
        /**
         * Used to notify the SelectionListener that an user has changed the selection of items. If selectionStarted is true, the user has begun selecting items. If
         * selectionStarted is false, then the user has stopped selecting items.
         *
         * @param selectionStarted whether the user has started selecting or has stopped.
         */
        public void onSelectionChanged(final MultiSelectHandler handler, final boolean selectionStarted);
    }

    private final List<MultiSelectHandler.SelectionListener> listeners;

    /**
     * Create a multiple select handler using the specified context.
     *
     * @param context is the Context to use with this handler. context cannot be null.
     */
    protected MultiSelectHandler(final Context context)
    {
        this.selectedItems = new ArrayList<ItemInfo>();
        this.listeners = new ArrayList<MultiSelectHandler.SelectionListener>();

        Preconditions.checkNotNullWithMessage(context, "Context must not be null.");

        this.mContext = context;
    }

    /**
     * Add a listener to this handler. A listener is a class that will be notified when selection has started or stopped.
     *
     * @param listener to be notified of changes in selection.
     */
    public void addListener(final MultiSelectHandler.SelectionListener listener)
    {
        // Duplicate listeners are ignored. Null is not rejected and would fail in notifyListeners.
        if (!this.listeners.contains(listener))
        {
            this.listeners.add(listener);
        }
    }

    private void notifyListeners(final boolean selectionStarted)
    {
        for (final MultiSelectHandler.SelectionListener l : this.listeners)
        {
            l.onSelectionChanged(this, selectionStarted);
        }
    }

    /**
     * This will start multi-select mode by notifying the listeners.
     */
    public boolean startMultiSelect()
    {
        // Always returns true and notifies every time, even if selection had already started.
        notifyListeners(true);
        return true;
    }

    /**
     * This will stop multi-select mode, clearing the selected items and notifying the listeners.
     */
    public void stopMultiSelect()
    {
        // Cleared before notifying, so listeners already see an empty selection.
        this.selectedItems.clear();
        notifyListeners(false);
    }

    /**
     * This will add the given (if a Cursor) cursor to the selected items to support multiple item select. This method should be called to add a new select item.
     *
     * @param cursorObj is a Object that is a Cursor to save in the selected items.
     *
     * @return true if the item was added and false otherwise.
     */
    public boolean addCursorItem(final Object cursorObj)
    {
        Cursor cursor;
        ItemInfo item;

        if (cursorObj instanceof Cursor)
        {
            // Mode starts on the first add attempt, even if the cursor then turns out empty and
            // nothing is added.
            if (this.selectedItems.isEmpty())
            {
                startMultiSelect();
            }

            cursor = (Cursor) cursorObj;

            // A cursor with no columns or no rows adds nothing and the method returns false.
            if (cursor.getColumnCount() > 0 && cursor.getCount() > 0)
            {
                item = ItemInfo.fromCursor(cursor, this.mContext);

                // Check if is already in the list and return if so
                for (final ItemInfo i : this.selectedItems)
                {
                    if (item.equals(i))
                    {
                        // An item that is already selected still returns true.
                        return true;
                    }
                }

                // Was not already in list, so add and return true
                this.selectedItems.add(item);
                return true;
            }
        }
        return false;
    }

    /**
     * This method should be called to remove an select item. This will remove the specified item from the list of selected items to support multiple items selected.
     *
     * @param cursorObj is a Cursor object to remove from the selected items.
     */
    public void removeCursorItem(final Object cursorObj)
    {
        Cursor cursor;

        if (cursorObj instanceof Cursor)
        {
            cursor = (Cursor) cursorObj;

            if (cursor.getColumnCount() > 0 && cursor.getCount() > 0)
            {
                // Removal matches with ItemInfo.equals, so the row must match on profile, account,
                // ID and text.
                this.selectedItems.remove(ItemInfo.fromCursor(cursor, this.mContext));
            }
        }

        // The mode stops whenever the list is empty after the call, even if cursorObj was not a
        // Cursor. stopMultiSelect then notifies listeners again.
        if (this.selectedItems.isEmpty())
        {
            stopMultiSelect();
        }
    }

    /**
     * This will indicate if that the given (if a Cursor) cursor is part of the selected items in supporting multiple item select. This method should be called to determine
     * if an item is selected.
     *
     * @param cursorObj is a Object that is a Cursor to check for in the selected items.
     * @return true if the item is selected and false otherwise.
     */
    public boolean contains(final Object cursorObj)
    {
        if (cursorObj instanceof Cursor)
        {
            // Builds a fresh ItemInfo from the cursor's current row and compares it by equals.
            return this.selectedItems.contains(ItemInfo.fromCursor((Cursor) cursorObj, this.mContext));
        }
        return false;
    }

    /**
     * Inflates the context menu if it has no visible items, and sets the color of each item's icon.
     */
    public void inflateContextMenu(final MenuInflater inflater, final Menu menu)
    {
        // Inflates only into a menu with no visible items, so repeated calls do not add the items
        // twice. A null inflater is replaced by one built from the context.
        if (!menu.hasVisibleItems())
        {
            final MenuInflater inflaterToUse = (inflater == null ? new MenuInflater(this.mContext) : inflater);
            inflaterToUse.inflate(R.menu.tasksnotesui_context_menu, menu);
        }

        // Set the color of the icons
        Drawable icon;
        for (int i = 0; i < menu.size(); ++i)
        {
            icon = menu.getItem(i).getIcon();
            if (icon != null)
            {
                icon.mutate(); // without this, we end up change all the icons rather
                // than the one we wanted
                icon.setColorFilter(ContextCompat.getColor(this.mContext, R.color.bbtheme_dark_textColourPrimary), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * This will save this handlers state to the given bundle.
     *
     * @param bundle is the bundle to save to.
     */
    public void onSaveInstanceState(final Bundle bundle)
    {
        // An empty selection writes nothing, so restoring from that bundle keeps the current list.
        if (!this.selectedItems.isEmpty())
        {
            bundle.putParcelableArrayList(KEY_ITEMS_TO_DELETE, this.selectedItems);
        }
    }

    /**
     * This will restore this handlers state from the given bundle.
     *
     * @param bundle is the bundle to restore from.
     */
    public void onRestoreInstanceState(final Bundle bundle)
    {
        if (bundle != null && bundle.containsKey(KEY_ITEMS_TO_DELETE))
        {
            // Replaces the selection with the list read back through ItemInfo.CREATOR.
            this.selectedItems = bundle.getParcelableArrayList(KEY_ITEMS_TO_DELETE);
        }
    }

    /**
     * Shared by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String KEY_ITEMS_TO_DELETE = "multi_select_handler.items_to_delete";
}
