package com.garrobex.common.content.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a query whose selection is every added condition joined with AND.
 */
public class QueryBuilder {
    private final List<Criterion> conditions = new ArrayList<>();
    private String sortOrder = null;

    public QueryBuilder addCondition(Criterion condition) {
        conditions.add(condition);
        return this;
    }

    public QueryBuilder orderBy(String sortOrder) {
        this.sortOrder = sortOrder;
        return this;
    }

    public ContentQuery build() {
        return new ContentQuery(joinSelections(conditions), joinArgs(conditions), sortOrder);
    }

    /**
     * "(a) AND (b)"; null when there is no condition.
     */
    private static String joinSelections(List<? extends Criterion> criteria) {
        final StringBuilder selection = new StringBuilder();
        for (Criterion criterion : criteria) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append('(').append(criterion.selection).append(')');
        }
        return selection.length() > 0 ? selection.toString() : null;
    }

    /**
     * The arguments of all criteria in order; null when there is none.
     */
    private static String[] joinArgs(List<? extends Criterion> criteria) {
        final List<String> args = new ArrayList<>();
        for (Criterion criterion : criteria) {
            if (criterion.selectionArgs != null) {
                for (String arg : criterion.selectionArgs) {
                    args.add(arg);
                }
            }
        }
        return args.isEmpty() ? null : args.toArray(new String[args.size()]);
    }
}
