package com.garrobex.common.content.criteria;

import com.garrobex.common.content.query.Criterion;

/**
 * A criterion chosen by the user's selection (an account or a tag).
 */
public class SelectionCriterion extends Criterion {

    public SelectionCriterion(String selection, String[] selectionArgs) {
        super(selection, selectionArgs);
    }
}
