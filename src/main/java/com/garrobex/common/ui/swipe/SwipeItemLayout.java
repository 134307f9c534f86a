/*
 * Holds the back view and an optional front view that a SwipeItemView shows under its content,
 * switches which one is visible, and keeps the row position set through SwipeItemView.setPosition.
 */
package com.garrobex.common.ui.swipe;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * LinearLayout holding the front and back views shown behind a swiped item.
 *
 */
public class SwipeItemLayout extends LinearLayout {
    private View frontView;
    private View backView;

    private int position;

    public SwipeItemLayout(Context context) {
        super(context);
    }

    /**
     * Each call appends the view as a new child without removing an earlier one.
     */
    public void setFrontView(View view) {
        frontView = view;
        addView(frontView);
    }

    public void setBackView(View view) {
        backView = view;
        addView(backView);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * SwipeItemView calls this for negative offsets (content moved right) and showBackView for
     * positive ones; a null view is skipped.
     */
    public void showFrontView() {
        if (frontView != null) {
            frontView.setVisibility(View.VISIBLE);
        }

        if (backView != null) {
            backView.setVisibility(View.GONE);
        }
    }

    public void showBackView() {
        if (frontView != null) {
            frontView.setVisibility(View.GONE);
        }

        if (backView != null) {
            backView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the back view, which SwipeAdapter passes as the parent when it creates the undo
     * button.
     */
    public View getLeftSwipeView() {
        return backView;
    }
}
