package com.garrobex.widget.actiondrawer.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garrobex.widget.actiondrawer.ButtonData;

/**
 * An action button whose selection can be disabled and whose replaced image can be restored.
 */
public class SelectableActionButton extends BaseActionButton implements SelectableButton{

    private Drawable savedImage;
    private boolean imageReplaced = false;
    private boolean selectable = true;

    public SelectableActionButton(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public SelectableActionButton(Context context) {
        this(context, null);
    }

    public SelectableActionButton(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * Restores the saved image if it was replaced and clears the replacement ButtonData.
     */
    @Override
    public void restoreImage() {
        // Does nothing unless an image was replaced and the button is selectable, so a
        // non-selectable button keeps its replacement image.
        if (imageReplaced && isSelectable()) {
            setImage(savedImage);
            // Resetting the flag makes a repeated call a no-op until the image is replaced again.
            imageReplaced = false;
            savedImage = null;
            if (buttonDataUIState != null) {
                buttonDataUIState.setReplacementButtonData(null);
            }
        }
    }

    /**
     * Gets the ButtonData needed to replace this button
     * @return the replacement ButtonData
     */
    public ButtonData getReplacementButtonData() {
        // Null when no ButtonDataUIState has been set.
        return buttonDataUIState == null ? null : buttonDataUIState.getReplacementButtonData();
    }

    /**
     * Changes the selectability state for this action button
     */
    public void setIsSelectable(boolean isSelectable) {
        selectable = isSelectable;
    }

    /**
     * Gets the selectable state for this action button
     */
    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Changes the selected state only if this action button is selectable
     */
    @Override
    public void setSelected(boolean selected) {
        // When not selectable the call is ignored entirely, so neither the view nor the
        // ButtonDataUIState records the new state.
        if (selectable) {
            super.setSelected(selected);
        }
    }

}
