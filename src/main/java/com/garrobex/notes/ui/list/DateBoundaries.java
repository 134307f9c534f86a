package com.garrobex.notes.ui.list;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds three calendars that setDate resets to fixed points around a given instant. The same
 * objects are reused on every call rather than reallocated.
 */
public class DateBoundaries {
    public final Calendar today;
    public final Calendar yesterday;
    public final Calendar tomorrow;

    DateBoundaries() {
        today = Calendar.getInstance();
        yesterday = Calendar.getInstance();
        tomorrow = Calendar.getInstance();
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
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        tomorrow.setTime(current);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        // Unlike the other two, this one ends up at midnight on January 1 of the current year, not
        // on the following day.
        tomorrow.set(Calendar.DAY_OF_YEAR, 1);
    }
}
