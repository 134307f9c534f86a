/*
 * Relative layout that inflates four border views into itself and shows or hides them to mark the
 * item as activated. activate and deactivate both go through updateSelectors, which reads a bit
 * mask. setBackgroundSelector picks the background drawable on its own.
 */
package com.garrobex.common.ui.bblist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrobex.common.ui.CommonUiResources.ResDrawable;
import com.garrobex.common.ui.CommonUiResources.ResId;
import com.garrobex.common.ui.CommonUiResources.ResLayout;

/**
 * Replacement for {@link android.view.ViewGroup} that shows activation borders
 * on top, left, right and bottom sides of the view. Borders are represented as
 * views.
 */
public class MultiSelectHighlightableLayout extends RelativeLayout {
    private View topSelector;
    private View leftSelector;
    private View rightSelector;
    private View bottomSelector;

    /**
     * Update background drawable
     *
     * @param dark : dark background boolean
     */
    public void setBackgroundSelector(boolean dark) {
        if (dark) {
            setBackgroundResource(ResDrawable.commonui_bb_list_item_selector_dark);
        } else {
            setBackgroundResource(ResDrawable.commonui_bb_list_item_selector);
        }
    }

    public void activate() {
        // 0x07 sets bits 1, 2 and 4: bit 2 shows the top border and bit 4 the bottom, and the mask
        // is non-zero, so both sides show too; a mask of only bit 1 would show just the sides.
        updateSelectors(0x07);
    }

    // Bit 2 shows the top border, bit 4 the bottom one; any non-zero value shows the side borders.
    private void updateSelectors(int border) {
        topSelector.setVisibility((border & 2) != 0 ? View.VISIBLE : View.GONE);
        bottomSelector.setVisibility((border & 4) != 0 ? View.VISIBLE : View.GONE);
        leftSelector.setVisibility(border != 0 ? View.VISIBLE : View.GONE);
        rightSelector.setVisibility(border != 0 ? View.VISIBLE : View.GONE);
    }

    public void deactivate() {
        // A mask of 0 fails every test in updateSelectors, so all four borders are set to GONE.
        updateSelectors(0);
    }

    private void inflateLayout(Context context) {
        // Attaching to this layout makes the returned view the layout itself, so the four lookups
        // search its own children.
        View view = LayoutInflater.from(context).inflate(ResLayout.commonui_multi_select_highlightable_layout, this, true);
        leftSelector = view.findViewById(ResId.list_item_selector_left);
        topSelector = view.findViewById(ResId.list_item_selector_top);
        rightSelector = view.findViewById(ResId.list_item_selector_right);
        bottomSelector = view.findViewById(ResId.list_item_selector_bottom);
    }

    public MultiSelectHighlightableLayout(Context context) {
        this(context, null);
    }

    public MultiSelectHighlightableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiSelectHighlightableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MultiSelectHighlightableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Every constructor chains here, so the selector fields are set before activate or
        // deactivate can use them.
        inflateLayout(context);
    }
}
