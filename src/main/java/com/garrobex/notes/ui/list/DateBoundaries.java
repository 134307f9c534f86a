/*
 * Computes three midnight reference points from one instant. NoteDateFormatter compares a note's
 * date against them to choose "today", "yesterday" or "this year" wording. Each setDate call
 * overwrites all three calendars in place, so one instance can be reused for every card bind.
 */
package com.garrobex.notes.ui.list;

import java.util.Calendar;
import java.util.Date;

public class DateBoundaries {
    public final Calendar today;
    public final Calendar yesterday;
    public final Calendar startOfYear;

    DateBoundaries() {
        today = Calendar.getInstance();
        yesterday = Calendar.getInstance();
        startOfYear = Calendar.getInstance();
    }

    public void setDate(Date current) {
        today.setTime(current);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        yesterday.setTime(current);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        yesterday.set(Calendar.MILLISECOND, 0);
        // Calendar.add carries into month and year, so a current time on January 1 gives midnight
        // on December 31 of the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        startOfYear.setTime(current);
        startOfYear.set(Calendar.HOUR_OF_DAY, 0);
        startOfYear.set(Calendar.MINUTE, 0);
        startOfYear.set(Calendar.SECOND, 0);
        startOfYear.set(Calendar.MILLISECOND, 0);
        // Unlike the other two, this one ends up at midnight on January 1 of the current year.
        startOfYear.set(Calendar.DAY_OF_YEAR, 1);
    }
}
