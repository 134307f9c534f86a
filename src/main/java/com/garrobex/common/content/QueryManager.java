package com.garrobex.common.content;

import android.net.Uri;

/**
 * The query a list shows: which columns it needs and, for whoever runs the query, the URI,
 * projection, selection, sort order and notification URI. Listeners hear of every change.
 */
public interface QueryManager {

    void addColumns(String[] columns);

    void addColumn(String column);

    Uri getUri();

    Uri getNotificationUri();

    String[] getProjection();

    String getSelection();

    String[] getSelectionArgs();

    String getSortOrder();

    void addQueryListener(QueryListener listener);

    /**
     * Told when the query has changed and must run again.
     */
    interface QueryListener {
        /**
         * @param actionId what changed: "criteria", "sortOrder", "filterPath" or "columns".
         */
        void onQueryChanged(String actionId);
    }
}
