/*
 * Immutable pair of folder id and parent id used as a value: equality compares both ids, and it
 * can be serialized or passed through a Parcel as a two-element long array.
 */
package com.garrobex.common.ui.folder;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Folder tree node identified by a folder id and its parent id.
 */
public class FolderTreeNode implements Parcelable, Serializable {

    public final long folderId;
    public final long parentId;

    public FolderTreeNode(long folderId, long parentId) {
        this.folderId = folderId;
        this.parentId = parentId;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FolderTreeNode && folderId == ((FolderTreeNode)obj).folderId
                && parentId == ((FolderTreeNode)obj).parentId;
    }

    @Override
    public int hashCode() {
        // Sums the two longs and truncates to int. For example, ids 3 and 5 hash to 8, and so do 5
        // and 3, which equals still tells apart.
        return (int) (folderId + parentId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final long[] array = new long[]{folderId, parentId};
        dest.writeLongArray(array);
    }

    public FolderTreeNode(Parcel source) {
        // Must read the same layout that writeToParcel writes: folder id first, then parent id.
        final long[] array = new long[2];
        source.readLongArray(array);
        folderId = array[0];
        parentId = array[1];
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public FolderTreeNode createFromParcel(Parcel source) {
            return new FolderTreeNode(source);
        }

        @Override
        public FolderTreeNode[] newArray(int size) {
            return new FolderTreeNode[size];
        }
    };
}
