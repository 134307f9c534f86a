package com.garrobex.widget.tags.contact.email;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.widget.tags.ChainedDismissListener;
import com.garrobex.widget.tags.TagLoadingSpinner;
import com.garrobex.widget.tags.TagsResources;
import com.garrobex.widget.tags.contact.ContactArea;
import com.garrobex.widget.tags.contact.Contact;
import com.garrobex.widget.tags.internal.ProfileFacade;

/**
 * Displays an expanded view of {@link EmailContact}. This view is displayed when the contact's tag is expanded.
 */
public class EmailContactExpandedArea extends ContactArea implements ChainedDismissListener {

    // the email contact this view represents
    private EmailContact contact;

    // updates the contact information in the view
    private ContactUpdater contactUpdater;

    // panel listener 
    DismissListenerList panelListener;

    // the warning dialog, only shown if no activity to handle View Details can be found
    AlertDialog warningDialog;

    // the list item click listener
    private AdapterView.OnItemClickListener itemClickListener = new EmailItemClickListener();

    // spinner shown on the delete button
    TagLoadingSpinner spinnerDrawable;

    public EmailContactExpandedArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(itemClickListener);
        Drawable spinner = context.getDrawable(TagsResources.drawable.tags_spinner_white_76);
        spinnerDrawable = new TagLoadingSpinner(spinner, null);
    }

    public EmailContactExpandedArea(Context context) {
        this(context, null);
    }

    /**
     * Sets the contact shown by this view.
     */
    @Override
    public void setContact(Contact contact) {
        if (!(contact instanceof EmailContact)) {
            throw new IllegalArgumentException("contact must be an EmailContact");
        }

        // showWarnings runs before the adapter is built, so the warning text is in place when rows
        // bind.
        this.contact = (EmailContact) contact;
        this.contact.showWarnings(getContext());
        // A fresh updater is created for each contact so update() refreshes the adapter of the
        // current contact.
        contactUpdater = new ContactUpdater();
        setAdapter(new ContactListAdapter(new ContactItemSource(createAdapter()), contactUpdater));
        super.setContact(contact);
    }

    /**
     * Updates the contact information of the view.
     */
    @Override
    public void update() {
        // contactUpdater stays null until the first setContact.
        if (contactUpdater != null) {
            contactUpdater.update();
        }
        super.update();
    }

    @Override
    public void onDismiss() {
        // dismiss dialog, if it is still showing
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
        if (panelListener != null) {
            // Unregisters from the panel so this area gets no further dismiss callbacks.
            panelListener.removeListener(this);
        }
        spinnerDrawable.stop();
    }

    DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            // Clearing the reference lets showNoActivityWarning build a new dialog next time.
            warningDialog = null;
        }
    };

    /**
     * Shows a warning dialog informing there is no activity to handle View Details.
     */
    void showNoActivityWarning(Context context) {
        // At most one warning dialog exists at a time. The cancel listener clears the field so
        // that a later failure can show a new one.
        if (warningDialog != null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(TagsResources.string.tags_no_activity_warning_title);
        builder.setIcon(android.R.drawable.stat_sys_warning);
        builder.setMessage(TagsResources.string.tags_no_view_details_activity);
        builder.setPositiveButton(android.R.string.yes, dialogCancelListener);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (warningDialog == dialog) {
                    warningDialog = null;
                }
            }
        });
        warningDialog = builder.create();
        warningDialog.show();
    }

    private void setActiveEmailAddressIndex(int index) {
        contact.setActiveEmailAddressIndex(index);
        update();
    }

    /*package*/EmailAddressAdapter createAdapter() {
        return new EmailAddressAdapter();
    }

    /**
     * An adapter that provides the views for each of the email details list items.
     */
    /*package*/class EmailAddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (contact == null || contact.getEmailAddresses() == null) {
                return 0;
            }

            int count = contact.getEmailAddresses().size();
            // In read-only mode only the first row, the active address, is listed. With 3
            // addresses the count becomes 1.
            if (isReadOnly()) {
                //if read only only show the active item
                count = Math.min(count, 1);
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            if (contact == null || contact.getEmailAddresses() == null
                    || position >= contact.getEmailAddresses().size()) {
                return null;
            }

            // first row is the active address but if no active address has been set, then default to 0
            if (position == 0) {
                if (contact.getActiveEmailAddress() == null) {
                    // Reading row 0 with no active address makes index 0 active and calls
                    // update(), so getItem has a side effect.
                    setActiveEmailAddressIndex(0);
                }
                return contact.getActiveEmailAddress();
            } else {

                int addressIndex = position;

                // since we will show the active address as the first item, for each item before active, subtract 1
                if (position <= contact.getActiveEmailAddressIndex()) {
                    addressIndex -= 1;
                }

                return contact.getEmailAddresses().get(addressIndex);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // just the one type - the Email address
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (contact == null) {
                Log.e("EmailContactExpArea", "Requesting a view with no contact set!");
                return createEmptyView(parent);
            }

            EmailContactView view;
            if (convertView != null && convertView instanceof EmailContactView) {
                view = (EmailContactView) convertView;
                view.setSwapImageViews(false);
            } else {
                // create the view
                view = new EmailContactView(parent.getContext());
            }

            return createItemView(position, parent, view);
        }

        /**
         * Creates the view
         * 
         * @param position
         *        The position of the item in the adapter.
         * @param parent
         *        The parent the view will be attached to.
         * @param view
         *        The view to be configured.
         * @return The laid out {@link View}
         */
        /* package */
        View createItemView(int position, ViewGroup parent, EmailContactView view) {

            view.setSwapImageViews(true);

            if (isReadOnly()) {
                bindContactItem(view);
            } else {
                bindEmailAddressItem(position, view);
            }

            bindItemDetails(position, view, parent.getContext());

            return view;
        }

        private View createEmptyView(ViewGroup parent) {
            return LayoutInflater.from(parent.getContext()).inflate(
                    TagsResources.layout.tags_empty_contact_details_list_item, parent, false);
        }

        /**
         * Updates the provided view with data from the item at the provided position.
         */
        private void bindEmailAddressItem(int position, EmailContactView view) {
            Contact.EmailAddress emailAddress = (Contact.EmailAddress) getItem(position);

            // show the view with email address
            view.bindEmailAddress(contact, emailAddress);

            // Display delete capability on the active address (position 0)
            if (position == 0) {
                // Only the active address on row 0 gets the delete button and the spinner. Other
                // rows clear the listener and the animator because recycled views may still carry
                // them.
                view.getDeleteImageView().setVisibility(View.VISIBLE);
                view.getDeleteImageView().setOnClickListener(getOnDeleteClickListener());
                view.setRotateAnimator(spinnerDrawable);
            } else {
                view.getDeleteImageView().setVisibility(View.GONE);
                view.getDeleteImageView().setOnClickListener(null);
                view.setRotateAnimator(null);
            }
        }

        private void bindContactItem(EmailContactView view) {
            view.setContact(contact);
            // turn off delete
            view.getDeleteImageView().setVisibility(View.GONE);
            // Clears any delete listener left over from a recycled row.
            view.getDeleteImageView().setOnClickListener(null);
        }

        private void bindItemDetails(int position, EmailContactView view, Context context) {

            // reset the actions before setting them as necessary
            view.clearActions();

            if (position > 0) {
                // only show the View details on top item
                view.setTitleVisibility(View.GONE);
                view.hideViewDetails();
            } else {
                view.setTitleVisibility(View.VISIBLE);
                // View Details is offered only for remote contacts, since it opens the contact by
                // its lookup key.
                if (contact.isRemote()) {
                    view.showViewDetails();
                    view.setViewDetailsOnClickListener(createViewDetailsListener());
                } else {
                    // remove the view details if shown for local contacts
                    view.hideViewDetails();
                }
                view.updateActions();
            }

            // hide information if empty
            if (!TextUtils.isEmpty(view.getInformation())) {
                view.setInformationVisibility(View.VISIBLE);
            } else {
                view.setInformationVisibility(View.GONE);
            }

        }

        /* package */
        ViewDetailsClickListener createViewDetailsListener() {
            return new ViewDetailsClickListener();
        }

        // On View Details click listener.
        /* package */
        class ViewDetailsClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // attempt to notify the app defined by the profile value of this contact
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_LOOKUP_URI, contact.getDetails().getLookupKey()));
                try {
                    // The view intent is routed through the profile recorded on the contact. If no
                    // activity can handle it, a warning dialog is shown instead of throwing.
                    ProfileFacade.getInstance().sendIntentForProfile(v.getContext(),
                            contact.getContactsHelper().getProfileValue(), intent);
                } catch (ActivityNotFoundException e) {
                    Log.w("EmailContactExpArea", "View Details activity not found", e);
                    showNoActivityWarning(v.getContext());
                }
            }
        }
    }

    /**
     * An OnItemClickListener implementation that handles clicking the ContactView and the Menu Items.
     */
    /* package */
    class EmailItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> view, View item, int position, long id) {

            Adapter adapter = getAdapter();
            // Types come from the adapter installed in setContact. Type 2 rows are menu entries
            // and type 0 rows are email addresses.
            switch (adapter.getItemViewType(position)) {

                case 2:
                    // MenuItemDetails clicked, perform as required
                    ((MenuItemDetails) adapter.getItem(position)).execute(getContext());
                    break;

                case 0:
                    Object selectedAddress = adapter.getItem(position);
                    int indexOfSelected = contact.getEmailAddresses().indexOf(selectedAddress);

                    // make the clicked address active if it is one of the contact's addresses
                    if (indexOfSelected >= 0) {
                        // The index comes from the contact's own list, not the row position,
                        // because the adapter reorders rows around the active address.
                        setActiveEmailAddressIndex(indexOfSelected);
                    }
                    break;
            }

            // The area is dismissed after every click, whatever the item type.
            dismiss();
        }
    }
}
