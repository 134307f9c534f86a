package com.garrobex.common.ui.list;

/**
 * Keeps the contents of a list up to date once started.
 */
public interface ListController {
    void start();
}
