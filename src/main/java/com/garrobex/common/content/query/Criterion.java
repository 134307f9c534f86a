package com.garrobex.common.content.query;

/**
 * One condition on the rows: an SQL selection with its arguments.
 */
public class Criterion {
    public final String selection;
    public final String[] selectionArgs;

    public Criterion(String selection, String[] selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }
}
