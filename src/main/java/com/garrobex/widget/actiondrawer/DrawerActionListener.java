/*
 * Callbacks a drawer controller implements: open state, closing, and button clicks that
 * ButtonAdapter forwards along with its own click listener.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface DrawerActionListener {
    boolean isOpen();

    void onDrawerClosed();

    public void onButtonClicked(RecyclerView.Adapter adapter, View view, int position,
                                ButtonAdapter.ButtonClickListener clickListener);

    public void onButtonAction(View view, ButtonData buttonData, View child);
}
