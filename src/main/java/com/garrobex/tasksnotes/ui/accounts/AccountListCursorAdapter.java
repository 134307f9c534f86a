/*
 * Feeds the navigation drawer's list from a cursor in which each row's "type" column decides its
 * layout, its recycling bucket, whether it can be clicked and how it is bound. Item rows
 * (all-items, tag and account rows) get a label, an item count, a tinted icon and a color strip,
 * and they are highlighted when their _ID equals selectedKey. Counts come from separate
 * ContentResolver queries built from the host's URI, projection, selection and sort order.
 * setSelectedFromCursor moves the highlight, and onSaveInstanceState/onRestoreInstanceState carry
 * it across recreation through a Bundle.
 */
package com.garrobex.tasksnotes.ui.accounts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.tasksnotes.ui.TasksNotesResources;
import com.garrobex.tasksnotes.ui.accounts2.AccountUtils;
import com.garrobex.tasksnotes.ui.accounts2.CursorHelper;
import com.garrobex.tasksnotes.ui.accounts2.TagColors;
import com.garrobex.tasksnotes.ui.list.MainListActivity;

import java.util.Locale;

public class AccountListCursorAdapter extends CursorAdapter {

    private static final String TAG = "AcctListCursorAdapter";

    /**
     * These four constants are the bucket values 0 to 3 returned by getItemViewType; ListView
     * needs every value to lie below getViewTypeCount(), so a new bucket means raising the count
     * of 4.
     */
    private static final int ACCOUNTS_LABEL_TYPE = 1;

    private static final int HEADER_TYPE = 2;

    private static final int DIVIDER_TYPE = 3;

    private static final int NORMAL_TYPE = 0;
    /**
     * Name used for saving instance/bundle data
     */
    private static final String SAVE_NAME_SELECTED_KEY =
        "accounts_list_cursor_adapter.selected_key";

    /**
     * The host activity supplies the header drawable, the help action, the column names and the
     * URI, projection, selection and sort order used for the count queries.
     */
    private final MainListActivity callbacks;

    private final LayoutInflater inflater;

    private final int allItemsIcon;

    /**
     * Resolved once from the resource id to an ARGB int; it is used as the text color and icon
     * tint of the highlighted row.
     */
    private final int selectedColor;

    /**
     * Compared against each row's _ID by isSelected, whatever the row type; until a selection
     * arrives it holds AccountUtils.allItemsTypeId.
     */
    private long selectedKey = AccountUtils.allItemsTypeId;

    public AccountListCursorAdapter(MainListActivity context, int allItemsIcon, int selectedColorResId) {
        // No cursor is given here and the flags are 0, so there is no auto-requery and no content
        // observer; until a cursor is set, getCursor() is null, a case getItemViewType handles.
        super(context, null, 0);

        callbacks = context;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.allItemsIcon = allItemsIcon;
        this.selectedColor = context.getResources().getColor(selectedColorResId);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        final View view;

        // The layout is chosen from the row's type string; any type not listed, such as
        // ALL_ITEMS_TYPE, TAG_TYPE or an account type, gets the plain item layout.
        switch (getRowType(cursor)) {
            case "HEADER_TYPE":
                view = inflater.inflate(TasksNotesResources.layout.tasksnotesui_accounts_list_header_image,
                                        parent,
                                        false);
                ImageView iv = view.findViewById(TasksNotesResources.id.header_image);
                // The header background comes from the host's getDrawerHeaderDrawableResId rather
                // than a fixed drawable.
                iv.setBackgroundResource(callbacks.getDrawerHeaderDrawableResId());
                break;
            case "DIVIDER_TYPE":
                view = inflater.inflate(TasksNotesResources.layout.tasksnotesui_horizontal_divider,
                                        parent,
                                        false);
                break;
            case "TAGS_LABEL_TYPE":
                view = inflater.inflate(TasksNotesResources.layout.tasksnotesui_accounts_label_header,
                                        parent,
                                        false);
                break;
            case "ACCOUNTS_LABEL_TYPE_ADD":
                view = inflater.inflate(TasksNotesResources.layout.tasksnotesui_accounts_list_header_add,
                                        parent,
                                        false);

                // The listener is attached only once, at inflation; bindView later only shows or
                // hides this button, depending on the row type.
                view.findViewById(TasksNotesResources.id.account_add).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.openHelp();
                    }
                });
                break;
            case "SUBSCRIBE_TYPE":
            case "ACCOUNTS_LABEL_TYPE":
                view = inflater.inflate(TasksNotesResources.layout.tasksnotesui_accounts_list_header,
                                        parent,
                                        false);
                break;
            default:
                view = inflater.inflate(TasksNotesResources.layout.tasksnotesui_accounts_list_item,
                                        parent,
                                        false);
                break;
        }
        return view;
    }

    private String getRowType(Cursor cursor) {
        // Reads the row at the cursor's current position, so the caller must have positioned it;
        // CursorAdapter does this before calling newView and bindView.
        return cursor.getString(cursor.getColumnIndex("type"));
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        final int itemViewType;
        // With no cursor, or a position past the end, the base adapter's answer is used, which is
        // bucket 0 (NORMAL_TYPE).
        if (cursor != null && position < cursor.getCount()) {
            // The cursor is shared with CursorAdapter's own getView positioning, so it is moved
            // back afterwards; otherwise a bind running later could read the wrong row.
            final int oldPosition = cursor.getPosition();
            cursor.moveToPosition(position);

            String rowType = getRowType(cursor);

            cursor.moveToPosition(oldPosition);
            // For example "TAGS_LABEL_TYPE" gives 1, "DIVIDER_TYPE" gives 3, "HEADER_TYPE" gives
            // 2, and an account or tag row gives 0.
            switch (rowType) {
                case "ACCOUNTS_LABEL_TYPE_ADD":
                case "ACCOUNTS_LABEL_TYPE":
                case "TAGS_LABEL_TYPE":
                case "SUBSCRIBE_TYPE":
                    itemViewType = ACCOUNTS_LABEL_TYPE;
                    break;
                case "DIVIDER_TYPE":
                    itemViewType = DIVIDER_TYPE;
                    break;
                case "HEADER_TYPE":
                    itemViewType = HEADER_TYPE;
                    break;
                default:
                    itemViewType = NORMAL_TYPE;
                    break;
            }
        } else {
            itemViewType = super.getItemViewType(position);
        }
        return itemViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct bucket values produced by getItemViewType (0 to 3).
        return 4;
    }

    @Override
    public boolean isEnabled(int position) {
        // Label, divider and header rows cannot be clicked, and everything in bucket 0 can; this
        // also repositions and restores the cursor through getItemViewType.
        switch (getItemViewType(position)) {
            case ACCOUNTS_LABEL_TYPE:
            case DIVIDER_TYPE:
            case HEADER_TYPE:
                return false;
            default:
                return true;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each position, which the disabled
        // label, divider and header rows depend on.
        return false;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final String rowType = getRowType(cursor);

        // Divider and header rows bind nothing from the cursor, because the header image is
        // already set in newView.
        switch (rowType) {
            case "ACCOUNTS_LABEL_TYPE_ADD":
            case "ACCOUNTS_LABEL_TYPE":
            case "TAGS_LABEL_TYPE":
            case "SUBSCRIBE_TYPE":
                bindLabelView(view, context, cursor);
                break;
            case "DIVIDER_TYPE":
            case "HEADER_TYPE":
                break;
            default:
                bindItemView(view, context, cursor);
                break;
        }
    }

    private void bindLabelView(View view, Context context, Cursor cursor) {
        // An IllegalArgumentException while populating is logged instead of thrown, so one
        // malformed row does not stop the list from drawing; the view keeps whatever was set
        // before the failure.
        try {
            populateLabelView(view, context, cursor);
        } catch (IllegalArgumentException iae) {
            Logger.logException(TAG, iae, "Failed to populate account list header");
        }
    }

    private void bindItemView(View view, Context context, Cursor cursor) {
        try {
            // The label step sets the whole row's background first, and the container's background
            // is then set below to the same primary or secondary theme color.
            populateLabelView(view, context, cursor);
            bindIcon(view, context, cursor);
            bindColorStrip(view, context, cursor);

            View container = view.findViewById(TasksNotesResources.id.account_list_item_container);
            if (isSelected(cursor))
                container.setBackgroundColor(ThemeColors.getBackgroundColourSecondary(context));
            else
                container.setBackgroundColor(ThemeColors.getBackgroundColourPrimary(context));
        } catch (IllegalArgumentException iae) {
            Logger.logException(TAG, iae, "Failed to populate account list item");
        }
    }

    private int getAccountColor(Context context, Cursor cursor) {
        final int color;
        switch (getRowType(cursor)) {
            case "ALL_ITEMS_TYPE":
                // -1 stands for "no color" on the all-items row; every other row reads its color
                // through CursorHelper, falling back to the transparent color resource.
                color = -1;
                break;
            default:
                color = CursorHelper.colorOrDefault(cursor, context.getResources().getColor(TasksNotesResources.color.commonui_transparent));
                break;
        }
        return color;
    }

    private void populateLabelView(View view, Context context, Cursor cursor) {
        final TextView labelView = view.findViewById(TasksNotesResources.id.account_list_item_label);
        final TextView count = view.findViewById(TasksNotesResources.id.account_list_item_count);
        final ImageView add = view.findViewById(TasksNotesResources.id.account_add);

        // If the cursor has no display_name column, the label becomes an empty string instead of
        // failing.
        final int colIndex = cursor.getColumnIndex("display_name");
        final String accountLabel = (colIndex > -1 ? cursor.getString(colIndex) : "");
        if (labelView != null) {
            labelView.setText(accountLabel);
        }

        // Label rows and item rows alike get the secondary background when their _ID matches
        // selectedKey.
        if (isSelected(cursor)) {
            view.setBackgroundColor(ThemeColors.getBackgroundColourSecondary(context));
        } else {
            view.setBackgroundColor(ThemeColors.getBackgroundColourPrimary(context));
        }

        // Only the "add" label row shows the add button, and the other label types hide it; item
        // rows restyle the label text instead.
        switch (getRowType(cursor)) {
            case "ACCOUNTS_LABEL_TYPE":
            case "TAGS_LABEL_TYPE":
            case "SUBSCRIBE_TYPE":
                if (add != null)
                    add.setVisibility(View.GONE);
                break;
            case "ACCOUNTS_LABEL_TYPE_ADD":
                if (add != null)
                    add.setVisibility(View.VISIBLE);
                break;
            default:
                if (labelView != null) {
                    if (isSelected(cursor)) {
                        // setTextAppearance resets the text color from the style, so setTextColor
                        // has to follow it for selectedColor to stick; unselected rows keep the
                        // style's own color.
                        labelView.setTextAppearance(context, TasksNotesResources.style.DrawerEmphasisStyle);
                        labelView.setTextColor(selectedColor);
                        labelView.setBackgroundColor(ThemeColors.getBackgroundColourSecondary(context));
                    } else {
                        labelView.setTextAppearance(context, TasksNotesResources.style.DrawerPrimaryTextStyle);
                        labelView.setBackgroundColor(ThemeColors.getBackgroundColourPrimary(context));
                    }
                }
                break;
        }

        // Every row populated here triggers a synchronous content query on the calling thread to
        // fill the count, label rows included.
        if (count != null) count.setText(String.valueOf(countItems(context, cursor)));
    }

    private int countItems(Context context, Cursor cursor) {

        final int count;
        // ALL_ITEMS_TYPE counts with no extra filter, TAG_TYPE matches the tag list by regex, and
        // any other type is treated as an account whose _ID is the account id.
        switch (getRowType(cursor)) {
            case "ALL_ITEMS_TYPE":
                count = countAllItems(context);
                break;
            case "TAG_TYPE":
                count = countTagItems(context, cursor);
                break;
            default:
                count = countAccountItems(context, cursor);
                break;
        }

        return count;
    }

    private int countAccountItems(Context context, Cursor cursor) {
        long accountId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));

        // If the account column were "c" and the row's _ID 7, the selection would be "(c=?)" with
        // args {"7"}.
        final String accountIdClause = String.format(Locale.US, "(%s=?)", callbacks.getAccountIdColumn());
        final String[] args = {String.valueOf(accountId)};

        return queryCount(context, accountIdClause, args);
    }

    private int countAllItems(Context context) {
        return queryCount(context,  null, null);
    }

    private int countTagItems(Context context, Cursor cursor) {
        String label = cursor.getString(cursor.getColumnIndex("display_name"));
        // \Q...\E quotes the label literally, and the anchors make it match one whole entry of a
        // ';'-separated list: with "work", the values "work", "home;work" and "a;work;b" match but
        // "homework" does not.
        String sel = String.format(Locale.US, "%s REGEXP ?", callbacks.getTagColumn());

        // This pattern matches a single item in a list of keys. It's not particularly tolerant of
        // weird input but it's only used for querying.
        final String argTagMatcher = "(^|.+;)\\Q" + label + "\\E($|;.+)";

        return queryCount(context, sel, new String[] { argTagMatcher });
    }

    private int queryCount(Context context, String pSelection, String[] pSelectionArgs) {
        final Uri uri = callbacks.getAccountsUri();
        final String[] proj = callbacks.getAccountsProjection();

        final String criteria = callbacks.getAccountsSelection();
        final String selection;

        // The caller's clause and the host's criteria are joined with AND when both are present,
        // and either one is used alone otherwise; with both empty the query is unfiltered. For
        // example "(c=?)" and "x" give "(c=?) AND x".
        if (TextUtils.isEmpty(pSelection)) {
            if (TextUtils.isEmpty(criteria)) {
                selection = null;
            } else {
                selection = criteria;
            }
        } else {
            if (TextUtils.isEmpty(criteria)) {
                selection = pSelection;
            } else {
                selection = pSelection + " AND " + criteria;
            }
        }
        // Only the caller's args are passed, so the host's selection must not contain any ?
        // placeholders of its own.
        String[] selectionArgs = pSelectionArgs;
        String sortOrder = callbacks.getAccountsSortOrder();

        int count = 0;
        final ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the counting cursor; a null cursor is allowed here, close is
        // skipped and the count stays 0.
        try (
                final Cursor cursor = resolver.query(uri, proj, selection, selectionArgs, sortOrder)
        ) {
            if (null != cursor) {
                count = cursor.getCount();
            }
        }

        return count;
    }

    private void bindIcon(View view, Context context, Cursor cursor) {
        ImageView icon = view.findViewById(TasksNotesResources.id.account_list_item_icon);
        // -1 means "no tint" and leads to clearColorFilter below; TagColors receives -1 as its
        // default.
        int color = -1;

        int res;
        switch (getRowType(cursor)) {
            case "ALL_ITEMS_TYPE":
                // The all-items icon is tinted only when selected, while account icons are always
                // tinted, with the selected color or the theme's primary tint.
                res = allItemsIcon;
                if (isSelected(cursor)) {
                    color = this.selectedColor;
                }
                break;
            case "TAG_TYPE":
                res = TasksNotesResources.drawable.tasksnotesui_ic_label_white_24dp;
                color = TagColors.colorForCursor(context, cursor, color);
                break;
            default:
                res = TasksNotesResources.drawable.tasksnotesui_ic_account_box_white_24dp;
                if (isSelected(cursor)) {
                    color = this.selectedColor;
                } else {
                    color = ThemeColors.getTintColourPrimary(context);
                }
                break;
        }

        icon.setImageResource(res);
        if (color != -1) {
            // SRC_ATOP recolors only the icon's opaque pixels, so the white glyph takes the tint
            // and keeps its shape.
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.clearColorFilter();
        }
    }

    private void bindColorStrip(View view, Context context, Cursor cursor) {
        View colorStrip = view.findViewById(TasksNotesResources.id.account_color_strip);
        final int stripColor;

        switch (getRowType(cursor)) {
            case "ALL_ITEMS_TYPE":
            case "TAG_TYPE":
                // All-items and tag rows get a transparent strip; only account rows show their own
                // color.
                stripColor = context.getResources().getColor(TasksNotesResources.color.commonui_transparent);
                break;
            default:
                stripColor = getAccountColor(context, cursor);
                break;
        }
        colorStrip.setBackgroundColor(stripColor);
    }

    public void setSelectedFromCursor(Cursor cursor) {
        try {
            // If reading the _ID throws, the error is logged and selectedKey keeps its previous
            // value.
            selectedKey = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
            // Rebinding every row clears the old highlight as well as drawing the new one.
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.logException("AcctListCursorAdapter", e, "Unable to set selected");
        }
    }

    private boolean isSelected(Cursor cursor) {
        // Matches by _ID alone, whatever the row type.
        return selectedKey == cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
    }

    public void onSaveInstanceState(Bundle out) {
        // Only the selected key is saved; the key name is namespaced because AccountsUiDelegate
        // writes into the same Bundle.
        out.putLong(SAVE_NAME_SELECTED_KEY, selectedKey);
    }

    public void onRestoreInstanceState(Bundle state) {
        // A Bundle without the key leaves the current selection as it is.
        if (state.containsKey(SAVE_NAME_SELECTED_KEY)) {
            selectedKey = state.getLong(SAVE_NAME_SELECTED_KEY);
        }
    }

}
