/*
 * A ListView whose first row is a header for the search query and whose remaining rows show the
 * results held by a RemoteSearchData. setData registers a change listener on the data, so each
 * result delivery calls update, which refreshes the adapter and, when exactly one contact is
 * present, reports it to the remote contact click listener. Tapping a ContactItemView row forwards
 * its contact unless the view is read-only, and the header's delete icon carries the delete
 * listener only while editable.
 */
package com.garrobex.widget.tags.contact.remotesearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garrobex.widget.tags.DetailsItemView;
import com.garrobex.widget.tags.TagsResources;
import com.garrobex.widget.tags.contact.Contact;
import com.garrobex.widget.tags.contact.ContactItemView;

/**
 * Displays a remote search header followed by the results of the search.
 */
public class RemoteSearchExpandedArea extends ListView {
    private RemoteSearchData searchData;
    private BaseAdapter adapter = new SearchAdapter();
    private View.OnClickListener deleteClickListener;
    private RemoteContactClickListener remoteClickListener;

    /**
     * Read-only hides the header's delete icon and makes row taps do nothing.
     */
    private boolean readOnly = false;

    /**
     * This is the callback delivered back to classes that want information about when a contact is clicked
     */
    interface RemoteContactClickListener {
        void onContactClicked(Contact c);
    }

    public RemoteSearchExpandedArea(Context context) {
        this(context, null);
    }

    public RemoteSearchExpandedArea(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Header and internal-warning rows are not ContactItemView, so taps on them are
                // ignored.
                if (!(view instanceof ContactItemView)) {
                    return;
                }

                if (isReadOnly()) {
                    return;
                }

                ContactItemView itemView = (ContactItemView) view;
                Contact contact = itemView.getContact();

                remoteClickListener.onContactClicked(contact);
            }
        });

        // The adapter reads searchData on each call, so it can be attached before any data is set.
        setAdapter(adapter);

        setDivider(null);
        setDividerHeight(0);
    }

    public RemoteSearchData getData() {
        return searchData;
    }

    public void setData(RemoteSearchData searchData) {
        // Setting the same instance again would only re-register the listener and re-run update,
        // so it returns early.
        if (searchData == this.searchData) {
            return;
        }

        // RemoteSearchData keeps a single change listener; clearing it on the old data stops that
        // data from refreshing this view.
        if (this.searchData != null) {
            this.searchData.setChangeListener(null);
        }

        this.searchData = searchData;

        if (this.searchData != null) {
            this.searchData.setChangeListener(new RemoteSearchData.ChangeListener() {
                @Override
                public void onDataChanged() {
                    RemoteSearchExpandedArea.this.update();
                }
            });
        }

        // Runs for null too, so the list drops to zero rows when the data is cleared.
        update();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        // An unchanged value skips update, which would otherwise redraw rows and report a single
        // result again.
        if (readOnly == this.readOnly) {
            return;
        }

        this.readOnly = readOnly;

        // Re-renders the header so the delete icon's visibility and listener match the new mode.
        update();
    }

    public View.OnClickListener getOnDeleteClickListener() {
        return deleteClickListener;
    }

    public void setOnDeleteClickListener(View.OnClickListener l) {
        deleteClickListener = l;
    }

    public void setOnRemoteContactClickedListener(RemoteContactClickListener l) {
        remoteClickListener = l;
    }

    private void update() {
        if (adapter != null) {
            // Every call, whether from setData, setReadOnly or a data change, reports a lone
            // result again when one is present.
            adapter.notifyDataSetChanged();
        }

        // A single result is reported to the listener with its contact
        if (searchData != null && searchData.getContacts() != null && searchData.getContacts().size() == 1 && remoteClickListener != null) {
            remoteClickListener.onContactClicked(searchData.getContacts().get(0));
        }
    }

    /**
     * Rows are the header at position 0 and then one row per contact, so position p shows contact
     * p - 1.
     */
    private class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No data gives no rows; data without results gives only the header; for example three
            // contacts give four rows.
            if (searchData == null) {
                return 0;
            } else if (searchData.getContacts() == null) {
                return 1;
            }

            return searchData.getContacts().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (searchData == null) {
                return null;
            }

            if (position == 0) {
                RemoteSearchHeaderTag headerTag;

                // With a single view type, ListView can hand back a recycled view of any row kind,
                // so the exact class is checked before reuse.
                if (convertView == null || convertView.getClass() != RemoteSearchHeaderTag.class) {
                    headerTag = new RemoteSearchHeaderTag(parent.getContext());
                } else {
                    headerTag = (RemoteSearchHeaderTag) convertView;
                }

                String header = String.format(getContext().getResources().getString(TagsResources.string.tags_remote_search_header),
                        searchData.getQuery());
                headerTag.setTitle(header);

                // In read-only mode the icon is hidden and its listener cleared; otherwise the
                // current delete listener is attached on every bind.
                if (isReadOnly()) {
                    headerTag.getDeleteImageView().setVisibility(GONE);
                    headerTag.getDeleteImageView().setOnClickListener(null);
                } else {
                    headerTag.getDeleteImageView().setVisibility(VISIBLE);
                    headerTag.getDeleteImageView().setOnClickListener(getOnDeleteClickListener());
                }

                headerTag.getLeftImageView().setVisibility(VISIBLE);

                headerTag.setDescriptionVisibility(View.GONE);

                // Error colouring needs a finished search with no lookup-key entries; for example
                // a list holding only warning entries counts as zero results.
                headerTag.setIsSearchError(searchData.getContacts() != null && searchData.getResultCount() == 0);

                return headerTag;
            }

            final Contact current = searchData.getContacts().get(position - 1);

            // If the result is just internal warning text, grab it
            if (!current.hasLookupKey() && current.hasInternalWarningText()) {
                DetailsItemView iwItem;
                if (convertView == null || convertView.getClass() != DetailsItemView.class) {
                    iwItem = new DetailsItemView(parent.getContext(), TagsResources.layout.tags_internal_warning_details_item);
                } else {
                    iwItem = (DetailsItemView) convertView;
                }

                iwItem.setState(3);
                iwItem.setInternalWarningText(current.getInternalWarningString());

                return iwItem;
            }

            ContactItemView itemView;
            if (convertView == null || !(convertView instanceof ContactItemView)) {
                itemView = new ContactItemView(parent.getContext());
            } else {
                itemView = (ContactItemView) convertView;
            }

            itemView.setContact(current);

            // The description uses the first email address if there is one, else the first phone
            // number.
            if (itemView.getContact().getEmailAddresses().size() > 0) {
                itemView.setDescription(itemView.getContact().getEmailAddresses().get(0).getValue());
            } else if (itemView.getContact().getPhoneNumbers().size() > 0) {
                itemView.setDescription(itemView.getContact().getPhoneNumbers().get(0).getValue());
            }

            itemView.getLeftImageView().setVisibility(VISIBLE);

            return itemView;

        }
    }
}
