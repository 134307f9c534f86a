package com.garrobex.common.ui.tree;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garrobex.common.ui.CommonUiResources;

import java.util.List;

/**
 * Adapter for hierarchical list view
 *
 * This is intended to represent a tree structure via a list view.
 * The tree is provided by a TreeModel made up of Nodes, each having flags used for attribute management.
 * The TreeViewAdapter also holds the config of the tree view.
 *
 * @param <NODE_ID> the ID (or address, or key, however the thing in a tree is identified) of a Node.
 */
public abstract class TreeViewAdapter<NODE_ID> extends BaseAdapter implements ListAdapter {

    private DataSetObserver dataSetObserver;
    private TreeModel<NODE_ID> treeModel;

    /* the config for the tree list view which is passed by the parent tree list view */
    protected TreeViewConfig config;

    /**
     * Create an adapter showing the visible nodes of a tree; it follows the tree's changes
     *
     * @param treeModel the tree to show
     */
    public TreeViewAdapter(TreeModel<NODE_ID> treeModel) {
        this.treeModel = treeModel;
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };
        treeModel.registerDataSetObserver(dataSetObserver);
    }

    /**
     * Get the view showing a node's own content, without indentation or indicator
     *
     * @param nodeId the node to show
     * @param convertView a view made by this method earlier to reuse, or null
     * @param parent the parent the view will be added to
     * @return the view for the node
     */
    protected abstract View getNodeView(NODE_ID nodeId, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return treeModel.getVisibleIds().size();
    }

    @Override
    public Object getItem(int position) {
        return getNodeId(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Wraps the node's view in the item wrapper, indented by its level, with the indicator showing
     * whether its group is expanded (none for a node without children) and the selected background
     * when it is checked.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NODE_ID nodeId = getNodeId(position);
        TreeNode<NODE_ID> node = treeModel.getNode(nodeId);

        View wrapper = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(config.getItemWrapperRes(), parent, false);
        ViewGroup frame = wrapper.findViewById(CommonUiResources.ResId.treeview_list_item_frame);
        View oldView = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
        View nodeView = getNodeView(nodeId, oldView, frame);
        if (nodeView != oldView) {
            frame.removeAllViews();
            frame.addView(nodeView);
        }

        wrapper.setPadding(config.getIndentWidth() * node.getLevel(), wrapper.getPaddingTop(),
                wrapper.getPaddingRight(), wrapper.getPaddingBottom());

        ImageView indicator = wrapper.findViewById(config.getIndicatorViewId());
        List<NODE_ID> children = treeModel.getChildren(nodeId);
        if (children.isEmpty() || !config.isCollapsible()) {
            indicator.setVisibility(View.INVISIBLE);
        } else {
            boolean expanded = treeModel.isExpanded(nodeId);
            indicator.setImageResource(expanded ? config.getExpandedIndicatorRes() : config.getCollapsedIndicatorRes());
            indicator.setVisibility(View.VISIBLE);
        }

        if ((node.getFlags() & 1L) != 0) {
            wrapper.setBackgroundResource(config.getSelectedBackgroundRes());
        } else {
            wrapper.setBackground(null);
        }
        return wrapper;
    }

    /**
     * Get NODE_ID for the given position in the list
     *
     * @param position the position in the list
     * @return the node id, or null if the position is out of range
     */
    public NODE_ID getNodeId(int position) {
        /* map position to the node id */
        List<NODE_ID> visibleNodes = treeModel.getVisibleIds();

        int nSize = visibleNodes.size();
        return (position >= 0 && position < nSize) ? visibleNodes.get(position) : null;
    }

    /**
     * Set node at specified position to be checked
     *
     * @param position the position of the node in the list
     * @param isChecked the state to set
     */
    public void setNodeChecked(int position, boolean isChecked) {
        NODE_ID nodeId = getNodeId(position);
        if (nodeId == null)
            return;

        TreeNode<NODE_ID> node = treeModel.getNode(nodeId);
        long flags = node.getFlags();

        /* bit 0 of the flags marks the node as checked */
        node.setFlags(isChecked ? flags | 1L : flags & ~1L);

        notifyDataSetChanged();
    }

    /**
     * Uncheck all nodes
     */
    public void clearChecked(boolean notifyChanged) {
        uncheckRecursive(null, true);

        if (notifyChanged)
            notifyDataSetChanged();
    }

    /**
     * Uncheck all children nodes, recursively if requested
     *
     * @param parentId the parent node id, null for the top level
     * @param descendants true to also uncheck the descendants
     */
    private void uncheckRecursive(NODE_ID parentId, boolean descendants) {
        List<NODE_ID> nodeIds = treeModel.getChildren(parentId);

        for (NODE_ID nodeId : nodeIds) {

            TreeNode<NODE_ID> node = treeModel.getNode(nodeId);
            node.setFlags(node.getFlags() & ~1L);

            if (descendants)
                uncheckRecursive(nodeId, descendants);
        }
    }

    /**
     * Get the config for the tree view
     *
     * @return the config instance for the tree view
     */
    public TreeViewConfig getConfig() {
        return config;
    }

    /**
     * Set config for the tree view
     *
     * @param config the config instance
     */
    public void setConfig(TreeViewConfig config) {
        /* copy the values into the new config */
        this.config = new TreeViewConfig(config);
    }

    /**
     * Release resources used by this adapter
     */
    public void releaseResources() {
        config.drop();

        try {
            treeModel.unregisterDataSetObserver(dataSetObserver);
        }
        catch (IllegalStateException e) {
            /* just ignore if try to call unregisterDataSetObserver of unregistered DataSetObserver */
        }
    }

}
