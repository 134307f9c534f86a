package com.garrobex.widget.tags.contact;

import com.garrobex.widget.tags.BaseTag;
import com.garrobex.widget.tags.ChainedDismissListener;

/**
 * The accessory view of a contact tag, shown in the popup of the tag field while the tag is
 * expanded. The view holds the tag it shows as its view tag, so the field can refresh the popup
 * when that tag's data changes.
 */
public interface ContactDetailsView {

    /**
     * Sets the listener that is told when the view wants the popup closed, for example after a row
     * was clicked.
     *
     * @param listener the listener to notify, or null
     */
    void setOnDetailsViewClickListener(BaseTag.TagClickListener listener);

    /**
     * Registers this view with the listeners notified when the popup holding it is dismissed.
     *
     * @param dismissListeners the popup's dismiss listeners
     */
    void registerDismissListener(ChainedDismissListener.DismissListenerList dismissListeners);

    /**
     * Rebinds the view to the current data of its contact.
     */
    void update();

    /**
     * @return the tag whose contact this view shows
     */
    Object getTag();
}
