package com.garrobex.common.content;

/**
 * Something whose content can be sorted.
 */
public interface Sortable {
    /**
     * @param sortOrder an SQL ORDER BY clause without the keywords.
     */
    void setSortOrder(String sortOrder);
}
