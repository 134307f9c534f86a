package com.garrobex.common.content.query.condition;

import com.garrobex.common.content.query.Criterion;

/**
 * Makes the criteria of a query.
 */
public final class Conditions {
    private Conditions() {
    }

    /**
     * The column equals the value: "column=?" with the value as its argument.
     */
    public static Criterion equalTo(String column, Object value) {
        return new Criterion(column + "=?", new String[] {String.valueOf(value)});
    }
}
