/*
 * Tracks which of a contact's email addresses is active, plus a banned flag, and derives the
 * label, state and fallback photo URI from that address. The active address is parcelled as its
 * index in the address list, with -1 meaning none, and the constructor restores it through
 * setActiveEmailAddressIndex. getState combines the base state with checks on the active address,
 * where 3 is an error and 2 is a warning.
 */
package com.garrobex.widget.tags.contact.email;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;

import com.garrobex.widget.tags.TagsResources;
import com.garrobex.widget.tags.contact.Contact;

public class EmailContact extends Contact {

    public static final Parcelable.Creator<EmailContact> CREATOR = new Parcelable.Creator<EmailContact>() {
        @Override
        public EmailContact createFromParcel(Parcel source) {
            return new EmailContact(source);
        }

        @Override
        public EmailContact[] newArray(int size) {
            return new EmailContact[size];
        }
    };
    /**
     * Holds a reference into the address list that can go stale if the list changes, which is why
     * getActiveEmailAddress checks membership before returning it.
     */
    private EmailAddress activeEmailAddress = null;

    // whether this contact should not be used
    private boolean banned = false;

    public EmailContact() {
    }

    protected EmailContact(Parcel source) {
        // The base fields come first, so the reads below must keep the order that writeToParcel
        // uses.
        super(source);
        // -1 is what getActiveEmailAddressIndex writes when no address is active, or when the
        // stored one is no longer in the list.
        int activeIndex = source.readInt();
        if (activeIndex != -1) {
            setActiveEmailAddressIndex(activeIndex);
        }
        // Any nonzero value reads as true, mirroring the 1 or 0 written.
        banned = source.readInt() == 0 ? false : true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields and before banned, the same order the Parcel constructor
        // reads them in.
        dest.writeInt(getActiveEmailAddressIndex());
        dest.writeInt(banned ? 1 : 0);
    }

    @Override
    public String getLabel() {
        // A non-empty label from the base class wins; otherwise the active address value is used,
        // or "" when none is active.
        String label = super.getLabel();
        if (!TextUtils.isEmpty(label)) {
            return label;
        } else {
            EmailAddress active = getActiveEmailAddress();
            return active != null ? active.getValue() : "";
        }
    }

    public int getActiveEmailAddressIndex() {
        // indexOf returns -1 when the cached address is absent, so a stale reference also yields
        // -1.
        return activeEmailAddress != null ? getDetails().getEmailAddresses().indexOf(activeEmailAddress) : -1;
    }

    public void setActiveEmailAddressIndex(int index) {
        EmailAddress oldAddress = activeEmailAddress;
        // Any out-of-range index, including -1, clears the active address instead of throwing.
        if (index >= 0 && index < getEmailAddresses().size()) {
            activeEmailAddress = (EmailAddress) getEmailAddresses().get(index);
        } else {
            activeEmailAddress = null;
        }

        // Compares references, so selecting the already-active address again sends no change
        // notification.
        if (oldAddress != activeEmailAddress) {
            notifyChanged();
        }
    }

    public EmailAddress getActiveEmailAddress() {
        // Returns null, not the stale object, when the cached address has been removed from the
        // details list.
        return hasActiveEmailAddress() ? activeEmailAddress : null;
    }

    @Override
    public int getState() {
        int result = super.getState();
        // 3 is the error state and 2 the warning state; an error from the base state stays an error
        if (result == 3) {
            return result;
        }
        // Uses the field directly, without the membership check; for example, a valid external
        // preferred address gives 3, a valid external non-preferred one gives 2, and a valid
        // internal one keeps the base result.
        if (activeEmailAddress == null || !activeEmailAddress.isValid()
                || (activeEmailAddress.isExternal() && activeEmailAddress.isPreferred())) {
            result = 3;
        } else if (result == 2 || activeEmailAddress.isExternal()) {
            result = 2;
        }

        return result;
    }

    private boolean hasActiveEmailAddress() {
        return activeEmailAddress != null && getDetails().getEmailAddresses().contains(activeEmailAddress);
    }

    /**
     * Clears the internal warning text and sets a new one if the active email address is external, using the
     * restricted address warning when the address is also marked as preferred.
     */
    public void showWarnings(Context context) {
        clearInternalWarningText();
        if (activeEmailAddress != null && activeEmailAddress.isExternal()) {
            setInternalWarningText(activeEmailAddress.isPreferred() ? context
                    .getString(TagsResources.string.tags_restricted_address_warning) : context
                    .getString(TagsResources.string.tags_external_address_warning));
        }
    }

    /**
     * Indicates whether this email contact is "banned".
     * 
     * @return true if banned, false otherwise
     */
    public boolean isBanned() {
        return banned;
    }

    @Override
    public Uri getFallbackPhotoUri() {
        // With no active address there is no fallback photo.
        if (activeEmailAddress == null) {
            return null;
        }
        // Remote contacts use the address's own content URI; local ones get an Email.CONTENT_URI
        // query built from the address value, type and name.
        if (isRemote()) {
            return activeEmailAddress.getContentUri();
        } else {
            Uri.Builder uriBuilder = Email.CONTENT_URI.buildUpon().appendQueryParameter(Email.DATA,
                    activeEmailAddress.getValue());
            int type = activeEmailAddress.getType();
            // Negative types are left out of the query.
            if (type >= 0) {
                uriBuilder.appendQueryParameter(Email.TYPE, String.valueOf(type));
            }
            String name = getName();
            // Empty names are skipped the same way as null ones.
            if (name != null && !name.isEmpty()) {
                uriBuilder.appendQueryParameter(Email.DISPLAY_NAME, name);
            }
            return uriBuilder.build();
        }
    }
}
