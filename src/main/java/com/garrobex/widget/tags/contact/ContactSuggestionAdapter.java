package com.garrobex.widget.tags.contact;

import android.widget.BaseAdapter;
import android.widget.Filterable;

/**
 * Base of the adapters that list contact suggestions under a tag field. While the field's dropdown
 * is dismissed, data changes are held back and reported when the dropdown is shown again, so late
 * results do not bring a closed dropdown back.
 */
public abstract class ContactSuggestionAdapter extends BaseAdapter implements Filterable {

    private boolean dropDownDismissed = false;

    private boolean changePending = false;

    /**
     * Sets whether the dropdown showing this adapter is dismissed.
     *
     * @param dismissed true once the dropdown was dismissed, false when it is shown again
     */
    public void setDropDownDismissed(boolean dismissed) {
        dropDownDismissed = dismissed;
        if (!dismissed && changePending) {
            changePending = false;
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        if (dropDownDismissed) {
            changePending = true;
            return;
        }
        super.notifyDataSetChanged();
    }
}
