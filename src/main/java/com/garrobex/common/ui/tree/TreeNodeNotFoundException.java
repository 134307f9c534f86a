package com.garrobex.common.ui.tree;

/**
 * Thrown when a node id is not in the tree.
 */
public class TreeNodeNotFoundException extends RuntimeException {

    /**
     * @param id the id that was looked up, as text
     */
    public TreeNodeNotFoundException(String id) {
        super("The tree node could not be found: " + id);
    }
}
