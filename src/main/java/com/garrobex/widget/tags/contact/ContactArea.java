package com.garrobex.widget.tags.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garrobex.widget.WrappedAdapter;
import com.garrobex.widget.tags.BaseTag;

/**
 * The expanded view of a contact tag: a list of the contact's rows, shown in the tag field's popup.
 * Subclasses build the rows for their kind of contact.
 */
public abstract class ContactArea extends ListView implements ContactDetailsView {

    private Contact contact;
    private boolean readOnly;
    private View.OnClickListener deleteClickListener;
    private BaseTag.TagClickListener detailsViewClickListener;

    public ContactArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * Shows the given contact.
     */
    public void setContact(Contact contact) {
        this.contact = contact;
        update();
    }

    /**
     * Rebinds the area to its contact; the rows are rebound by the subclass.
     */
    @Override
    public void update() {
        setContentDescription(contact == null ? null : contact.getLabel());
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * Sets whether the contact can be changed here; read-only areas offer no changes.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        update();
    }

    public View.OnClickListener getOnDeleteClickListener() {
        return deleteClickListener;
    }

    /**
     * Sets the listener of the delete buttons in the rows.
     */
    public void setOnDeleteClickListener(View.OnClickListener listener) {
        deleteClickListener = listener;
    }

    @Override
    public void setOnDetailsViewClickListener(BaseTag.TagClickListener listener) {
        detailsViewClickListener = listener;
    }

    /**
     * Asks the tag field to close the area.
     */
    public void dismiss() {
        if (detailsViewClickListener != null) {
            detailsViewClickListener.onClick();
        }
    }

    /**
     * Rebinds the rows of the contact shown.
     */
    public static class ContactUpdater {
        private BaseAdapter rows;

        public void update() {
            if (rows != null) {
                rows.notifyDataSetChanged();
            }
        }
    }

    /**
     * The rows of a contact's items.
     */
    public static class ContactItemSource {
        private final BaseAdapter items;

        public ContactItemSource(BaseAdapter items) {
            this.items = items;
        }
    }

    /**
     * The adapter of the area: the rows of its item source, which the updater rebinds.
     */
    public static class ContactListAdapter extends WrappedAdapter {

        public ContactListAdapter(ContactItemSource source, ContactUpdater updater) {
            super(source.items);
            updater.rows = source.items;
        }
    }
}
