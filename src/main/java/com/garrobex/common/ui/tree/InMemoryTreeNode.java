package com.garrobex.common.ui.tree;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

/**
 * <p>Implementation of {@link TreeNode} intended to be used to store a whole tree in memory,
 * with each node holding its own children.</p>
 *
 * <p>This class doesn't implement equals() / hashcode() because the normal / default behaviour
 * is fine for now.</p>
 */
class InMemoryTreeNode<NODE_ID> implements Parcelable, TreeNode<NODE_ID> {

  public static final Creator CREATOR = new Creator() {

    @Override
    public InMemoryTreeNode createFromParcel(Parcel source) {
      return new InMemoryTreeNode(source);
    }

    @Override
    public InMemoryTreeNode[] newArray(int size) {
      return new InMemoryTreeNode[size];
    }
  };

  private NODE_ID id;
  private NODE_ID parentId;
  private int level;
  private long flags = 0;
  private final List<InMemoryTreeNode<NODE_ID>> children = new LinkedList<>();
  private List<NODE_ID> childIdListCache = null;

  /**
   * Restores a node and its children from a parcel.
   *
   * @param parcel the parcel to convert
   */
  private InMemoryTreeNode(Parcel parcel) {
    try {
      // Fields are read in exactly the order writeToParcel writes them: a presence flag, class
      // name and value for id, the same for parentId, then level, flags, child count and each
      // child. Any change must be made on both sides.
      if (parcel.readInt() == 1) {
        String className = parcel.readString();
        // The class name is used only to find a class loader that can read the value.
        ClassLoader classLoader = Class.forName(className).getClassLoader();
        this.id = (NODE_ID) parcel.readValue(classLoader);
      }
      if (parcel.readInt() == 1) {
        String className = parcel.readString();
        ClassLoader classLoader = Class.forName(className).getClassLoader();
        this.parentId = (NODE_ID) parcel.readValue(classLoader);
      }
      this.level = parcel.readInt();
      this.flags = parcel.readLong();
      int nodes = parcel.readInt();
      for (int i = 0; i < nodes; i++) {
        InMemoryTreeNode child = parcel.readParcelable(
          InMemoryTreeNode.class.getClassLoader());
        this.children.add(child);
      }
    } catch (ClassNotFoundException e) {
      // For an unknown class, the rest of the parcel is left unread and the node keeps default
      // field values.
      e.printStackTrace();
    }
  }

  /**
   * @param id a unique ID for this item.
   * @param parentId the parentID
   * @param level the level in the tree
   * @param flags the node's flags; bit value 4 marks the node visible.
   */
  public InMemoryTreeNode(NODE_ID id, NODE_ID parentId, int level, long flags) {
    this.id = id;
    this.parentId = parentId;
    this.level = level;
    this.flags = flags;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // 1 marks a present id and 0 a null one, so the reader knows whether a class name and value
    // follow.
    if (null != this.id) {
      out.writeInt(1);
      out.writeString(this.id.getClass().getName());
      out.writeValue(this.id);
    } else {
      out.writeInt(0);
    }
    if (null != this.parentId) {
      out.writeInt(1);
      out.writeString(this.parentId.getClass().getName());
      out.writeValue(this.parentId);
    } else {
      out.writeInt(0);
    }
    out.writeInt(this.level);
    // This writes the field, not the flags parameter, which shadows it.
    out.writeLong(this.flags);
    out.writeInt(children.size());
    for (InMemoryTreeNode node : children) {
      // Children are written recursively, so parcel size and stack depth grow with the subtree.
      out.writeParcelable(node, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public synchronized List<NODE_ID> getChildIds() {
    // Built on the first call and reused afterwards, so it reflects the children as of that call.
    if (childIdListCache == null) {
      childIdListCache = new LinkedList<>();
      for (InMemoryTreeNode<NODE_ID> child : children) {
        childIdListCache.add(child.getId());
      }
    }
    return childIdListCache;
  }

  /**
   * Adds a child as the last of this node's children, one level below it.
   *
   * @param childId the id of the child
   * @param childFlags the child's flags
   * @return the new child
   */
  public synchronized InMemoryTreeNode<NODE_ID> add(NODE_ID childId, long childFlags) {
    InMemoryTreeNode<NODE_ID> child = new InMemoryTreeNode<>(childId, id, level + 1, childFlags);
    children.add(child);
    childIdListCache = null;
    return child;
  }

  /**
   * Removes all of this node's children.
   */
  public synchronized void clearChildren() {
    children.clear();
    childIdListCache = null;
  }

  /**
   * @return the children
   */
  public List<InMemoryTreeNode<NODE_ID>> getChildren() {
    return children;
  }

  @Override
  public String toString() {
    return "InMemoryTreeNode [id=" + getId() + ", parent=" + getParentId() + ", level="
      + getLevel() + ", visible=" + isVisible() + ", children=" + children
      + ", childIdListCache=" + childIdListCache + "]";
  }

  public NODE_ID getId() {
    return id;
  }

  public NODE_ID getParentId() {
    return parentId;
  }

  @Override
  public int getLevel() {
    return level;
  }

  public boolean isVisible() {
    // Only the bit with value 4 counts: flags 5 is visible, flags 3 is not.
    return (this.flags & 4L) == 4L;
  }

  @Override
  public void setFlags(long flags) {
    this.flags = flags;
  }

  @Override
  public long getFlags() {
    return this.flags;
  }
}
