package com.garrobex.widget.actiondrawer.button;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.garrobex.widget.actiondrawer.ButtonDataUIState;

/**
 * Interface for display components that implement action
 */
public interface ActionButtonView {

    /**
     * Gets the root view from a generic Action Button View.
     *
     * @return ViewGroup of the inflated subview.
     */
    public ViewGroup getButtonLayout();

    /**
     * Sets the ButtonDataUIState that holds the UI state of this button.
     *
     * @param buttonDataUIState The ButtonDataUIState to set onto this button.
     */
    public void setButtonDataUIState(ButtonDataUIState buttonDataUIState);

    /**
     * Sets the image for this action button from a drawable.
     *
     * @param image
     */
    public void setImage(Drawable image);

    /**
     * Sets the image for this action button
     *
     * @param imageResourceId
     */
    public void setImage(int imageResourceId);

    /**
     * Sets the text for this action button.
     *
     * @param text
     */
    public void setText(String text);

    /**
     * Sets the text for this action button.
     *
     * @param text
     */
    public void setText(int text);

    /**
     * Sets the tooltip text for this action button.
     *
     * @param tooltipText
     */
    public void setTooltipText(String tooltipText);

    /**
     * Sets the tooltip text for this action button.
     *
     * @param tooltipText
     */
    public void setTooltipText(int tooltipText);

    /**
     * Sets the content description for this action button.
     *
     * @param contentDescription
     */
    public void setContentDescription(CharSequence contentDescription);

    /**
     * Sets the content description for this action button.
     *
     * @param contentDescription
     */
    public void setContentDescription(int contentDescription);
    /**
     * Sets the id of this action button.
     *
     * @param id
     */
    public void setId(int id);

}
