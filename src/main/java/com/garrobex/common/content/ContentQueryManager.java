package com.garrobex.common.content;

import android.net.Uri;

import com.garrobex.common.content.criteria.SelectionCriterion;
import com.garrobex.common.content.query.ContentQuery;
import com.garrobex.common.content.query.Criterion;
import com.garrobex.common.content.query.QueryBuilder;
import com.garrobex.common.content.request.RequestQueue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The query of a list over one content URI: the columns its views need, the criteria that limit
 * the rows (joined with AND), a sort order and an optional path appended to the URI (a search).
 * Every change is reported to the query listeners, which run the query again.
 */
public class ContentQueryManager implements QueryManager, ContentHelper, ProfileSource, ContentManager {

    private final Uri contentUri;
    private final Uri notifyUri;
    private final Set<String> columns = new LinkedHashSet<>();
    private final List<Criterion> criteria = new ArrayList<>();
    private final List<QueryListener> listeners = new ArrayList<>();
    private final RequestQueue requestQueue = new RequestQueue();
    private String sortOrder = null;
    private String filterPath = null;

    /**
     * @param contentUri the URI the rows are queried from.
     * @param notifyUri  the URI whose changes make the rows load again.
     */
    public ContentQueryManager(Uri contentUri, Uri notifyUri) {
        this.contentUri = contentUri;
        this.notifyUri = notifyUri;
    }

    /**
     * Starts a group of criterion changes that take effect together on commit.
     */
    public Editor edit() {
        return new Editor();
    }

    @Override
    public Transaction beginTransaction() {
        return edit();
    }

    @Override
    public void removeCriterion(SelectionCriterion criterion) {
        if (criterion != null) {
            final Editor editor = edit();
            editor.remove(criterion);
            editor.commit();
        }
    }

    @Override
    public void addColumns(String[] columns) {
        boolean changed = false;
        for (String column : columns) {
            changed |= this.columns.add(column);
        }
        if (changed) {
            notifyQueryChanged("columns");
        }
    }

    @Override
    public void addColumn(String column) {
        addColumns(new String[] {column});
    }

    @Override
    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
        notifyQueryChanged("sortOrder");
    }

    @Override
    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
        notifyQueryChanged("filterPath");
    }

    @Override
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * The content URI with the filter path, if one is set, appended.
     */
    @Override
    public Uri getUri() {
        if (filterPath == null) {
            return contentUri;
        }
        return Uri.withAppendedPath(contentUri, filterPath);
    }

    @Override
    public Uri getNotificationUri() {
        return notifyUri;
    }

    @Override
    public String[] getProjection() {
        return columns.isEmpty() ? null : columns.toArray(new String[columns.size()]);
    }

    @Override
    public String getSelection() {
        return buildQuery().getSelection();
    }

    @Override
    public String[] getSelectionArgs() {
        return buildQuery().getSelectionArgs();
    }

    @Override
    public String getSortOrder() {
        return sortOrder;
    }

    @Override
    public void addQueryListener(QueryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private ContentQuery buildQuery() {
        final QueryBuilder builder = new QueryBuilder();
        for (Criterion criterion : criteria) {
            builder.addCondition(criterion);
        }
        return builder.build();
    }

    private void notifyQueryChanged(String actionId) {
        for (QueryListener listener : new ArrayList<>(listeners)) {
            listener.onQueryChanged(actionId);
        }
    }

    /**
     * Collects criteria to add and remove; commit applies them all and reports one change.
     */
    public class Editor implements Transaction {
        private final List<Criterion> added = new ArrayList<>();
        private final List<Criterion> removed = new ArrayList<>();

        public void add(Criterion criterion) {
            added.add(criterion);
        }

        public void remove(Criterion criterion) {
            removed.add(criterion);
        }

        @Override
        public void addCriterion(SelectionCriterion criterion) {
            add(criterion);
        }

        @Override
        public void removeCriterion(SelectionCriterion criterion) {
            remove(criterion);
        }

        @Override
        public void commit() {
            boolean changed = criteria.removeAll(removed);
            changed |= criteria.addAll(added);
            if (changed) {
                notifyQueryChanged("criteria");
            }
        }
    }
}
