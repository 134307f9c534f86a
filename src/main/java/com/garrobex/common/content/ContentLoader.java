package com.garrobex.common.content;

import com.garrobex.common.content.criteria.SelectionCriterion;

/**
 * Content whose rows are limited by selection criteria.
 */
public interface ContentLoader {

    /**
     * Removes the criterion at once; null removes nothing.
     */
    void removeCriterion(SelectionCriterion criterion);

    /**
     * Starts a group of criterion changes that take effect together on commit.
     */
    Transaction beginTransaction();

    interface Transaction {
        void addCriterion(SelectionCriterion criterion);

        void removeCriterion(SelectionCriterion criterion);

        void commit();
    }
}
