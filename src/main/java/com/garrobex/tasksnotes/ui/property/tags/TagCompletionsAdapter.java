/*
 * Supplies tag suggestions to the tags view's autocomplete. The filter queries a content provider,
 * on the filter's worker thread, for tag names starting with the typed text. publishResults then
 * drops tags already shown in the view, swaps in the new list and notifies the list. Whether a
 * profile is set decides which table is queried: the unified tags table when it is null, otherwise
 * the profile's tags table.
 */
package com.garrobex.tasksnotes.ui.property.tags;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * This class provides an adapter that gets tag completion
 * suggestions from the tag database.
 */
public class TagCompletionsAdapter extends BaseAdapter implements Filterable {

    private final String tagsSortOrder;
    private final TagsProperty tagsView;
    private final Context mContext;
    private final Uri tagsContentUri;
    private final Uri unifiedTagsContentUri;
    private final LayoutInflater layoutInflater;

    /**
     * Replaced as a whole by publishResults and read by getCount, getItem and getView; it starts
     * empty, so nothing is suggested before the first filter pass.
     */
    private List<String> tagList = new ArrayList<>();
    /**
     * Volatile because setProfile writes it from the caller while queryTags reads it on the
     * filter's worker thread.
     */
    private volatile ProfileValue profile;

    public TagCompletionsAdapter(final Context context, final TagsProperty tagsView,
        final Uri tagsContentUri, final Uri unifiedTagsContentUri, final String tagsSortOrder) {
        mContext = context;
        Preconditions.checkNotNullWithMessage(context, "Context cannot be null.");
        this.tagsView = tagsView;
        Preconditions.checkNotNullWithMessage(tagsView, "Tags view cannot be null.");
        this.tagsContentUri = tagsContentUri;
        Preconditions.checkNotNullWithMessage(tagsContentUri, "Tags content uri cannot be null.");
        this.unifiedTagsContentUri = unifiedTagsContentUri;
        Preconditions.checkNotNullWithMessage(unifiedTagsContentUri, "Unified tags content uri cannot be null.");
        this.tagsSortOrder = tagsSortOrder;
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Setting null after a profile was set sends later queries back to the unified tags table.
     */
    public void setProfile(final ProfileValue profile) {
        boolean needToSet = false;

        if (this.profile == null) {
            needToSet = profile != null;
        } else {
            needToSet = !this.profile.equals(profile);
        }

        if (needToSet) {
            this.profile = profile;
        }
    }

    @Override
    public int getCount() {
        return tagList.size();
    }

    @Override
    public Object getItem(int position) {
        return tagList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The tag's hash becomes the id, and the position is used only when the tag is empty.
        long id = position;

        final String tag = (String) getItem(position);
        if (!TextUtils.isEmpty(tag)) {
            id = tag.hashCode();
        } else {
            Logger.d("TagCompletionsAdapter", "Null/empty tag at position %d. Returning position as item id.", position);
        }

        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;

        // A recycled view is reused only if it is a TextView, which simple_list_item_1 inflates.
        if (retView == null || !(retView instanceof TextView)) {
            retView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        final TextView textView = retView.findViewById(android.R.id.text1);

        if (textView != null) {
            textView.setText((String) getItem(position));
        } else {
            Logger.d("TagCompletionsAdapter", "Unable to find TextView to set tag name on.");
        }

        return retView;
    }

    @Override
    public Filter getFilter() {
        return new TagFilter();
    }

    private class TagFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final FilterResults filterResults = new FilterResults();

            // An empty constraint skips the query and yields no suggestions.
            if (TextUtils.isEmpty(constraint)) {
                filterResults.values = new ArrayList<>();
                filterResults.count = 0;
            } else {
                final List<String> tags = queryTags(constraint);
                filterResults.count = tags.size();
                filterResults.values = tags;
            }

            return filterResults;
        }

        private List<String> queryTags(final CharSequence constraint) {
            List<String> tags = new ArrayList<>();

            final String[] projection = new String[] { "name" };
            // The constraint becomes a prefix pattern: typing "wo" gives "wo%", which matches
            // names such as "work" and "word".
            final String selection = String.format(Locale.US, "%s LIKE ?", "name");
            final String[] selectionArgs = new String[] { constraint.toString() + "%" };

            Cursor cursor = null;

            try {
                // Copied to a local so that one query uses a single profile even if setProfile
                // runs meanwhile.
                final ProfileValue currentProfile = profile;
                if (currentProfile == null) {
                    cursor = ResolverWrapper.query(mContext, unifiedTagsContentUri, projection, selection,
                        selectionArgs, tagsSortOrder);
                } else {
                    cursor = ResolverWrapper.queryWithProfile(mContext, currentProfile, tagsContentUri, projection, selection,
                        selectionArgs, tagsSortOrder);
                }

                // moveToFirst is false for an empty cursor, so no rows leaves the list empty.
                if (cursor != null && cursor.moveToFirst()) {
                    final int nameIndex = cursor.getColumnIndex("name");

                    do {
                        tags.add(cursor.getString(nameIndex));
                    } while (cursor.moveToNext());
                }
            } finally {
                // The finally block closes the cursor even when reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return tags;
        }

        private List<String> removeAddedTags(final List<String> tags) {
            // A LinkedHashSet keeps the provider's sort order and drops duplicate names. For
            // example, a query result of [a, b, a, c] with b already in the view becomes [a, c].
            final Set<String> filteredTags = new LinkedHashSet<>(tags);
            final Set<String> setToFilter = new HashSet<>(tagsView.getTagsFromView());

            filteredTags.removeAll(setToFilter);

            return new ArrayList<>(filteredTags);
        }

        @Override
        protected void publishResults(final CharSequence contraint, final FilterResults filterResults) {
            // Tags already in the view are removed here, on the UI thread that edits the view, and
            // the count handed on to the filter listener follows.
            //noinspection unchecked
            tagList = removeAddedTags((List<String>) filterResults.values);
            // The count is reset so that it matches the list after added tags are removed.
            filterResults.count = tagList.size();
            notifyDataSetChanged();
        }
    }
}
