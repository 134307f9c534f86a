package com.garrobex.tasksnotes.ui.sorting;

import android.content.Context;

import com.garrobex.common.content.Sortable;
import com.garrobex.common.ui.list.ListIcon;
import com.garrobex.tasksnotes.ui.accounts2.PreferenceUtils;

/**
 * Class: SortOrderPreference
 * <p/>
 * Keeps the selected sort option in a preference and applies its sort order
 * to a sortable target.
 */
public class SortOrderPreference implements SortOrderStore {
    private final Sortable sortTarget;
    private final SortOption[] sortOptions;
    private final Context mContext;

    /**
     * Stays at the first option when the stored name matches none of the options.
     */
    private int selectedIndex = 0;

    /**
     * Constructor will set the initial sorting order based on the preference.
     *
     * @param context     The current context
     * @param target      The target in which the sort order should be
     *                    set.
     * @param defaultName The name of the sort option selected when no
     *                    preference is stored.
     * @param sortOptions The list of sort option available.
     */
    public SortOrderPreference(
            final Context context,
            final Sortable target,
            final String defaultName,
            final SortOrderPreference.SortOption[] sortOptions) {
        mContext = context;
        sortTarget = target;
        this.sortOptions = sortOptions;
        String pref = PreferenceUtils.getSortOrder(context, defaultName);
        // Scans from the end and stops at the first hit, so with duplicate names the highest index
        // wins. sortOptions must not be empty, because index 0 is read below in any case.
        int length = this.sortOptions.length;
        for (int i = length - 1; i >= 0; --i) {
            // Option names must be non-null. A null stored preference matches nothing.
            if (this.sortOptions[i].mName.equals(pref)) {
                selectedIndex = i;
                break;
            }
        }
        // The target is sorted right away on construction, even when no preference was stored.
        sortTarget.setSortOrder(this.sortOptions[selectedIndex].sortOrder);
    }

    /**
     * Method: getSelectedIndex
     * <p/>
     * Returns the index of the sort option that is selected in the sorting
     * preferences.
     *
     * @return An integer representing the index of the selected sort option
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Method: setSelectedIndex
     * <p/>
     * Sets the selected sort option in the preference.
     *
     * @param position the selection index.
     */
    public void setSelectedIndex(int position) {
        // Out-of-range positions and the current position are ignored: the sort is not changed and
        // nothing is written.
        if (position >= 0 && position < sortOptions.length) {
            if (position != selectedIndex) {
                selectedIndex = position;
                sortTarget.setSortOrder(sortOptions[selectedIndex].sortOrder);

                // The preference is written after the target has been updated.
                PreferenceUtils.setSortOrder(mContext, sortOptions[selectedIndex].mName);
            }
        }
    }

    public static class SortOption {
        public final String mName;
        public final int labelResId;
        public final ListIcon icon;
        public final String sortOrder;
        private final Context mContext;

        /**
         * Constructor: SortOption
         * <p/>
         * A structure holding sort option values.
         *
         * @param name      A {@link String} representing the name of the
         *                  sort option. This will be saved in the preference
         *                  and used to identify the selected sort option.
         * @param labelId   An integer identifying a string resources that
         *                  will be displayed to the user as the name of
         *                  this sort option.
         * @param order     A {@link String} used when querying the
         *                  database to sort the results in a specific
         *                  order.
         * @param icon      An Icon associated to the sort option.
         * @param ctx       A context to retrieve the label associated with
         *                  the option.
         */
        public SortOption(String name, int labelId, String order, ListIcon icon, Context ctx) {
            mName = name;
            labelResId = labelId;
            sortOrder = order;
            this.icon = icon;
            mContext = ctx;
        }

        /**
         * Returns the localized label, so list adapters that show items through toString display
         * the label.
         */
        @Override
        public String toString() {
            return mContext.getString(labelResId);
        }
    }
}
