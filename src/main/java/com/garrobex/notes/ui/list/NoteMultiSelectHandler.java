/*
 * Drives multi-selection of notes through a platform ActionMode. Starting it shows a custom title
 * view and switches the base handler into selecting. Ending it, by any route, switches back and
 * restores the host's status bar colour. Selection changes keep the title's count current. The
 * delete action removes the selected notes through NotesUtils and then ends the mode. After a
 * state restore that leaves items selected, the mode is reopened.
 */
package com.garrobex.notes.ui.list;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrobex.common.utils.Logger;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.notes.R;
import com.garrobex.notes.session.NotesUtils;

public class NoteMultiSelectHandler extends com.garrobex.tasksnotes.ui.list.MultiSelectHandler {

        private final com.garrobex.tasksnotes.ui.list.TaskQueryManager queryManager;
        private final com.garrobex.tasksnotes.ui.list.MainListActivity host;
        /**
         * Shared by every startActionMode call; its create and destroy hooks are where the base
         * handler's selecting state actually changes.
         */
        private final ActionMode.Callback callback;
        /**
         * Non-null only while the action mode is showing; onDestroyActionMode clears it.
         */
        private ActionMode actionMode = null;

        public NoteMultiSelectHandler(Context context, com.garrobex.tasksnotes.ui.list.TaskQueryManager queryManager, com.garrobex.tasksnotes.ui.list.MainListActivity mainListActivity) {
            super(context);
            Preconditions.checkNotNullWithMessage(queryManager, "Content query manager cannot be null.");
            this.queryManager = queryManager;
            this.host = mainListActivity;

            callback = new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    inflateContextMenu(mode.getMenuInflater(), menu);
                    // Runs from inside startActionMode, before startMultiSelect has assigned
                    // actionMode.
                    NoteMultiSelectHandler.super.startMultiSelect();
                    host.refreshList();
                    host.getWindow().setStatusBarColor(ThemeColors.resolveColour(host, R.attr.commonui_titlebar_background, R.color.commonui_transparent));
                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    NoteMultiSelectHandler.super.stopMultiSelect();
                    host.onAccountsChanged();
                    host.getWindow().setStatusBarColor(host.getResources().getColor(R.color.commonui_transparent));
                    actionMode = null;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false reports the menu as unchanged; the menu is inflated once in
                    // onCreateActionMode.
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean handled = onMenuItemClicked(item);
                    if (handled) {
                        stopMultiSelect();
                    }
                    return handled;
                }
            };
        }

        @Override
        public boolean startMultiSelect() {
            // A long press while already selecting returns false, which NotesContentFragment uses
            // to skip marking the pressed card.
            if (actionMode != null) {
                return false;
            }

            // startActionMode needs an Activity; any other context only logs and leaves selection
            // off.
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                actionMode = activity.startActionMode(callback);
                View v = LayoutInflater.from(activity).inflate(R.layout.tasksnotesui_action_bar_title_view, null);

                // updateTitle later casts this custom view to TextView, so the inflated layout's
                // root must be a TextView.
                actionMode.setCustomView(v);
                activity.getWindow().setBackgroundDrawableResource(R.drawable.notes_titlebar_bg);
                return true;
            } else {
                Logger.e("NotesMultiSelectHandler", "Context is not instance of Activity." +
                        "Unable to start multi selection.");
            }
            return false;
        }

        @Override
        public void stopMultiSelect() {
            // finish triggers onDestroyActionMode, which does the actual teardown; with no mode
            // showing there is nothing to end.
            if (actionMode != null) {
                actionMode.finish();
            }
        }

        @Override
        public boolean addCursorItem(Object selectedItem) {
            boolean added = super.addCursorItem(selectedItem);
            if (added) {
                // The title changes only when the base handler reports the item as newly added.
                updateTitle();
            }
            return added;
        }

        @Override
        public void removeCursorItem(Object unselectedItem) {
            super.removeCursorItem(unselectedItem);
            updateTitle();
        }

        private void updateTitle() {
            if (actionMode != null) {
                TextView tv = (TextView) actionMode.getCustomView();
                // Example: three selected items give the plural form for 3, shown upper-cased.
                String selectedCountTitle = mContext.getResources().getQuantityString(R.plurals.context_menu_title, selectedItems.size(), selectedItems.size());
                tv.setText(selectedCountTitle.toUpperCase());
            }
        }

        public boolean onMenuItemClicked(MenuItem item) {
            boolean handled = handleDelete(item);
            if (handled) {
                stopMultiSelect();
            }
            return handled;
        }

        /**
         * Only the delete item is handled. With nothing selected no deletion happens, but it still
         * returns true, so the mode is closed.
         */
        private boolean handleDelete(MenuItem item) {
            if (item.getItemId() != R.id.menu_delete) {
                return false;
            } else {
                if (!selectedItems.isEmpty()) {
                    NotesUtils.deleteItems(mContext, queryManager, selectedItems);
                }
                return true;
            }
        }

        @Override
        public void onRestoreInstanceState(Bundle state) {
            super.onRestoreInstanceState(state);

            // If the restored state leaves items selected, the mode is reopened and titled here,
            // because addCursorItem never ran for those items.
            if (!selectedItems.isEmpty() && actionMode == null) {
                startMultiSelect();
                updateTitle();
            }
        }
}
