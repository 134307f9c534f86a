package com.garrobex.widget.tags.contact.remotesearch;

import android.content.Context;

import com.garrobex.widget.tags.TagListItem;
import com.garrobex.widget.tags.TagsResources;

/**
 * The Tag associated with a remote search capability.  It can be used to retrieve the remote search data that it is associated with.
 */
public class RemoteSearchLookupTag extends TagListItem {
    private RemoteSearchData searchData;

    public RemoteSearchLookupTag(Context context) {
        super(context);
    }

    /**
     * Returns the data associated with the tag
     *
     * @return the data for this tag
     */
    public RemoteSearchData getData() {
        return searchData;
    }

    /**
     * Sets the data to be used for this tag
     *
     * @param data to be used for this tag
     */
    public void setData(RemoteSearchData data) {
        // data must be non-null, because update reads its query.
        searchData = data;
        update();
    }

    /**
     * The title is set only here, so it changes only when setData is called, not when results
     * arrive.
     */
    private void update() {
        String text = String.format(getResources().getString(TagsResources.string.tags_lookup), searchData.getQuery());
        setTitle(text);
    }
}
