package com.garrobex.widget.tags.contact;

import com.garrobex.widget.tags.internal.contacts.ContactsHelper;

/**
 * Base of the suggestion adapters of a {@link ContactTags} field. The field hands it the helper
 * its contacts are read through and its theme when the adapter is set.
 */
public abstract class ContactCompletionsAdapter extends ContactSuggestionAdapter {

    private ContactsHelper contactsHelper;
    private boolean darkTheme;

    /**
     * Sets the helper that suggestions are read through; the suggestions are read again.
     */
    public void setContactsHelper(ContactsHelper contactsHelper) {
        this.contactsHelper = contactsHelper;
        notifyDataSetChanged();
    }

    protected ContactsHelper getContactsHelper() {
        return contactsHelper;
    }

    /**
     * Sets whether the suggestion rows are drawn for a dark theme.
     */
    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        notifyDataSetChanged();
    }

    protected boolean isDarkTheme() {
        return darkTheme;
    }
}
