package com.garrobex.common.ui.tree;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>This class manages tree state data exclusively in memory.</p>
 * <p>It uses a {@link HashMap} to map ids to {@link TreeNode} objects.
 *
 * This structure makes it quick to find nodes by ID.</p>
 */
public class InMemoryTreeStateManager<NODE_ID> implements TreeModel<NODE_ID> {

  public static final Creator CREATOR = new Creator() {

    @Override
    public InMemoryTreeStateManager createFromParcel(Parcel source) {
      return new InMemoryTreeStateManager(source);
    }

    @Override
    public InMemoryTreeStateManager[] newArray(int size) {
      return new InMemoryTreeStateManager[size];
    }
  };

  private transient DataSetObservable dataSetObservable;
  private int rootLevel;
  private final InMemoryTreeNode<NODE_ID> rootNode;
  private final Map<NODE_ID, InMemoryTreeNode<NODE_ID>> nodesById;
  private transient List<NODE_ID> cachedVisibleIds = null;
  private transient List<NODE_ID> unmodifiableVisibleIds = null;

  public InMemoryTreeStateManager() {
    // the virtual root node sits at level -1 so that top-level items have level 0,
    // and it is always visible (flag value 4).
    rootNode = new InMemoryTreeNode<>(null, null, -1, 4L);
    nodesById = new HashMap<>();
    // rootLevel mirrors the root's level, -1, and is written to the parcel first.
    rootLevel = rootNode.getLevel();
  }

  private InMemoryTreeStateManager(Parcel parcel) {
    this.rootLevel = parcel.readInt();
    // Only the root tree is in the parcel. nodesById is rebuilt from it, while the observable and
    // caches start empty.
    this.rootNode = parcel.readParcelable(InMemoryTreeNode.class.getClassLoader());
    this.nodesById = new HashMap<>();
    // populate the id -> node map!
    registerNode(rootNode);
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeInt(rootLevel);
    out.writeParcelable(rootNode, flags);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  private InMemoryTreeNode<NODE_ID> findNode(NODE_ID id) {
    // Throws rather than returning null, both for a null id and for an id not in nodesById.
    if (null == id) {
      throw new TreeNodeNotFoundException("(null)");
    }
    InMemoryTreeNode<NODE_ID> result = nodesById.get(id);
    if (null == result) {
      throw new TreeNodeNotFoundException(id.toString());
    }
    return result;
  }

  private InMemoryTreeNode<NODE_ID> getNodeOrRoot(NODE_ID id) {
    // A null id means the virtual root, which is never in nodesById because its id is null.
    return (null == id) ? rootNode : findNode(id);
  }

  private void registerNode(InMemoryTreeNode<NODE_ID> node) {
    NODE_ID id = node.getId();
    // Ids must be unique; a second node with an equal id replaces the first in the map.
    if (null != id) {
      nodesById.put(id, node);
    }
    for (InMemoryTreeNode<NODE_ID> child : node.getChildren()) {
      registerNode(child);
    }
  }

  @Override
  public synchronized TreeNode<NODE_ID> getNode(NODE_ID id) {
    return findNode(id);
  }

  @Override
  public synchronized List<NODE_ID> getChildren(NODE_ID id) {
    InMemoryTreeNode<NODE_ID> parent = getNodeOrRoot(id);
    return parent.getChildIds();
  }

  public synchronized NODE_ID getParentId(NODE_ID id) {
    InMemoryTreeNode<NODE_ID> node = getNodeOrRoot(id);
    return node.getParentId();
  }

  public synchronized NODE_ID getNextSiblingId(NODE_ID id) {
    // Linear scan of the parent's children; returns null for the last child and for an id not
    // among them.
    NODE_ID parentId = getParentId(id);
    InMemoryTreeNode<NODE_ID> parentNode = getNodeOrRoot(parentId);
    boolean returnNext = false;
    for (InMemoryTreeNode<NODE_ID> child : parentNode.getChildren()) {
      if (returnNext) {
        return child.getId();
      }
      if (child.getId().equals(id)) {
        returnNext = true;
      }
    }
    return null;
  }

  @Override
  public synchronized List<NODE_ID> getVisibleIds() {
    // build the list once by walking the tree from the root through all visible nodes
    if (null == cachedVisibleIds) {
      // The walk is a pre-order over visible nodes, so children of a hidden node are never
      // reached. The list is built on the first call and reused afterwards.
      cachedVisibleIds = new ArrayList<>(nodesById.size());
      NODE_ID nextId = null;
      for (; ; ) {
        nextId = getNextVisibleId(nextId);
        if (null == nextId) {
          break;
        }
        cachedVisibleIds.add(nextId);
      }
    }
    // return an unmodifiable view of 'cachedVisibleIds'
    if (null == unmodifiableVisibleIds) {
      // The view shares storage with cachedVisibleIds, so callers cannot alter the cache through
      // it.
      unmodifiableVisibleIds = Collections.unmodifiableList(cachedVisibleIds);
    }
    return unmodifiableVisibleIds;
  }

  public synchronized NODE_ID getNextVisibleId(NODE_ID nodeId) {
    InMemoryTreeNode<NODE_ID> node = getNodeOrRoot(nodeId);
    // Returns null when the starting node is hidden.
    if (node.isVisible()) {
      // if a visible node has children: return first
      for (InMemoryTreeNode<NODE_ID> child : node.getChildren()) {
        if (child.isVisible()) {
          return child.getId();
        }
      }
      // otherwise, try getting next sibling
      // on missing sibling, walk up tree until a sibling becomes available
      // this will either visit the root implicitly or let us exit the loop with
      // a 'null' ID.
      while (null != nodeId) {
        // Example: for a top-level A with children B and C, followed by D, the step after B is C.
        // After C it climbs to A and returns D.
        node = findNode(nodeId);
        for (; ; ) {
          nodeId = getNextSiblingId(nodeId);
          if (null == nodeId) {
            break;
          }
          // fast-forward to the next visible sibling
          node = findNode(nodeId);
          if (node.isVisible()) {
            return node.getId();
          }
        }
        // Climbing stops when the parent id is null, the virtual root, which ends the walk.
        nodeId = node.getParentId();
      }
    }
    return null;
  }

  @Override
  public synchronized void registerDataSetObserver(DataSetObserver observer) {
    if (null == dataSetObservable) {
      dataSetObservable = new DataSetObservable();
    }
    dataSetObservable.registerObserver(observer);
  }

  @Override
  public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
    // Before any observer is registered, there is nothing to remove.
    if (null != dataSetObservable) {
      dataSetObservable.unregisterObserver(observer);
    }
  }

  /**
   * Adds a node as the last child of a parent. It is visible unless the parent's children are
   * hidden (a parent without children shows them), so a tree built this way is fully expanded.
   *
   * @param parentId the parent's id, null for the top level
   * @param id the new node's id, unique in the tree
   */
  public synchronized void addNode(NODE_ID parentId, NODE_ID id) {
    InMemoryTreeNode<NODE_ID> parent = getNodeOrRoot(parentId);
    List<InMemoryTreeNode<NODE_ID>> siblings = parent.getChildren();
    boolean visible = siblings.isEmpty() || siblings.get(0).isVisible();
    registerNode(parent.add(id, visible ? 4L : 0L));
    internalDataSetChanged();
  }

  /**
   * Removes every node.
   */
  public synchronized void clear() {
    rootNode.clearChildren();
    nodesById.clear();
    internalDataSetChanged();
  }

  /**
   * A node is expanded when it has children and they are shown.
   */
  public synchronized boolean isExpanded(NODE_ID id) {
    List<InMemoryTreeNode<NODE_ID>> children = getNodeOrRoot(id).getChildren();
    return !children.isEmpty() && children.get(0).isVisible();
  }

  /**
   * Shows the node's children; their own children stay as they were.
   */
  public synchronized void expandDirectChildren(NODE_ID id) {
    for (InMemoryTreeNode<NODE_ID> child : findNode(id).getChildren()) {
      child.setFlags(child.getFlags() | 4L);
    }
    internalDataSetChanged();
  }

  /**
   * Hides all of the node's descendants.
   */
  public synchronized void collapseChildren(NODE_ID id) {
    hideDescendants(findNode(id));
    internalDataSetChanged();
  }

  private void hideDescendants(InMemoryTreeNode<NODE_ID> node) {
    for (InMemoryTreeNode<NODE_ID> child : node.getChildren()) {
      child.setFlags(child.getFlags() & ~4L);
      hideDescendants(child);
    }
  }

  /**
   * Drops the cached visible ids and tells the observers that the tree changed.
   */
  private void internalDataSetChanged() {
    cachedVisibleIds = null;
    unmodifiableVisibleIds = null;
    if (null != dataSetObservable) {
      dataSetObservable.notifyChanged();
    }
  }

  /**
   * @param id the id of the node to return the level for; must not be null.
   * @return the level of the node.
   */
  public int getLevelOf(NODE_ID id) {
    return findNode(id).getLevel();
  }

  /**
   * <p>Returns an index path, representing the position of a node in the tree. Each entry
   * is the index of the node or one of its ancestors among its siblings, starting with the
   * top-level ancestor. The path's length is the node's level plus one.</p>
   *
   * @param id the node ID to return an index path for
   * @return an index path which can be used to locate the desired node
   */
  public Integer[] getIndexPath(NODE_ID id) {
    // The path length is level + 1, so a top-level node (level 0) gets one entry. Example: the
    // second child of the first top-level node gives [0, 1].
    int level = getLevelOf(id);
    Integer[] path = new Integer[level + 1];
    NODE_ID parentId = getParentId(id);
    NODE_ID curNodeId = id;
    for (; level >= 0; --level) {
      // note that if the node isn't found as a child of the parent, below call will
      // return a -1
      int idx = getChildren(parentId).indexOf(curNodeId);
      // Filled from the end, walking up one parent per step.
      path[level] = idx;
      NODE_ID tmpId = getParentId(parentId);
      curNodeId = parentId;
      parentId = tmpId;
    }
    return path;
  }

  /**
   * Appends the tree represented by the given root node, including all descendents, to
   * the given {@link StringBuilder}, indenting the nodes to make the represented tree
   * structure clearer.
   *
   * @param result builder instance to append the string data to
   * @param rootId the node ID to write the tree structure for.
   */
  private void appendNodeTree(StringBuilder result, NODE_ID rootId) {
    if (null != rootId) {
      TreeNode<NODE_ID> node = getNode(rootId);
      // Four spaces per level; level 0 gets no indent.
      char[] indent = new char[4 * node.getLevel()];
      Arrays.fill(indent, ' ');
      result.append(indent);
      result.append(node.toString());
      result.append(Arrays.asList(getIndexPath(rootId)).toString());
      result.append("\n");
    }
    // A null rootId prints only the children of the virtual root, not the root itself.
    for (NODE_ID curChildId : getChildren(rootId)) {
      appendNodeTree(result, curChildId);
    }
  }

  /**
   * Outputs the full tree structure for debugging purposes.
   *
   * @return a human-readable string which lists each tree node with its index path.
   */
  @Override
  public synchronized String toString() {
    StringBuilder sb = new StringBuilder();
    appendNodeTree(sb, null);
    return sb.toString();
  }

}
