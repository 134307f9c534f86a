/*
 * Renders one row for an email contact and keeps its own choice of which address it shows.
 * setContact takes the contact's active address, while bindEmailAddress takes any given address.
 * The title, subtitle and description come from that address and the contact's name. The colours
 * follow EmailContact.getState, with 2 as the warning state and 3 as the error state, and a banned
 * contact shows a message in place of the normal update.
 */
package com.garrobex.widget.tags.contact.email;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.garrobex.widget.tags.TagsResources;
import com.garrobex.widget.tags.contact.Contact;
import com.garrobex.widget.tags.contact.ContactItemView;

/**
 * The {@link ContactItemView} for the {@link EmailContact} type.
 */
public class EmailContactView extends ContactItemView {

    /**
     * The address this row shows, which can differ from the contact's active address after
     * bindEmailAddress; when it is null, the text getters fall back to the base class.
     */
    private Contact.EmailAddress emailAddress = null;

    public EmailContactView(Context context) {
        this(context, null);
    }

    public EmailContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setContact(Contact value) {
        // instanceof is false for null, so a null contact also throws here.
        if (!(value instanceof EmailContact)) {
            throw new IllegalArgumentException("contact must be an EmailContact");
        }
        EmailContact emailContact = (EmailContact) value;
        // May be null when the contact has no active address in its list.
        emailAddress = emailContact.getActiveEmailAddress();
        super.setContact(value);
    }

    public void bindEmailAddress(EmailContact value, Contact.EmailAddress address) {
        emailAddress = address;
        // Calls the base setContact directly, skipping this class's type check and its
        // active-address lookup, so the given address stays bound.
        super.setContact(value);
    }

    @Override
    public void setDarkTheme(boolean darkTheme) {
        super.setDarkTheme(darkTheme);
    }

    @Override
    public boolean getDarkTheme() {
        return super.getDarkTheme();
    }

    @Override
    protected String getTitleText() {
        EmailContact contact = (EmailContact) getContact();
        // With a non-empty name, the title is the name and the subtitle is the address; with no
        // name, the title is the address and the subtitle comes from the base class.
        if (!TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        } else if (emailAddress != null) {
            return emailAddress.getValue();
        }
        return super.getTitleText();
    }

    @Override
    protected String getSubtitleText() {
        EmailContact contact = (EmailContact) getContact();
        if (emailAddress != null && !TextUtils.isEmpty(contact.getName())) {
            return emailAddress.getValue();
        }
        return super.getSubtitleText();
    }

    @Override
    protected CharSequence getDescriptionText() {
        // An empty description falls back to the base text in the same way as a missing address.
        if (emailAddress != null && !TextUtils.isEmpty(emailAddress.getDescription())) {
            return emailAddress.getDescription();
        } else {
            return super.getDescriptionText();
        }
    }

    @Override
    protected void update() {
        EmailContact emailContact = (EmailContact) getContact();
        // A banned contact only gets the message, and the base update is skipped entirely.
        if (emailContact.isBanned()) {
            setMessage(getContext().getResources().getString(TagsResources.string.tags_contact_banned));
            setMessageVisibility(View.VISIBLE);
        } else {
            setMessageVisibility(View.GONE);
            super.update();
        }
    }

    @Override
    protected int getBackgroundColor() {
        // getState is recomputed on each call, so the colour tracks the current active address;
        // any state other than 2 or 3 uses the base colour.
        switch (((EmailContact) getContact()).getState()) {
        case 2:
            // warning state
            return getResources().getColor(TagsResources.color.tags_email_warning_background);
        case 3:
            // error state
            return getResources().getColor(TagsResources.color.tags_email_error_background);
        default:
            return super.getBackgroundColor();
        }
    }

    @Override
    protected int getTitleTextColor() {
        // Only the warning state changes the title colour; the error state keeps the base title
        // colour.
        if (((EmailContact) getContact()).getState() == 2) {
            return getResources().getColor(android.R.color.black);
        }
        return super.getTitleTextColor();
    }

    @Override
    protected int getDescriptionTextColor() {
        // The description, information, delete button and left image all share one warning text
        // colour in state 2.
        if (((EmailContact) getContact()).getState() == 2) {
            return getResources().getColor(TagsResources.color.tags_email_warning_text);
        }
        return super.getDescriptionTextColor();
    }

    @Override
    protected int getInformationTextColor() {
        if (((EmailContact) getContact()).getState() == 2) {
            return getResources().getColor(TagsResources.color.tags_email_warning_text);
        }
        return super.getInformationTextColor();
    }

    @Override
    protected int getViewDetailsTextColor() {
        if (((EmailContact) getContact()).getState() == 2) {
            return getResources().getColor(android.R.color.black);
        }
        return super.getViewDetailsTextColor();
    }

    @Override
    protected int getDeleteButtonColor() {
        if (((EmailContact) getContact()).getState() == 2) {
            return getResources().getColor(TagsResources.color.tags_email_warning_text);
        }
        return super.getDeleteButtonColor();
    }

    @Override
    protected int getLeftImageColor() {
        // As in the getters above, any state other than 2 returns the base colour.
        if (((EmailContact) getContact()).getState() == 2) {
            return getResources().getColor(TagsResources.color.tags_email_warning_text);
        }
        return super.getLeftImageColor();
    }
}
