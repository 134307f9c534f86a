/*
 * Abstract view group that listens for BBListView item border changes and passes each one on to a
 * single optional listener set from outside. Its constructors are package-private, so only classes
 * in this package can extend it.
 */
package com.garrobex.common.ui.bblist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garrobex.widget.listview.BBListView;

public abstract class ActivatedStateLayout extends ViewGroup implements BBListView.ItemBorderListener {

    protected BBListView.ItemBorderListener activatedStateListener;

    public void setActivatedStateListener(BBListView.ItemBorderListener activatedStateListener) {
        this.activatedStateListener = activatedStateListener;
    }

    @Override
    public void onBorderStateChanged(boolean isActivated, boolean topEdge, boolean bottomEdge) {
        // With no listener set, or once it is set back to null, the border callback is dropped
        // without effect.
        if (this.activatedStateListener != null) {
            this.activatedStateListener.onBorderStateChanged(isActivated, topEdge, bottomEdge);
        }
    }

    ActivatedStateLayout(Context context) {
        super(context);
    }

    ActivatedStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    ActivatedStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ActivatedStateLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
