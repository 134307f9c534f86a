package com.garrobex.widget.tags.contact;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.provider.ContactUris;
import com.garrobex.widget.tags.BaseTagData;
import com.garrobex.widget.tags.internal.AddressValidator;
import com.garrobex.widget.tags.internal.contacts.ContactsHelper;
import com.garrobex.widget.tags.internal.contacts.ObservableArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag data for one contact. Changes to its ContactDetails, including edits to items in its email
 * and phone lists, reach this object's listeners through notifyChanged.
 */
public class Contact extends BaseTagData {
	public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
		@Override
		public Contact createFromParcel(final Parcel in) {
			return new Contact(in);
		}

		@Override
		public Contact[] newArray(final int size) {
			return new Contact[size];
		}
	};

	private ContactDetails details;
	private CharSequence externalWarningText = "";
	private CharSequence internalWarningText = "";

	private final ContactDetails.ContactDetailsListener detailsListener = new ContactDetails.ContactDetailsListener() {
		@Override
		public void onDetailsChanged() {
			Contact.this.notifyChanged();
		}
	};

	public Contact() {
		setDetails(new ContactDetails());
	}

	/**
	 * Reads in the same order that writeToParcel writes: base fields, then the details, then the
	 * external and internal warning text.
	 */
	protected Contact(final Parcel in) {
		super(in);
		// Goes through setDetails so the restored details get this contact's change listener. Most
		// getters dereference details, so null details here make them throw.
		setDetails((ContactDetails) in.readValue(ContactDetails.class.getClassLoader()));
		externalWarningText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		internalWarningText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
	}

	public Contact(final ContactDetails contactDetails) {
		setDetails(contactDetails);
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The field order here must match the Parcel constructor exactly.
		super.writeToParcel(dest, flags);
		dest.writeValue(details);
		TextUtils.writeToParcel(externalWarningText, dest, flags);
		TextUtils.writeToParcel(internalWarningText, dest, flags);
	}

	/**
	 * @return Contact details for this contact.
	 */
	public ContactDetails getDetails() {
		return details;
	}

	/**
	 * Sets the contact details for this contact.
	 * 
	 * @param details
	 *            Details to set.
	 */
	public void setDetails(final ContactDetails details) {
		// Passing the same instance does nothing and sends no change notification.
		if (details == this.details) {
			return;
		}

		// Unhooks the old details so their later changes no longer notify this contact.
		if (this.details != null) {
			this.details.removeListener(detailsListener);
		}

		this.details = details;

		if (this.details != null) {
			this.details.addListener(detailsListener);
		}

		// Notifies even when the new details are null.
		notifyChanged();
	}

	/**
	 * @return Whether this contact details specifies a lookup key.
	 */
	public boolean hasLookupKey() {
		return details.hasLookupKey();
	}

	/**
	 * @return The lookup key of this contact, or null if none.
	 */
	public String getLookupKey() {
		return details.getLookupKey();
	}

	/**
	 * @return A String representing the name of this contact.
	 */
	public String getName() {
		return details.getName();
	}

	/**
	 * @return A Uri to the photo of this contact.
	 */
	public Uri getPhotoUri() {
		return details.getPhotoUri();
	}

	/**
	 * @return The label for this contact, or "" if none.
	 */
	public String getLabel() {
		final String label = details.getLabel();

		if (!TextUtils.isEmpty(label)) {
			return label;
		}

		return "";
	}

	/**
	 * @return A list of email addresses for this contact.
	 */
	public ArrayList<EmailAddress> getEmailAddresses() {
		// The details are detached from their ContactsHelper before the live list is handed out.
		// Only the first call detaches, because later calls see registered as false.
		details.detachIfAttached();
		return details.getEmailAddresses();
	}

	/**
	 * @return A list of phone numbers for this contact.
	 */
	public ArrayList<PhoneNumber> getPhoneNumbers() {
		details.detachIfAttached();
		return details.getPhoneNumbers();
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/**
	 * @return Whether this contact specifies a valid lookup key and is not a
	 *         local contact.
	 */
	public boolean isRemote() {
		return hasLookupKey() && !details.isLocal();
	}

	/**
	 * @return Whether this contact is a local contact.
	 */
	public boolean isLocal() {
		return details.isLocal();
	}

	/**
	 * @return The ContactsHelper this data is currently attached to, or null if
	 *         none.
	 */
	public ContactsHelper getContactsHelper() {
		return details.getContactsHelper();
	}

	/**
	 * Sets the ContactsHelper this data is attached to.
	 * 
	 * @param helper
	 *            ContactsHelper to attach to, or null.
	 */
	public void setContactsHelper(final ContactsHelper helper) {
		// Attaches the helper, then uses the helper's external-address listener to recompute the
		// external and preferred flags of every non-null email address.
		details.setContactsHelper(helper);

		ContactTags.EmailAddressIsExternalListener emailAddressIsExternalListener = null;

		if (helper != null) {
			emailAddressIsExternalListener = helper.getOnEmailAddressIsExternalListener();
		}

		// If the helper is null or has no listener, the existing flags are left as they are.
		if (emailAddressIsExternalListener != null) {
			final ArrayList<EmailAddress> emailAddresses = details.getEmailAddresses();

			for (EmailAddress emailAddress : emailAddresses) {
				if (emailAddress != null) {
					// setExternal and setPreferred do not call notifyListeners, so this loop sends
					// no change notifications.
					emailAddress.setExternal(emailAddressIsExternalListener.isEmailAddressExternal(this, emailAddress));
					emailAddress.setPreferred(emailAddressIsExternalListener.matchesPreferredValue(emailAddress
							.getValue()));
				}
			}
		}
	}

	/**
	 * @return The external warning text attached to this contact, or "" if
	 *         none.
	 */
	public CharSequence getExternalWarningText() {
		return externalWarningText;
	}

	/**
	 * @return Whether this contact has external warning text.
	 */
	public boolean hasExternalWarningText() {
		// Relies on the field never being null. It starts as "" and is only replaced from a
		// parcel.
		return externalWarningText.length() > 0;
	}

	/**
	 * Sets internal warning text for this contact. Text is truncated to 500
	 * characters.
	 * 
	 * @param text
	 *            Warning message to set, or null if none.
	 */
	public void setInternalWarningText(final CharSequence text) {
		// Null is stored as "", so the getters and has-checks need no null test.
		if (text == null) {
			internalWarningText = "";
		}
	
		else if (text.length() <= 500) {
			internalWarningText = text;
		} else {
			internalWarningText = text.subSequence(0, 500);
		}
	}

	/**
	 * Clears the internal warning text for this contact.
	 */
	public void clearInternalWarningText() {
		// Changing warning text never calls notifyChanged.
		setInternalWarningText("");
	}

	/**
	 * @return The internal warning text for this contact, or "" if none.
	 */
	public String getInternalWarningString() {
		// toString drops any styling spans. Use getInternalWarningSequence to keep them.
		return internalWarningText.toString();
	}

	public CharSequence getInternalWarningSequence() {
		return internalWarningText;
	}

	/**
	 * @return Whether this contact has internal warning text.
	 */
	public boolean hasInternalWarningText() {
		return internalWarningText.length() > 0;
	}

	/**
	 * @return Whether this contact has either internal or external warning
	 *         text.
	 */
	public boolean hasAnyWarningText() {
		return hasInternalWarningText() || hasExternalWarningText();
	}
	

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Fallback photo URI is not relevant in the contact framework.
	 */
	public Uri getFallbackPhotoUri() {
		// Always returns null.
		return null;
	}

	/**
	 * Holds a contact's lookup key, contact ID, name, photo and its email and phone lists.
	 * Listeners and the ContactsHelper are not written to a parcel.
	 */
	public static class ContactDetails implements Parcelable {
		private String lookupKey = "";
		private String mName = "";
		private List<ContactDetailsListener> listeners = new ArrayList<ContactDetailsListener>();

		private ArrayList<EmailAddress> emailAddresses;
		private ArrayList<PhoneNumber> phoneNumbers;
		private ContactsHelper contactsHelper;
		private long contactId;
		private Uri photoUri;
		private String sourceKey;
		/**
		 * Starts as true, but detachIfAttached only acts once a ContactsHelper has been set.
		 */
		private volatile boolean registered = true;

		private final ContactDataItem.ContactDataItemListener itemListener = new ContactDataItem.ContactDataItemListener() {
			@Override
			public void onItemChanged(ContactDataItem item) {
				ContactDetails.this.notifyListeners();
			}

		};

		public ContactDetails() {
			// The lists are observable and share itemListener, so a change to any item in them
			// fires notifyListeners on these details.
			emailAddresses = new ObservableArrayList<EmailAddress>(itemListener);
			phoneNumbers = new ObservableArrayList<PhoneNumber>(itemListener);
		}

		/**
		 * The lists are built as observable lists before readList fills them. The read order must
		 * match writeToParcel: lookup key, ID, name, photo, emails, phones, registered flag,
		 * source key.
		 */
		protected ContactDetails(final Parcel in) {
			emailAddresses = new ObservableArrayList<EmailAddress>(itemListener);
			phoneNumbers = new ObservableArrayList<PhoneNumber>(itemListener);
			lookupKey = in.readString();
			contactId = in.readLong();
			mName = in.readString();
			photoUri = (Uri) in.readValue(Uri.class.getClassLoader());
			in.readList(emailAddresses, EmailAddress.class.getClassLoader());
			in.readList(phoneNumbers, PhoneNumber.class.getClassLoader());
			// The registered flag is stored as an int, 1 or 0.
			registered = in.readInt() != 0;
			sourceKey = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeString(lookupKey);
			dest.writeLong(contactId);
			dest.writeString(mName);
			dest.writeValue(photoUri);
			dest.writeList(emailAddresses);
			dest.writeList(phoneNumbers);
			dest.writeInt(registered ? 1 : 0);
			dest.writeString(sourceKey);
		}

		public boolean hasLookupKey() {
			// A null key and an empty key both count as no key.
			return !TextUtils.isEmpty(getLookupKey());
		}

		/**
		 * @return The lookup key of this contact, or null if none.
		 */
		public String getLookupKey() {
			return lookupKey;
		}

		/**
		 * Set this contact's lookup key.
		 * 
		 * @param key
		 *            Key to set, or null.
		 */
		public void setLookupKey(final String key) {
			// None of the plain setters on these details notify listeners.
			lookupKey = key;
		}

		/**
		 * @return The contact ID of this contact.
		 */
		public long getContactId() {
			return contactId;
		}

		/**
		 * Sets the contact ID for this contact.
		 * 
		 * @param contactId
		 *            The ID to set.
		 */
		public void setContactId(final long contactId) {
			this.contactId = contactId;
		}

		/**
		 * @return A String representing the name of this contact.
		 */
		public String getName() {
			return mName;
		}

		/**
		 * Sets the name for this contact.
		 * 
		 * @param name
		 *            Name to set.
		 */
		public void setName(final String name) {
			mName = name;
		}

		/**
		 * @return A Uri to the photo of this contact.
		 */
		public Uri getPhotoUri() {
			// Without a lookup key no photo is reported, even if one was set.
			if (TextUtils.isEmpty(lookupKey)) {
				return null;
			}

			return photoUri;
		}

		/**
		 * Sets the photo URI for this contact.
		 * 
		 * @param uri
		 *            Uri to set.
		 */
		public void setPhotoUri(final Uri uri) {
			photoUri = uri;
		}

		/**
		 * Sets the photo URI for this contact.
		 * 
		 * @param uriString
		 *            Uri string to set.
		 */
		public void setPhotoUriString(final String uriString) {
			setPhotoUri(Uri.parse(uriString));
		}

		/**
		 * Sets the source key for this contact.
		 * 
		 * @param sourceKey
		 *            String to set.
		 */
		public void setSourceKey(final String sourceKey) {
			this.sourceKey = sourceKey;
		}

		/**
		 * @return The display name of this contact, or "" if none.
		 */
		public String getLabel() {
			if (!TextUtils.isEmpty(mName)) {
				return mName;
			}

			return "";
		}

		/**
		 * @return A list of email addresses for this contact.
		 */
		public ArrayList<EmailAddress> getEmailAddresses() {
			return emailAddresses;
		}

		/**
		 * @return A list of phone numbers for this contact.
		 */
		public ArrayList<PhoneNumber> getPhoneNumbers() {
			return phoneNumbers;
		}

		/**
		 * @return The ContactsHelper this data is currently attached to, or
		 *         null if none.
		 */
		public ContactsHelper getContactsHelper() {
			return contactsHelper;
		}

		/**
		 * Sets the ContactsHelper this data is attached to.
		 * 
		 * @param contactsHelper
		 *            ContactsHelper to attach to, or null.
		 */
		public void setContactsHelper(final ContactsHelper contactsHelper) {
			this.contactsHelper = contactsHelper;
		}

		/**
		 * @return Whether this contact is a local contact.
		 */
		public boolean isLocal() {
			return ContactsHelper.isLocalContactId(getContactId());
		}

		/**
		 * Adds a listener for changes to this object.
		 * 
		 * @param listener
		 *            Listener to add.
		 */
		public void addListener(final ContactDetailsListener listener) {
			// Null and duplicate listeners are ignored, so each listener is called at most once
			// per change.
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		/**
		 * Removes a listener for changes to this object.
		 * 
		 * @param listener
		 *            Listener to remove.
		 */
		public boolean removeListener(final ContactDetailsListener listener) {
			return listeners.remove(listener);
		}

		/**
		 * Notifies any registered listeners of that the details of the contact
		 * have changed.
		 */
		protected void notifyListeners() {
			// Iterates the live list. A listener that adds or removes listeners from inside its
			// callback makes the ArrayList iterator throw ConcurrentModificationException.
			for (final ContactDetailsListener listener : listeners) {
				listener.onDetailsChanged();
			}
		}

		/**
		 * Marks this object as detached from a ContactsHelper.
		 */
		public synchronized void markDetached() {
			registered = false;
		}

		/**
		 * Detaches this object from a ContactsHelper.
		 */
		private synchronized void detachFromHelper() {
			// Only reached through detachIfAttached, which has already checked that the helper is
			// non-null. registered is re-checked here under the lock, so two racing callers detach
			// only once.
			if (registered) {
				contactsHelper.detach(this);
				markDetached();
			}
		}

		void detachIfAttached() {
			// registered is volatile, so this unlocked pre-check sees the latest value without
			// taking the lock.
			if (registered && contactsHelper != null) {
				detachFromHelper();
			}
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			final ContactDetails contactDetails = (ContactDetails) o;

			// Details without a lookup key are equal only to themselves, even compared with an
			// identical copy. Details with a key must match on both the key and the contact ID.
			if (!TextUtils.isEmpty(getLookupKey())) {
				return TextUtils.equals(getLookupKey(), contactDetails.getLookupKey())
						&& getContactId() == contactDetails.getContactId();
			}

			return false;
		}

		@Override
		public int hashCode() {
			// Uses only the lookup key. Equal details share a key, so they hash alike.
			return lookupKey != null ? lookupKey.hashCode() : 0;
		}

		/**
		 * Listener for changes to ContactDetails.
		 *
		 */
		public interface ContactDetailsListener {
			/**
			 * Called when the details for this contact have changed.
			 */
			void onDetailsChanged();
		}

		public static final Creator<ContactDetails> CREATOR = new Creator<ContactDetails>() {
			@Override
			public ContactDetails createFromParcel(final Parcel in) {
				return new ContactDetails(in);
			}

			@Override
			public ContactDetails[] newArray(final int size) {
				return new ContactDetails[size];
			}
		};
	}

	/**
	 * Base for a single email or phone entry. A type or ID of -1 means it has not been set.
	 */
	public static abstract class ContactDataItem implements Parcelable {
		private String mValue;
		private int type = -1;
		private String label;
		private List<ContactDataItemListener> listeners = new ArrayList<ContactDataItemListener>();
		/**
		 * -1 means there is no data row, and getContentUri then returns null.
		 */
		private int id = -1;

		public ContactDataItem() {

		}

		/**
		 * Reads in the same order writeToParcel writes; subclasses append their own fields after
		 * these.
		 */
		protected ContactDataItem(Parcel in) {
			mValue = in.readString();
			type = in.readInt();
			label = in.readString();
			id = in.readInt();
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeString(mValue);
			dest.writeInt(type);
			dest.writeString(label);
			dest.writeInt(id);
		}

		/**
		 * @return This item's value.
		 */
		public String getValue() {
			return mValue;
		}

		/**
		 * Sets the value for this item.
		 * 
		 * @param value
		 *            Value to set.
		 */
		public void setValue(final String value) {
			// setValue, setType, setLabel and setId do not notify listeners. Only copyFrom and
			// EmailAddress.setDescription do.
			mValue = value;
		}

		/**
		 * @return The type of this item.
		 */
		public int getType() {
			return type;
		}

		/**
		 * Sets the type of this item.
		 * 
		 * @param type
		 *            Type to set.
		 */
		public void setType(final int type) {
			this.type = type;
		}

		/**
		 * Set the label for this item.
		 * 
		 */
		public void setLabel(final String label) {
			this.label = label;
		}

		public boolean isValid() {
			// Always false here; EmailAddress and PhoneNumber override it.
			return false;
		}

		/**
		 * Adds a listener for changes to this object.
		 * 
		 * @param listener
		 *            Listener to add.
		 */
		public void addListener(final ContactDataItemListener listener) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}

		/**
		 * Remove a listener for changes to this object.
		 * 
		 * @param listener
		 *            Listener to remove.
		 */
		public boolean removeListener(final ContactDataItemListener listener) {
			return listeners.remove(listener);
		}

		/**
		 * Notify any registered listeners that this object has changed.
		 */
		protected void notifyListeners() {
			for (final ContactDataItemListener listener : listeners) {
				listener.onItemChanged(this);
			}
		}

		/**
		 * Overwrites the details held by this item with that of another.
		 * 
		 * @param item
		 *            ContactDataItem to copy from.
		 */
		public void copyFrom(Object item) {
			// Copies all four fields, then notifies once. The listener list is not copied.
			if (item instanceof ContactDataItem) {
				final ContactDataItem dataItem = (ContactDataItem) item;
				mValue = dataItem.mValue;
				label = dataItem.label;
				type = dataItem.type;
				id = dataItem.id;
				notifyListeners();
			} else {
				throw new IllegalArgumentException("Can only copy other ContactDataItems");
			}
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			final ContactDataItem that = (ContactDataItem) o;

			if (type != that.type)
				return false;
			if (mValue != null ? !mValue.equals(that.mValue) : that.mValue != null)
				return false;
			if (label != null ? !label.equals(that.label) : that.label != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = mValue != null ? mValue.hashCode() : 0;
			result = 31 * result + type;
			result = 31 * result + (label != null ? label.hashCode() : 0);
			return result;
		}

		public void setId(final int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public Uri getContentUri() {
			if (id == -1) {
				return null;
			}

			// For example, ID 42 gives the data URI with "42" appended as a path segment.
			return Uri.withAppendedPath(ContactUris.DATA_URI, String.valueOf(id));
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Listener for changes to ContactDataItem objects.
		 *
		 */
		public static interface ContactDataItemListener {
			/**
			 * Called when the value of the specified item has changed.
			 * 
			 * @param item
			 *            The ContactDataItem that has changed.
			 */
			public void onItemChanged(ContactDataItem item);
		}
	}

	/**
	 * Email entry that adds external and preferred flags and an optional description.
	 */
	public static class EmailAddress extends ContactDataItem {

		private boolean external;
		private boolean preferred = false;
		private CharSequence description = null;

		public EmailAddress() {
			super();
		}

		protected EmailAddress(Parcel in) {
			super(in);
			// Read after the base fields, in the order written below: external, preferred,
			// description.
			external = in.readInt() != 0;
			preferred = in.readInt() != 0;
			description = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(external ? 1 : 0);
			dest.writeInt(preferred ? 1 : 0);
			TextUtils.writeToParcel(description, dest, flags);
		}

		@Override
		public boolean isValid() {
			return AddressValidator.isValidEmailAddress(getValue());
		}

		/**
		 * @return Whether this email address is external.
		 */
		public boolean isExternal() {
			return external;
		}

		/**
		 * Sets whether this email address is external.
		 * 
		 * @param isExternal
		 *            Whether this email address is external or not.
		 */
		public void setExternal(final boolean isExternal) {
			external = isExternal;
		}

		/**
		 * @return Whether this email address is preferred.
		 */
		public boolean isPreferred() {
			return preferred;
		}

		/**
		 * Sets whether this email address is preferred.
		 * 
		 * @param preferred
		 *            True if this email address is to be preferred, else false.
		 */
		public void setPreferred(final boolean preferred) {
			this.preferred = preferred;
		}

		/**
		 * @return The item's description.
		 */
		public CharSequence getDescription() {
			return description;
		}

		/**
		 * Sets the description for this item.
		 * 
		 * @param description
		 *            Description to set.
		 */
		public void setDescription(final CharSequence description) {
			// Unlike the flag setters, this one notifies listeners.
			this.description = description;
			notifyListeners();
		}

		@Override
		public void copyFrom(Object item) {
			// external and description are set before super.copyFrom, so its notification fires
			// with every field already copied. preferred keeps its current value.
			if (item instanceof EmailAddress) {
				final EmailAddress emailAddress = (EmailAddress) item;
				external = emailAddress.external;
				description = emailAddress.description;
				super.copyFrom(item);
			} else {
				// An EmailAddress can only copy from another EmailAddress, not from a PhoneNumber.
				throw new IllegalArgumentException("Can only copy other EmailAddresses");
			}
		}

		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			if (!super.equals(o))
				return false;

			final EmailAddress that = (EmailAddress) o;

			// On top of the base fields, external and description must also match; preferred is
			// not compared.
			if (external != that.external)
				return false;
			if (description != null ? !description.equals(that.description) : that.description != null)
				return false;

			return true;
		}

		@Override
		public int hashCode() {
			int result = super.hashCode();
			result = 31 * result + (external ? 1 : 0);
			result = 31 * result + (description != null ? description.hashCode() : 0);
			return result;
		}

		public static final Creator<EmailAddress> CREATOR = new Creator<EmailAddress>() {
			@Override
			public EmailAddress createFromParcel(final Parcel in) {
				return new EmailAddress(in);
			}

			@Override
			public EmailAddress[] newArray(final int size) {
				return new EmailAddress[size];
			}
		};
	}

	/**
	 * Phone entry with no fields beyond the base ones. isValid is always true.
	 */
	public static class PhoneNumber extends ContactDataItem {

		public PhoneNumber() {
			super();
		}

		protected PhoneNumber(Parcel in) {
			super(in);
		}

		@Override
		public boolean isValid() {
			return true;
		}

		public static final Creator<PhoneNumber> CREATOR = new Creator<PhoneNumber>() {
			@Override
			public PhoneNumber createFromParcel(final Parcel in) {
				return new PhoneNumber(in);
			}

			@Override
			public PhoneNumber[] newArray(final int size) {
				return new PhoneNumber[size];
			}
		};
	}
}
