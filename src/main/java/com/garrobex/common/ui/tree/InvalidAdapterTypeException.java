package com.garrobex.common.ui.tree;

/**
 * Thrown when a tree list view is given an adapter that is not a {@link TreeViewAdapter}.
 */
public class InvalidAdapterTypeException extends RuntimeException {

    public InvalidAdapterTypeException(String message) {
        super(message);
    }
}
