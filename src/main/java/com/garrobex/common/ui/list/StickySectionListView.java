package com.garrobex.common.ui.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows are grouped in sections. Its adapter tells section rows apart from item rows
 * by their view type.
 */
public class StickySectionListView extends ListView {

    /**
     * Implemented by adapters of the list to tell which view types are section rows.
     */
    public interface SectionTypeChecker {
        /**
         * @param viewType a view type of the adapter
         * @return true if rows of this type are section rows, which are not swiped
         */
        boolean isSectionViewType(int viewType);
    }

    public StickySectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
