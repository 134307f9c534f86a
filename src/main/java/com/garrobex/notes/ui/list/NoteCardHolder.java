/*
 * Holds the views of one note card, looked up once from the inflated layout, and writes subject,
 * body, time and account colour into them as NotesAdapter binds each row. Time text comes from
 * NoteDateFormatter against the current clock, using a DateBoundaries owned by this holder.
 */
package com.garrobex.notes.ui.list;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.garrobex.notes.R;

import java.util.Date;

public class NoteCardHolder {
    public final View itemView;
    public final CardView card;
    private final TextView subjectText;
    private final TextView bodyText;
    private final TextView timeText;
    public final View accountStripe;
    public final View accountStripePlaceholder;
    private final NoteDateFormatter dateFormatter;
    /**
     * Reused across binds; the formatter resets it to the current date on every setTime call.
     */
    private final DateBoundaries dayBounds = new DateBoundaries();

    public NoteCardHolder(View itemRoot) {
        itemView = itemRoot;
        card = itemView.findViewById(R.id.card_view);
        subjectText = itemView.findViewById(R.id.subject_text);
        bodyText = itemView.findViewById(R.id.body_text);
        timeText = itemView.findViewById(R.id.time_text);
        accountStripe = itemView.findViewById(R.id.account_indicator_stripe);
        accountStripePlaceholder = itemView.findViewById(R.id.account_indicator_stripe_placeholder);
        dateFormatter = new NoteDateFormatter(itemView.getContext());
    }

    public void setSubject(CharSequence subject) {
        subjectText.setText(subject);
    }

    public void setBody(CharSequence body) {
        bodyText.setText(body);
    }

    public void setTime(long time) {
        // A time of 0 hides the view instead of formatting it; bindBodyText passes 0 for the sort
        // mode that shows no date, so no stale text from a recycled card remains visible.
        if (time != 0) {
            Date d = new Date(time);
            timeText.setText(dateFormatter.formatRelativeTime(d, new Date(), dayBounds));
            timeText.setVisibility(View.VISIBLE);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    public void setAccountColor(int color) {
        accountStripe.setBackgroundColor(color);
    }
}
