package com.garrobex.widget.tags.internal.contacts;

import com.garrobex.widget.tags.contact.Contact;

import java.util.List;

/**
 * A search for contacts matching a query.
 */
public final class ContactSearch {

    private ContactSearch() {
    }

    /**
     * Receives the contacts a search found.
     */
    public interface ResultsListener {
        /**
         * @param contacts the contacts found, empty if none
         */
        void onResults(List<Contact> contacts);
    }
}
