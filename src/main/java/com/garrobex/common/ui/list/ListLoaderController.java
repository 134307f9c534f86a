package com.garrobex.common.ui.list;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.garrobex.common.content.QueryManager;
import com.garrobex.common.ui.loader.ProfileCursorLoader;

/**
 * Loads a list's rows with the query of a {@link QueryManager}, and loads them again whenever the
 * query changes. Subclasses start the loader (initLoader), restart it (restartLoader) and take
 * each loaded cursor (onCursorLoaded; null when the rows are gone).
 */
public abstract class ListLoaderController implements ListController, LoaderManager.LoaderCallbacks<Cursor>,
        QueryManager.QueryListener {
    private final Context mContext;
    private final QueryManager queryManager;

    public ListLoaderController(Context context, QueryManager queryManager) {
        mContext = context;
        this.queryManager = queryManager;
    }

    @Override
    public void start() {
        queryManager.addQueryListener(this);
        initLoader();
    }

    @Override
    public void onQueryChanged(String actionId) {
        restartLoader(actionId);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ProfileCursorLoader.Builder<>(mContext, queryManager.getUri())
                .setProjection(queryManager.getProjection())
                .setSelection(queryManager.getSelection())
                .setSelectionArgs(queryManager.getSelectionArgs())
                .setSortOrder(queryManager.getSortOrder())
                .setNotificationUri(queryManager.getNotificationUri())
                .build();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onCursorLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        onCursorLoaded(null);
    }

    protected abstract void initLoader();

    protected abstract void restartLoader(String actionId);

    protected abstract void onCursorLoaded(Cursor newCursor);
}
