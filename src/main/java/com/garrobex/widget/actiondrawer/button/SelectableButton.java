package com.garrobex.widget.actiondrawer.button;

/**
 * Interface for display components that can be selected
 */
public interface SelectableButton extends ActionButtonView{

    public void setSelected(boolean state);

    public boolean isSelected();

    /**
     * Puts back the image shown before a replacement, if there was one.
     */
    public void restoreImage();

}
