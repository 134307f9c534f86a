package com.garrobex.common.ui.tree;

/**
 * The interface define methods for the data item in the tree
 */
public interface TreeNode<NODE_ID> {

    /**
     * Get depth in the tree.
     *
     * @return the level
     */
    int getLevel();

    /**
     * Set flag for the node
     *
     * @param flags flags for the node
     */
    void setFlags(long flags);

    /**
     * Get flag for the node
     *
     * @return flags for the node
     */
    long getFlags();

}
