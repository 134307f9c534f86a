/*
 * Holds a column and a direction and renders them as a SQL sort fragment by plain string
 * concatenation.
 */
package com.garrobex.common.content.query.sort;

/**
 * Simple sort order class.
 */
public class SortOrder {

    private String column;
    private String direction;

    public SortOrder(String _column, String _direction) {
        column = _column;
        direction = _direction;
    }

    /**
     * Returns null when no column is set. Otherwise it adds no separator, so ascending("name")
     * gives "name ASC " only because the direction carries its own spaces.
     */
    public String toSql() {
        return (null != column) ? column + direction : null;
    }

    public static SortOrder ascending(String _column) {
        return new SortOrder(_column, " ASC ");
    }
}
