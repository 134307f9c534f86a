package com.garrobex.common.ui.tree;

import android.database.DataSetObserver;
import android.os.Parcelable;

import java.util.List;

/**
 * Defines an interface for tree structured data models.
 *
 * Trees under this model are composed of Nodes.
 *
 * @param <NODE_ID> the ID (or address, or key, however the thing in a tree is identified).
 */
public interface TreeModel<NODE_ID> extends Parcelable {

    /**
     * Given a node id, return the concrete node it points to
     *
     * @param nodeId an ID pointing to an item in the structure
     * @return an object implementing TreeNode mapped by the given nodeId
     */
    TreeNode<NODE_ID> getNode(NODE_ID nodeId);

    /**
     * Returns the list of all child node ids under the specified parent element.
     *
     * @param parentId an ID pointing to an item in the structure, null for the top level
     * @return a List<NODE_ID>, list of all children nodes
     */
    List<NODE_ID> getChildren(NODE_ID parentId);

    /**
     * Returns the list of visible node ids
     *
     * @return visible node ids as List<NODE_ID>
     */
    List<NODE_ID> getVisibleIds();

    /**
     * Tells whether the node's children are shown
     *
     * @param nodeId an ID pointing to an item in the structure
     * @return true when the node has children and they are shown
     */
    boolean isExpanded(NODE_ID nodeId);

    /**
     * Register an observer that is told when the tree changes
     *
     * @param observer the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister observer
     *
     * @param observer the observer to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
