package com.garrobex.common.content;

import com.garrobex.common.content.request.RequestQueue;

/**
 * Content that can be narrowed by a path appended to its URI (for one, "filter/&lt;term&gt;").
 */
public interface ContentManager {

    RequestQueue getRequestQueue();

    /**
     * @param filterPath the path appended to the content URI, or null for none.
     */
    void setFilterPath(String filterPath);
}
