/*
 * Immutable result of QueryBuilder.build, holding the joined selection, its arguments and the sort
 * order; the package-private constructor lets only this package create one.
 */
package com.garrobex.common.content.query;

/**
 * A built query: selection, its arguments and the sort order.
 */
public class ContentQuery {
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    ContentQuery(String selection, String[] selectionArgs, String sortOrder) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        // Returns the stored array itself, which QueryBuilder leaves null when none of its
        // criteria has arguments.
        return selectionArgs;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
