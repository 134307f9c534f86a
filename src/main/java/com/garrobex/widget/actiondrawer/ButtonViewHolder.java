/*
 * Wraps a drawer button's item view and keeps it as an ActionButtonView when it is one; otherwise
 * getButtonView returns null, which onBindViewHolder checks.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrobex.widget.actiondrawer.button.ActionButtonView;

public class ButtonViewHolder extends RecyclerView.ViewHolder {
    private ActionButtonView buttonView;

    public ButtonViewHolder(View itemView) {
        super(itemView);

        if (itemView instanceof ActionButtonView) {
            this.buttonView = (ActionButtonView) itemView;
        }
    }

    public ActionButtonView getButtonView() {
        return buttonView;
    }
}
