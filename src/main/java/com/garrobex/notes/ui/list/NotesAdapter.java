/*
 * Binds a cursor of notes into note cards for a RecyclerView. Each bind fills a NoteCardHolder
 * with the highlighted subject, a body with checkbox icons, a date chosen by the sort setting, an
 * account colour from AccountLookup and selection styling from NoteMultiSelectHandler. The
 * constructor registers the needed columns on the query manager. The adapter also records the item
 * count in preferences, and on each incoming cursor compares it against a stored version string to
 * report notes that vanished. Click and long-click go through the holder's stored position to the
 * listeners supplied by the fragment.
 */
package com.garrobex.notes.ui.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.content.QueryManager;
import com.garrobex.common.utils.TextHighlighter;
import com.garrobex.common.ui.bblist.MultiSelectHighlightableLayout;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.common.ui.recycler.CursorRecyclerAdapter;
import com.garrobex.notecontract.columns.NoteListColumns;
import com.garrobex.notes.R;
import com.garrobex.notes.session.NotesUtils;
import com.garrobex.tasksnotes.ui.accounts2.AccountLookup;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;
import com.garrobex.tasksnotes.ui.list.MultiSelectHandler;
import com.garrobex.tasksnotes.ui.list.SearchTextListener;
import com.garrobex.tasksnotes.ui.sorting.SortOrderPreference;

import java.util.UUID;

public class NotesAdapter extends CursorRecyclerAdapter implements MultiSelectHandler.SelectionListener, SearchTextListener {
    /**
     * Random per class load, giving the account loader an id unlikely to clash with other loaders
     * in the same activity.
     */
    private static final int accountLoaderId = UUID.randomUUID().hashCode();

    private final TextHighlighter highlighter;
    private final Context mContext;
    private final SortOrderPreference sortSettings;
    private final ItemClickListener itemClickListener;
    private final ItemLongClickListener itemLongClickListener;
    private final NoteMultiSelectHandler multiSelectHandler;
    private final int maxBodyLines;
    private final int shortBodyLineLength;
    private final AccountLookup accountLookup;
    private final Drawable uncheckedIcon;
    private final Drawable checkedIcon;

    public interface ItemClickListener {
        void onItemClick(Cursor item, View view);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(Cursor item, View view);
    }

    public NotesAdapter(Cursor cursor,
                        QueryManager queryManager,
                        Context context,
                        SortOrderPreference sortSettings,
                        NoteMultiSelectHandler multiSelectHandler,
                        ItemClickListener clickListener,
                        ItemLongClickListener longClickListener) {
        super(cursor);

        setHasStableIds(true);

        mContext = context;
        maxBodyLines = context.getResources().getInteger(R.integer.notes_card_max_body_lines);
        shortBodyLineLength = context.getResources().getInteger(R.integer.notes_card_short_body_line_length);
        this.sortSettings = sortSettings;

        // Registers the columns this adapter reads, including lastModifiedDate for sort index 1,
        // on the shared query manager; queryManager must not be null.
        queryManager.addColumns(NoteListColumns.LIST_PROJECTION);
        queryManager.addColumn("lastModifiedDate");
        queryManager.addColumn("tags");

        highlighter = new TextHighlighter(new ForegroundColorSpan(context.getResources().getColor(R.color.notes_searchtext_highlight_colour)));
        itemClickListener = clickListener;
        itemLongClickListener = longClickListener;
        accountLookup = createAccountLookup(context);
        this.multiSelectHandler = multiSelectHandler;
        // May be null; bind then treats every note as unselected.
        if (this.multiSelectHandler != null) {
            this.multiSelectHandler.addListener(this);
        }
        uncheckedIcon = context.getResources().getDrawable(R.drawable.ic_blank_check_box_grey_24dp, context.getTheme());
        // Image spans draw a drawable within its bounds, so the bounds are set to the intrinsic
        // size; without this the icons would have zero size.
        uncheckedIcon.setBounds(0, 0, uncheckedIcon.getIntrinsicWidth(), uncheckedIcon.getIntrinsicHeight());
        checkedIcon = context.getResources().getDrawable(R.drawable.ic_checked_check_box_grey_24dp, context.getTheme());
        checkedIcon.setBounds(0, 0, checkedIcon.getIntrinsicWidth(), checkedIcon.getIntrinsicHeight());
    }

    /**
     * Returns null for a non-Activity context, and rows then get a transparent account stripe.
     * When accounts finish loading, all rows are rebound so their colours appear.
     */
    private AccountLookup createAccountLookup(Context context) {
        if (context instanceof Activity) {
            return new AccountLookup((Activity) context, accountLoaderId, 32L, R.string.local_notes) {
                @Override
                protected void onAccountsLoaded() {
                    super.onAccountsLoaded();
                    NotesAdapter.this.notifyDataSetChanged();
                }
            };
        }
        return null;
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();

        // Stores the current count so a later checkVersionMigration, under a different version
        // string, can compare it with the first cursor it sees.
        SharedPreferences pref = mContext.getSharedPreferences("com.garrobex.notes_preferences", Context.MODE_PRIVATE);
        pref.edit().putInt("itemCount", getItemCount()).apply();
    }

    // If the app version has changed, check for the case that the user previously had
    // notes but now has none, and report it.
    private void checkVersionMigration(Cursor cursor) {
        if (cursor != null) {
            SharedPreferences pref = mContext.getSharedPreferences("com.garrobex.notes_preferences", Context.MODE_PRIVATE);

            // The stored version is written before comparing, so the check runs at most once per
            // version string. Example: stored itemCount 5, and the first cursor after the change
            // has 0 rows, so the loss is tracked.
            if (!"2.1902.2.17144".equals(pref.getString("itemCountVersion", ""))) {
                pref.edit().putString("itemCountVersion", "2.1902.2.17144").apply();

                int notesCountFromPreviousVersion = pref.getInt("itemCount", 0);
                int notesCountFromCursor = cursor.getCount();

                if (notesCountFromPreviousVersion > 0 && notesCountFromCursor == 0) {
                    TelemetryUtils.trackNotesLost("2.1902.2.17144");
                }
            }
        }
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // Runs on the incoming cursor before the base class takes it.
        checkVersionMigration(newCursor);
        return super.swapCursor(newCursor);
    }

    /**
     * Estimates whether text needs more than maxBodyLines lines, counting a break at each '\n' or
     * after every shortBodyLineLength characters. Example with 2 lines of 3: "abcdef" fits and
     * gives false, while "abcdefg" forces a third line at 'g' and gives true. A newline that would
     * start the extra line counts only if an earlier line had wrapped, so "ab\ncd\n" gives false.
     */
    boolean exceedsLineLimit(String text) {
        if (text == null) {
            return false;
        }

        boolean interceptedText = false;
        int currentPosition = 0;
        int currentLine = 1;
        int currentLineCountToNewLine = 1;
        int textLength =  text.length();

        while (currentPosition < textLength && currentLine <= maxBodyLines) {
            boolean newLine = text.charAt(currentPosition) == '\n';
            if (newLine || currentLineCountToNewLine > shortBodyLineLength) {
                currentLine++;
                if (currentLine > maxBodyLines) {
                    return !newLine || (interceptedText && currentPosition < textLength);
                }

                interceptedText |= !newLine;
                // After a newline the counter restarts at 0 because the '\n' takes no column.
                // After a wrap it restarts at 1 because the current character begins the new line.
                currentLineCountToNewLine = (newLine ? 0 : 1);
            }
            currentPosition++;
            currentLineCountToNewLine++;
        }
        return false;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Cursor item) {
        NoteViewHolder viewHolder = (NoteViewHolder) holder;

        String primary = item.getString(item.getColumnIndex("primary_text"));
        CharSequence highlighted = highlighter.highlight(primary);
        viewHolder.cardHolder.setSubject(highlighted);
        long accountId = item.getLong(item.getColumnIndex("account_id"));
        // Falls back to transparent when no lookup exists or the account has not loaded yet.
        int accountColour = (accountLookup != null && accountLookup.hasAccount(accountId)) ?
                accountLookup.getAccount(accountId).color :
                android.graphics.Color.TRANSPARENT;
        viewHolder.cardHolder.setAccountColor(accountColour);

        String secondary = item.getString(item.getColumnIndex("secondary_text"));
        // Measured on the raw text, before highlight and checkbox spans are added.
        boolean scrolls = exceedsLineLimit(secondary);
        CharSequence full = highlighter.highlight(secondary);
        // Checkbox spans are applied after highlighting; SpannableStringBuilder keeps the
        // highlight spans already on the text.
        full = applyCheckboxSpans(full);
        bindBodyText(viewHolder, item, full);

        // Cards whose body exceeds the line limit fill the row width; others wrap their content.
        ViewGroup.LayoutParams lp = viewHolder.cardHolder.itemView.getLayoutParams();
        lp.width = scrolls ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        viewHolder.cardHolder.itemView.setLayoutParams(lp);

        // Stored for click dispatch, which moves the cursor back to this row.
        viewHolder.position = item.getPosition();

        boolean selected = false;
        if (multiSelectHandler != null) {
            selected = multiSelectHandler.contains(item);
        }

        viewHolder.cardHolder.itemView.setSelected(selected);

        MultiSelectHighlightableLayout border = viewHolder.cardHolder.itemView.findViewById(R.id.note_select_border);
        // Must match setItemSelected in NotesContentFragment, which applies the same changes on
        // tap without a rebind; both paths style the same views.
        if (selected) {
            viewHolder.cardHolder.accountStripe.setVisibility(View.GONE);
            viewHolder.cardHolder.accountStripePlaceholder.setVisibility(View.VISIBLE);
            border.activate();
            viewHolder.cardHolder.card.setCardBackgroundColor(ThemeColors.getBackgroundColourSecondary(mContext));
            viewHolder.cardHolder.card.setRadius(0);
        } else {
            viewHolder.cardHolder.accountStripe.setVisibility(View.VISIBLE);
            viewHolder.cardHolder.accountStripePlaceholder.setVisibility(View.GONE);
            border.deactivate();
            viewHolder.cardHolder.card.setCardBackgroundColor(ThemeColors.getBackgroundColourPrimary(mContext));
            viewHolder.cardHolder.card.setRadius(mContext.getResources().getDimension(R.dimen.commonui_cardview_corner_radius));
        }
    }

    /**
     * The date shown follows the current sort index: 0 uses timestamp, 1 uses lastModifiedDate,
     * and 2 hides the time. Any other index leaves the time view as a recycled card last had it.
     */
    private void bindBodyText(NoteViewHolder viewHolder, Cursor item, CharSequence bodyText) {
        viewHolder.cardHolder.setBody(bodyText);

        long time;
        switch (sortSettings.getSelectedIndex()) {
            case 0:
                time = item.getLong(item.getColumnIndex("timestamp"));
                viewHolder.cardHolder.setTime(time);
                break;
            case 1:
                time = item.getLong(item.getColumnIndex("lastModifiedDate"));
                viewHolder.cardHolder.setTime(time);
                break;
            case 2:
                viewHolder.cardHolder.setTime(0);
                break;
        }
    }

    /**
     * Null or empty text is returned unchanged. Otherwise a copy gets the unchecked and checked
     * icons in place of the two box characters via NotesUtils.
     */
    private CharSequence applyCheckboxSpans(CharSequence text) {
        if (text == null || text.length() == 0) {
            return text;
        }

        SpannableStringBuilder sp = new SpannableStringBuilder(text);
        NotesUtils.replaceWithImageSpan(sp, "\u2610", uncheckedIcon);
        NotesUtils.replaceWithImageSpan(sp, "\u2612", checkedIcon);
        return sp;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false; RecyclerView attaches it.
        NoteCardHolder holder = new NoteCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_notes_card, parent, false));
        return new NoteViewHolder(holder);
    }

    /**
     * Moves the adapter's own cursor to the clicked row and passes that same cursor on. A listener
     * that keeps it will see its position move on later binds or clicks.
     */
    private void dispatchClick(int position, View child) {
        if (itemClickListener != null) {
            Cursor c = getCursor();
            c.moveToPosition(position);
            itemClickListener.onItemClick(c, child);
        }
    }

    private boolean dispatchLongClick(int position, View child) {
        if (itemLongClickListener != null) {
            Cursor c = getCursor();
            c.moveToPosition(position);
            return itemLongClickListener.onItemLongClick(c, child);
        }
        // Without a listener the long press is not consumed.
        return false;
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // Rows are not rebound here.
        highlighter.setSearchText(searchText);
    }

    @Override
    public void onSelectionChanged(MultiSelectHandler handler, boolean multiSelecting) {
        // When selecting ends, every row is rebound so selection styling is cleared; changes while
        // still selecting trigger no rebind here.
        if (!multiSelecting) {
            notifyDataSetChanged();
        }
    }

    private class NoteViewHolder extends RecyclerView.ViewHolder {
        final NoteCardHolder cardHolder;
        /**
         * Adapter position of the row last bound to this holder; the click listeners read it when
         * they fire.
         */
        int position;

        NoteViewHolder(NoteCardHolder cardHolder) {
            super(cardHolder.itemView);
            this.cardHolder = cardHolder;
            View card = this.cardHolder.itemView;

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchClick(position, cardHolder.itemView);
                }
            });

            card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return dispatchLongClick(position, cardHolder.itemView);
                }
            });
        }
    }
}
