package com.garrobex.common.content;

/**
 * The content a list shows, as its sort settings see it.
 */
public interface ContentHelper extends Sortable {
}
