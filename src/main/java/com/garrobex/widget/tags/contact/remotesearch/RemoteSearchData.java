package com.garrobex.widget.tags.contact.remotesearch;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garrobex.widget.tags.BaseTagData;
import com.garrobex.widget.tags.contact.Contact;
import com.garrobex.widget.tags.internal.contacts.ContactSearch;
import com.garrobex.widget.tags.internal.contacts.ContactsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data for a remote directory search, to be displayed using {@link RemoteSearchLookupTag} and {@link RemoteSearchExpandedArea}
 */
public class RemoteSearchData extends BaseTagData {
    /**
     * The search query
     */
    private String query;

    /**
     * Search results. Will be null if no search has been performed
     */
    private List<Contact> contacts;

    /**
     * An interface to receive change notifications, so that views can update whenever the data changes
     */
    interface ChangeListener {
        void onDataChanged();
    }

    /**
     * Only one change listener is kept. Setting a new one replaces the previous one, and null
     * detaches it.
     */
    private ChangeListener changeListener;

    /**
     * Handles communicating with the search provider
     */
    private ContactsHelper searchSource;

    /**
     * A callback to inform the owner of this RemoteSearchData whenever one of the search results has been chosen
     */
    public interface SelectListener {
        void onContactSelected(Contact c);
    }

    private RemoteSearchData.SelectListener selectListener;

    /**
     * This listener is used to interface with the search source.
     */
    private final ContactSearch.ResultsListener resultsListener = new ContactSearch.ResultsListener() {
        @Override
        public void onResults(List<Contact> contactList) {
            // The results are stored before state is refreshed and listeners are told, so every
            // observer reads the new list. This expects a non-null list.
            RemoteSearchData.this.contacts = contactList;

            RemoteSearchData.this.refreshState();
            RemoteSearchData.this.notifyDataChanged();

            if (changeListener != null) {
                changeListener.onDataChanged();
            }

            // A single result with a lookup key is chosen straight away, without waiting for a
            // click.
            if (contactList.size() == 1 && contactList.get(0).hasLookupKey()) {
                selectContact(contactList.get(0));
            }
        }
    };

    /**
     * searchSource is never written to a parcel, so an instance rebuilt from a Parcel has none
     * until setSearchSource is called.
     */
    public RemoteSearchData(String query, ContactsHelper searchSource) {
        this.query = query;
        this.searchSource = searchSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the query for the remote search
     *
     * @return the query
     */
    public String getQuery() {
        return query;
    }

    /**
     * Returns whether or not there are results for this query.  Note that it can return false but still be waiting for a response.  In this
     * case, every call to {@link #getContacts} will return null and {@link #getResultCount} will return 0.
     *
     * @return true if there are results
     */
    public boolean hasResults() {
        return contacts != null;
    }

    /**
     * Sets the search source used to get results
     */
    public void setSearchSource(ContactsHelper searchSource) {
        this.searchSource = searchSource;
    }

    /**
     * Returns the search results, if any were previously completed.
     *
     * @return the list of contacts, or null if a search has not yet been performed
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    /**
     * Returns the number of results for this query
     *
     * @return number of results
     */
    public int getResultCount() {
        if (contacts == null) {
            return 0;
        }
        // Entries without a lookup key are not counted. For example, three contacts where one has
        // no lookup key give a count of 2.
        int count = contacts.size();
        for (Contact c : contacts) {
            if (!c.hasLookupKey()) {
                count--;
            }
        }

        return count;
    }

    /**
     * Loads the full details of a result and passes them to the select listener
     *
     * @param c the chosen result
     */
    public void selectContact(Contact c) {
        // Without a select listener, nothing is loaded and the call only logs a warning.
        if (selectListener == null) {
            Log.w("RemoteSearchData", "Selected listener isn't set; cannot select a contact");
            return;
        }

        // Details are loaded through the helper of the chosen contact itself, not through this
        // object's searchSource.
        Contact expanded = c.getContactsHelper().getDetailsLoader().loadContact(c.getDetails(), null);
        selectListener.onContactSelected(expanded);
    }

    @Override
    public CharSequence getSpokenDescription(Context context) {
        if (hasResults()) {
            int resultCount = getResultCount();
            // The plural form is chosen by resultCount. The query and the count are the format
            // arguments.
            return context.getResources().getQuantityString(
                    com.garrobex.widget.tags.TagsResources.plurals.tags_lookup_results_spoken, resultCount, query, resultCount);
        }

        // While waiting, the header text formatted with the query is nested inside the in-progress
        // phrase.
        return String.format(context.getString(com.garrobex.widget.tags.TagsResources.string.tags_lookup_in_progress_spoken),
                String.format(context.getString(com.garrobex.widget.tags.TagsResources.string.tags_remote_search_header), query));
    }

    /**
     * Sets the change listener that will be used
     *
     * @param listener the callback that will be invoked
     */
    public void setChangeListener(ChangeListener listener) {
        changeListener = listener;
    }

    protected RemoteSearchData(Parcel in) {
        super(in);

        query = in.readString();

        // The leading flag keeps a null list (no search yet) distinct from an empty list (a search
        // with no results). It must stay in the same order as in writeToParcel.
        if (in.readInt() == 1) {
            contacts = new ArrayList<>();
            in.readList(contacts, Contact.class.getClassLoader());
        } else {
            contacts = null;
        }

        //TODO: Listeners can't be set?!
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(query);

        // Write 0 for a null list and 1 before the list. The parcel constructor reads this same
        // layout.
        if (contacts == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeList(contacts);
        }
    }

    public static final Parcelable.Creator<RemoteSearchData> CREATOR = new Parcelable.Creator<RemoteSearchData>() {
        @Override
        public RemoteSearchData createFromParcel(Parcel in) {
            return new RemoteSearchData(in);
        }

        @Override
        public RemoteSearchData[] newArray(int size) {
            return new RemoteSearchData[size];
        }
    };
}
