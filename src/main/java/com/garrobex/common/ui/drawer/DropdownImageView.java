/*
 * Image view that stores an expanded flag and shows it by mirroring its drawing vertically, so one
 * image can point either way.
 */
package com.garrobex.common.ui.drawer;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DropdownImageView extends AppCompatImageView {
    private boolean expanded;

    public DropdownImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts collapsed with scaleY 1.
        setExpanded(false);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setScaleY(expanded ? -1f : 1f);
    }
}
