package com.garrobex.widget.tags.internal.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.widget.tags.contact.Contact;
import com.garrobex.widget.tags.contact.ContactTags;
import com.garrobex.widget.tags.internal.ProfileFacade;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reads the contacts of a contact field from the contacts provider of the field's profile, and
 * holds the field's settings for them. Details it loads stay attached to it, and are brought up to
 * date by later look-ups, until they are detached.
 */
public class ContactsHelper {

    private final Context context;
    private ProfileValue profileValue;
    private long accountId;
    private boolean selectExtraEmailAddresses;
    private boolean selectExtraPhoneNumbers;
    private ContactTags.EmailAddressIsExternalListener onEmailAddressIsExternalListener;
    private final Set<Contact.ContactDetails> attached =
            Collections.newSetFromMap(new WeakHashMap<Contact.ContactDetails, Boolean>());
    private final DetailsLoader detailsLoader = new DetailsLoader();

    public ContactsHelper(Context context) {
        this.context = context.getApplicationContext();
        profileValue = ProfileManager.getCurrentProfile(context);
    }

    /**
     * @param contactId a contact id
     * @return true if the id names no contact of the contacts provider, as for a contact made from
     *         a typed address
     */
    public static boolean isLocalContactId(long contactId) {
        return contactId <= 0;
    }

    public ContactTags.EmailAddressIsExternalListener getOnEmailAddressIsExternalListener() {
        return onEmailAddressIsExternalListener;
    }

    public void setOnEmailAddressIsExternalListener(ContactTags.EmailAddressIsExternalListener listener) {
        onEmailAddressIsExternalListener = listener;
    }

    /**
     * @return whether loaded contacts keep all their email addresses, not only the primary one
     */
    public boolean getSelectExtraEmailAddresses() {
        return selectExtraEmailAddresses;
    }

    public void setSelectExtraEmailAddresses(boolean selectExtraEmailAddresses) {
        this.selectExtraEmailAddresses = selectExtraEmailAddresses;
    }

    /**
     * @return whether loaded contacts keep all their phone numbers, not only the primary one
     */
    public boolean getSelectExtraPhoneNumbers() {
        return selectExtraPhoneNumbers;
    }

    public void setSelectExtraPhoneNumbers(boolean selectExtraPhoneNumbers) {
        this.selectExtraPhoneNumbers = selectExtraPhoneNumbers;
    }

    /**
     * @return the account whose contacts the field suggests, 0 for all
     */
    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public ProfileValue getProfileValue() {
        return profileValue;
    }

    public void setProfileValue(ProfileValue profileValue) {
        this.profileValue = profileValue;
    }

    public DetailsLoader getDetailsLoader() {
        return detailsLoader;
    }

    /**
     * Stops bringing the given details up to date.
     */
    public void detach(Contact.ContactDetails details) {
        attached.remove(details);
    }

    /**
     * Reads the current name and photo of the contacts with the given lookup keys, updates the
     * attached details of those contacts and hands what was found to the callback.
     *
     * @param lookupKeys the contacts' lookup keys
     * @param callback told what was found; may be null
     * @param withDataItems true to read the contacts' email addresses and phone numbers as well
     */
    public void lookupContacts(Set<String> lookupKeys, ContactLookup.LookupCallback callback,
            boolean withDataItems) {
        final Map<String, Contact.ContactDetails> found = queryContacts(lookupKeys, withDataItems, null);
        for (Contact.ContactDetails details : new ArrayList<>(attached)) {
            final Contact.ContactDetails current = found.get(details.getLookupKey());
            if (current != null) {
                details.setContactId(current.getContactId());
                details.setName(current.getName());
                details.setPhotoUri(current.getPhotoUri());
            }
        }
        if (callback != null) {
            callback.onContactsLookedUp(found);
        }
    }

    /**
     * Reads contacts by lookup key: their id, name and photo from the contacts, then, if asked,
     * their email and phone rows.
     */
    private Map<String, Contact.ContactDetails> queryContacts(Collection<String> lookupKeys,
            boolean withDataItems, String[] mimeTypes) {
        final Map<String, Contact.ContactDetails> found = new HashMap<>();
        if (lookupKeys.isEmpty()) {
            return found;
        }
        final String[] keys = lookupKeys.toArray(new String[0]);
        final Cursor contacts = query(ContactsContract.Contacts.CONTENT_URI, new String[] {
                ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI },
                ContactsContract.Contacts.LOOKUP_KEY + " IN (" + placeholders(keys.length) + ")", keys);
        if (contacts == null) {
            return found;
        }
        try {
            while (contacts.moveToNext()) {
                final Contact.ContactDetails details = new Contact.ContactDetails();
                details.setContactId(contacts.getLong(0));
                details.setLookupKey(contacts.getString(1));
                details.setName(contacts.getString(2));
                if (!contacts.isNull(3)) {
                    details.setPhotoUriString(contacts.getString(3));
                }
                found.put(details.getLookupKey(), details);
            }
        } finally {
            contacts.close();
        }
        if (withDataItems && !found.isEmpty()) {
            queryDataItems(found, mimeTypes != null ? mimeTypes
                    : new String[] { Email.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE });
        }
        return found;
    }

    /**
     * Adds the email and phone rows of the given contacts, primary rows first. Unless extra
     * addresses or numbers are selected, only the first of each kind is kept.
     */
    private void queryDataItems(Map<String, Contact.ContactDetails> contacts, String[] mimeTypes) {
        final List<String> args = new ArrayList<>(contacts.keySet());
        Collections.addAll(args, mimeTypes);
        final Cursor rows = query(ContactsContract.Data.CONTENT_URI, new String[] {
                ContactsContract.Data._ID, ContactsContract.Data.LOOKUP_KEY,
                ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
                ContactsContract.Data.DATA2, ContactsContract.Data.DATA3 },
                ContactsContract.Data.LOOKUP_KEY + " IN (" + placeholders(contacts.size()) + ") AND "
                        + ContactsContract.Data.MIMETYPE + " IN (" + placeholders(mimeTypes.length) + ")",
                args.toArray(new String[0]),
                ContactsContract.Data.IS_PRIMARY + " DESC, " + ContactsContract.Data._ID);
        if (rows == null) {
            return;
        }
        try {
            while (rows.moveToNext()) {
                final Contact.ContactDetails details = contacts.get(rows.getString(1));
                final Contact.ContactDataItem item;
                if (Email.CONTENT_ITEM_TYPE.equals(rows.getString(2))) {
                    if (!selectExtraEmailAddresses && !details.getEmailAddresses().isEmpty()) {
                        continue;
                    }
                    item = new Contact.EmailAddress();
                    details.getEmailAddresses().add((Contact.EmailAddress) item);
                } else {
                    if (!selectExtraPhoneNumbers && !details.getPhoneNumbers().isEmpty()) {
                        continue;
                    }
                    item = new Contact.PhoneNumber();
                    details.getPhoneNumbers().add((Contact.PhoneNumber) item);
                }
                item.setId(rows.getInt(0));
                item.setValue(rows.getString(3));
                item.setType(rows.isNull(4) ? -1 : rows.getInt(4));
                item.setLabel(rows.getString(5));
            }
        } finally {
            rows.close();
        }
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] args) {
        return query(uri, projection, selection, args, null);
    }

    private Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return ProfileFacade.getInstance().queryProfile(context, profileValue, uri, projection,
                selection, args, sortOrder);
    }

    private static String placeholders(int count) {
        return TextUtils.join(",", Collections.nCopies(count, "?"));
    }

    /**
     * Loads the full details of a contact.
     */
    public class DetailsLoader {

        /**
         * Reads the contact of the given details again, with its data rows, and returns it
         * attached to this helper. A contact that can't be found any more is returned with the
         * given details.
         *
         * @param details the details of the contact to load
         * @param mimeTypes the kinds of data rows to read; null for email addresses and phone
         *        numbers
         */
        public Contact loadContact(Contact.ContactDetails details, String[] mimeTypes) {
            Contact.ContactDetails loaded = null;
            if (details.hasLookupKey()) {
                loaded = queryContacts(Collections.singleton(details.getLookupKey()), true, mimeTypes)
                        .get(details.getLookupKey());
            }
            if (loaded == null) {
                loaded = details;
            } else {
                attached.add(loaded);
            }
            final Contact contact = new Contact(loaded);
            contact.setContactsHelper(ContactsHelper.this);
            return contact;
        }
    }
}
