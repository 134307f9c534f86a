package com.garrobex.widget.tags.internal.contacts;

import com.garrobex.widget.tags.contact.Contact;

import java.util.Map;

/**
 * A look-up of contacts by their lookup keys.
 */
public final class ContactLookup {

    private ContactLookup() {
    }

    /**
     * Receives the current details of the contacts that were looked up.
     */
    public interface LookupCallback {
        /**
         * @param details the details found, by lookup key; keys no contact has any more are missing
         */
        void onContactsLookedUp(Map<String, Contact.ContactDetails> details);
    }
}
