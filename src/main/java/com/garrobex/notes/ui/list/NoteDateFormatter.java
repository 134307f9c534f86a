/*
 * Turns a note's date into short text relative to now: just now, minutes ago, hours ago,
 * yesterday, or a date with or without the year.
 */
package com.garrobex.notes.ui.list;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;

import com.garrobex.notes.R;

import java.util.Date;

public class NoteDateFormatter {
    private final Context mContext;

    public NoteDateFormatter(Context context) {
        mContext = context;
    }

    public String formatRelativeTime(Date instance, Date currentTime, DateBoundaries dayBounds) {
        long delta = currentTime.getTime() - instance.getTime();

        String text;
        Resources res = mContext.getResources();

        // The shared boundaries may still hold an earlier day, so they are recomputed from
        // currentTime before any comparison below.
        dayBounds.setDate(currentTime);

        // A note dated in the future has a negative delta and also lands here.
        if (delta < DateUtils.MINUTE_IN_MILLIS) {
            text = res.getString(R.string.note_card_just_now);
        } else if (delta < DateUtils.HOUR_IN_MILLIS) {
            int deltaMinutes = (int) delta / (int) DateUtils.MINUTE_IN_MILLIS;
            text = res.getQuantityString(R.plurals.note_card_minutes_ago, deltaMinutes, deltaMinutes);
        } else if (instance.after(dayBounds.today.getTime())) {
            int deltaHours = (int) delta / (int) DateUtils.HOUR_IN_MILLIS;
            text = res.getQuantityString(R.plurals.note_card_hours_ago, deltaHours, deltaHours);
        } else if (instance.after(dayBounds.yesterday.getTime())) {
            text = res.getString(R.string.note_card_date_yesterday);
        } else if (instance.after(dayBounds.startOfYear.getTime())) {
            // Within the current year: the year is left out.
            text = DateUtils.formatDateTime(mContext, instance.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
        } else {
            text = DateUtils.formatDateTime(mContext, instance.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        return text;
    }
}
