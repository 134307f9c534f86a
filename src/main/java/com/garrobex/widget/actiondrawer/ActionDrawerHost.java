/*
 * Contract for a parcelable drawer host that attaches to a RecyclerView and supplies primary and
 * secondary action listeners.
 */
package com.garrobex.widget.actiondrawer;

import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

public interface ActionDrawerHost extends Parcelable {
    public void attachToRecyclerView(RecyclerView recyclerView);
    public DrawerActionListener getPrimaryListener();
    public DrawerActionListener getSecondaryListener();
}
