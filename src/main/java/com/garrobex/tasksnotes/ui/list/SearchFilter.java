/*
 * Turns text from a search field into a filter path on a ContentManager and passes the trimmed
 * text on to one SearchTextListener. Each change first cancels the pending request.
 */
package com.garrobex.tasksnotes.ui.list;

import android.net.Uri;

import com.garrobex.common.content.ContentManager;
import com.garrobex.common.content.request.ContentRequest;
import com.garrobex.common.ui.text.TextCallback;

import java.util.Locale;

/**
 * Handle the filtering of data in some other adapter.
 */
public class SearchFilter implements TextCallback
{
    private final SearchTextListener listener;
    private final ContentManager contentManager;
    private ContentRequest pendingRequest;

    public SearchFilter(final ContentManager contentManager, final String authority, final SearchTextListener listener)
    {
        this.contentManager = contentManager;
        this.listener = listener;
    }

    @Override
    public void onTextChanged(final String newFilterText)
    {
        String filterText;
        this.contentManager.getRequestQueue().cancel(this.pendingRequest);
        this.pendingRequest = null;

        if (newFilterText != null)
        {
            // Trimming means whitespace-only input becomes "" and clears the filter path, just as
            // null input does.
            filterText = newFilterText.trim();
        }
        else
        {
            filterText = null;
        }

        if (filterText != null && !filterText.isEmpty())
        {
            // Example: "buy milk" becomes "filter/buy%20milk". Uri.encode escapes the space, and
            // Locale.US keeps the formatting the same on every device.
            this.contentManager.setFilterPath(String.format(Locale.US, "%s/%s", "filter", Uri.encode(filterText)));
        }
        else
        {
            this.contentManager.setFilterPath(null);
        }

        // The listener gets the trimmed text: "" for blank input and null for null input.
        this.listener.onSearchTextChanged(filterText);
    }
}
