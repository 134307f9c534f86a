package com.garrobex.widget.tags.contact;

import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.widget.tags.BaseTags;
import com.garrobex.widget.tags.contact.remotesearch.RemoteSearchData;
import com.garrobex.widget.tags.internal.ProfileFacade;
import com.garrobex.widget.tags.internal.activity.ActivityHelper;
import com.garrobex.widget.tags.internal.contacts.ContactLookup;
import com.garrobex.widget.tags.internal.contacts.ContactsHelper;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

/**
 * TagView for contact collections.
 */
public abstract class ContactTags <T extends Contact> extends BaseTags<T> {
    /**
     * Listener that is invoked by the widget asking if an email address is local or external for the contact.
     */
    public interface EmailAddressIsExternalListener {
		/**
		 * Returns whether a particular email address is to be treated as external.
		 * 
		 * @param contact The Contact.
		 * @param emailAddress EmailAddress to test.
		 * 
		 * @return Whether the email address is to be treated as external.
		 */
		boolean isEmailAddressExternal(Contact contact, Contact.EmailAddress emailAddress);
		
		/**
		 * Returns whether the given email address matches the preferred value.
		 * 
		 * @param emailAddress Email address to test.
		 * 
		 * @return Whether the email address matches.
		 */
		boolean matchesPreferredValue(String emailAddress);
		
		/**
		 * Returns whether the given email address matches an external value.
		 * 
		 * @param emailAddress Email address to test.
		 * 
		 * @return Whether the email address matches.
		 */
		boolean matchesExternalValue(String emailAddress);
    }    
	
	private ContactCompletionsAdapter completionsAdapter;
	private ImageButton clearButton;
	private View innerDivider;
	private ActivityHelper activityHelper;
	private ContactsHelper contactsHelper;
	private String[] mimeTypes;
	
	// profile tracking
	private ProfileValue profileValue;
	/**
	 * Starts at 0, so calling setAccountId(0) on a new widget returns early and triggers no
	 * refresh.
	 */
	private long accountId;
	
	/**
	 * Tracks whether contactsObserver is registered, so attach and detach register and unregister
	 * it only once.
	 */
	private boolean observing;
	private ContactsObserver contactsObserver;
    
	/**
	 * Refreshes the contacts when the observed contacts change.
	 */
    class ContactsObserver extends ContentObserver {
        public ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form forwards to the two-argument one, so both dispatch paths
            // refresh the contacts.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
        	refreshContacts();
        }
    }

	/**
	 * Sets the ContactCompletionsAdapter used to populate autocomplete results.
	 * 
	 * @param adapter
	 *            SpinnerAdapter that implements Filterable to fetch reselect
	 *            contacts matching the filter.
	 */
	@Override
    public <T extends ListAdapter & Filterable> void setCompletionsAdapter(final T adapter) {
        // Null clears the adapter. Any other adapter type throws before super is called, leaving
        // the base widget's adapter unchanged.
        if (adapter == null) {
            completionsAdapter = null;
        } else {
            if (adapter instanceof ContactCompletionsAdapter) {
                completionsAdapter = (ContactCompletionsAdapter) adapter;
                // The helper and theme are copied into the adapter at the moment it is set.
                completionsAdapter.setContactsHelper(contactsHelper);
                completionsAdapter.setDarkTheme(isDarkTheme());
            } else {
                throw new InvalidParameterException("Completions Adapter must extend ContactCompletionsAdapter");
            }
        }

        super.setCompletionsAdapter(adapter);
    }

    /**
     * Sets the colour of the inner divider and makes it visible.
     * 
     * @param innerDividerColour
     *            colour to use for the divider.
     */
    public void setInnerDividerColour(final int innerDividerColour) {
        // Requires innerDivider to be non-null; the divider is also made visible.
        innerDivider.setBackgroundColor(innerDividerColour);
        innerDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the height of the inner divider and makes it visible.
     * 
     * @param innerDividerHeight
     *            the height to set for the inner divider view.
     */
    public void setInnerDividerHeight(final int innerDividerHeight) {
        // The value is a LayoutParams height, so it is in pixels.
        innerDivider.getLayoutParams().height = innerDividerHeight;
        innerDivider.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets the listener that will be invoked by the widget to determine if an email address is local or external for a contact.
     * @param onEmailAddressIsExternalListener EmailAddressIsExternalListener to set.
     */
    public void setOnEmailAddressIsExternalListener(final EmailAddressIsExternalListener onEmailAddressIsExternalListener) {
    	// Stored on the helper. Contact.setContactsHelper reads it from there when it sets each
    	// address's external and preferred flags.
    	contactsHelper.setOnEmailAddressIsExternalListener(onEmailAddressIsExternalListener);
    }
    
    /**
     * Gets whether non-preferred email addresses will be selected by default.
     * 
     * @return Whether non preferred email addresses will be selected for submit.
     */
    public boolean getSelectExtraEmailAddresses() {
    	return contactsHelper.getSelectExtraEmailAddresses();
    }
    
    /**
     * Sets whether non-preferred email addresses will be selected by default.
     * 
     * @param selectExtraEmailAddresses Whether to select non-preferred email addresses by default.
     */
    public void setSelectExtraEmailAddresses(final boolean selectExtraEmailAddresses) {
    	contactsHelper.setSelectExtraEmailAddresses(selectExtraEmailAddresses);
    }
    
    /**
     * Gets whether non-preferred phone numbers will be selected by default.
     * 
     * @return Whether non-preferred phone numbers will be selected for submit.
     */
    public boolean getSelectExtraPhoneNumbers() {
    	return contactsHelper.getSelectExtraPhoneNumbers();
    }
    
    /**
     * Sets whether non-preferred phone numbers will be selected by default.
     * 
     * @param selectPhoneNumbers Whether to select non-preferred phone numbers by default.
     */
    public void setSelectExtraPhoneNumbers(final boolean selectPhoneNumbers) {
    	contactsHelper.setSelectExtraPhoneNumbers(selectPhoneNumbers);
    }
    
    /**
     * Gets the mime types to search by.
     *
     * @return MimeTypes.
     */
    protected String[] getMimeTypes() {
        return mimeTypes;
    }
    
    /**
     * Sets the mime types to search by.
     * @param mimeTypes MimeTypes to search by.
     */
    protected void setMimeTypes(final String[] mimeTypes) {
        this.mimeTypes = mimeTypes;
    }
    
    /**
     * Gets the ContactsHelper being used to load Contacts.
     *
     * @return ContactsHelper in use.
     */
    protected ContactsHelper getContactsHelper() {
        return contactsHelper;
    }

    void updateClearButtonVisibility() {
        if (clearButton != null) {
            if (isReadOnly()) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Overrides BaseTags.setReadOnly(boolean) to update the clear button visibility.
     * 
     * @param readOnly Whether Tags should be put into readOnly mode.
     */
	@Override
	public void setReadOnly(final boolean readOnly) {
		super.setReadOnly(readOnly);
		updateClearButtonVisibility();
	}

    /**
     * Sets a specific account that this Contacts field should search for.
     * @param accountId Account ID to use.
     */
    public void setAccountId(final long accountId) {
        // An unchanged ID skips the helper update and the completions refresh.
        if (this.accountId == accountId) {
            return;
        }
        
        this.accountId = accountId;
        contactsHelper.setAccountId(accountId);
        refreshCompletions();
    }

    /**
     * Gets the profile being used to populate contact lists and contact details.
     * 
     * @return ProfileValue that is currently set.
     */
    public ProfileValue getProfileValue() {
        return profileValue;
    }

    /**
     * Sets the profile to load contacts from.
     * 
     * @param profileValue ProfileValue to load from. If this is null, the current profile is used. If it equals the profile in use, this method does nothing.
     */
    public void setProfileValue(ProfileValue profileValue) {
        // Null means the current profile. The check below then skips work when the profile has not
        // changed.
        if (profileValue == null) {
            profileValue = ProfileManager.getCurrentProfile(getContext());
        }

        if (!profileValue.equals(this.profileValue)) {
            this.profileValue = profileValue;
            contactsHelper.setProfileValue(this.profileValue);
            // Both completions and the current tags are reloaded under the new profile.
            refreshCompletions();
            refreshContacts();
        }
    }
    
    /**
     * Gets the account ID used to fetch contacts.
     *
     * @return Account ID.
     */
    public long getAccountId() {
        return accountId;
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A result that arrived while the configuration changed is delivered now.
		if (activityHelper.isResultReceived()) {
			activityHelper.deliverResult(activityHelper.getUuid());
		}
	}

	/**
	 * Adds the UUID of any pending activity results.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		// The base state is wrapped in a Bundle. onRestoreInstanceState casts to Bundle and reads
		// the same keys, so both must change together.
		final Parcelable superState = super.onSaveInstanceState();
		final Bundle state = new Bundle();
		state.putParcelable("BaseContactTags:BaseTagsSavedState", superState);

		if (activityHelper.isResultReceived()) {
			state.putString("BaseContactTags:ActivityHelperUUID", activityHelper.getUuid());
		}

		return state;
	}

	/**
	 * Restores the ContactsHelper and any pending activity results.
	 */
	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		final Bundle bundle = (Bundle) state;
		final Parcelable restoredState = bundle.getParcelable("BaseContactTags:BaseTagsSavedState");

		/* Inject the ContactsHelper */
		for (final Object obj : getTagsFromState(restoredState)) {
			if (obj instanceof Contact) {
				((Contact) obj).setContactsHelper(contactsHelper);
			} else if (obj instanceof RemoteSearchData) {
				((RemoteSearchData) obj).setSearchSource(contactsHelper);
			}
		}

		super.onRestoreInstanceState(restoredState);
		final String activityUuid = bundle.getString("BaseContactTags:ActivityHelperUUID");

		// Delivered after the base restore so the restored tags are already in place.
		if (activityUuid != null) {
			activityHelper.deliverResult(activityUuid);
		}
	}
	
	ContactsObserver createObserver() {
		return new ContactsObserver(getHandler());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Skipped in the layout editor's edit mode.
		if (!isInEditMode()) {
			if (!observing) {
				// A single observer is created once and reused across attach and detach cycles.
				if (contactsObserver == null) {
					contactsObserver = createObserver();
				}
				
				// profileValue must be set by now, or this dereference throws. The true flag also
				// reports changes to descendant URIs of the contacts URI.
				ProfileFacade.getInstance().registerObserver(getContext(), profileValue.profileId, ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
				observing = true;
				// Refreshes on attach to pick up changes that happened while the observer was not
				// registered.
				refreshContacts();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (observing) {
		    // Unregisters with the current profile's ID.
		    ProfileFacade.getInstance().unregisterObserver(getContext(), profileValue.profileId, contactsObserver);
			observing = false;
		}
	}

	protected void refreshContacts() {
		final Set<String> lookupKeys = new HashSet<String>();

		// Collects the distinct lookup keys of non-local tags that have one. For example, three
		// tags where two share a key and one is local give one key.
		for (final T tag : getUnsortedTagValues()) {
			if (tag.hasLookupKey() && !tag.isLocal()) {
				lookupKeys.add(tag.getLookupKey());
			}
		}

		// No lookup is made when there are no keys.
		if (!lookupKeys.isEmpty()) {
			contactsHelper.lookupContacts(lookupKeys, lookupCallback, true);
		}
	}
	
	private ContactLookup.LookupCallback lookupCallback;
	/**
	 * Creates a new ContactTags.
	 */
	protected ContactTags() {
		super(null, null, null, null);
	}

}
