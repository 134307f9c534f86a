/*
 * A tag list item used as the remote search header that swaps its background to the error colour
 * when the search is flagged as failed.
 */
package com.garrobex.widget.tags.contact.remotesearch;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.widget.tags.TagListItem;

public class RemoteSearchHeaderTag extends TagListItem {
    boolean searchError = false;

    public RemoteSearchHeaderTag(Context context) {
        this(context, null);
    }

    public RemoteSearchHeaderTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores the flag that getBackgroundColor reads and calls applyColors straight after the
     * change.
     */
    void setIsSearchError(boolean searchError) {
        this.searchError = searchError;
        applyColors();
    }

    @Override
    protected int getBackgroundColor() {
        if (searchError) {
            return getResources().getColor(com.garrobex.widget.tags.TagsResources.color.tags_basetag_error_color);
        }

        return super.getBackgroundColor();
    }
}
