package com.garrobex.widget.tags.internal.contacts;

import com.garrobex.widget.tags.contact.Contact;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of contact data items that passes each item's changes to one listener: items get the
 * listener when they are put in the list and lose it when they are taken out.
 */
public class ObservableArrayList<E extends Contact.ContactDataItem> extends ArrayList<E> {

    private final Contact.ContactDataItem.ContactDataItemListener listener;

    public ObservableArrayList(Contact.ContactDataItem.ContactDataItemListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean add(E item) {
        observe(item);
        return super.add(item);
    }

    @Override
    public void add(int index, E item) {
        observe(item);
        super.add(index, item);
    }

    @Override
    public boolean addAll(Collection<? extends E> items) {
        for (E item : items) {
            observe(item);
        }
        return super.addAll(items);
    }

    @Override
    public E set(int index, E item) {
        observe(item);
        return forget(super.set(index, item));
    }

    @Override
    public E remove(int index) {
        return forget(super.remove(index));
    }

    @Override
    public boolean remove(Object item) {
        final boolean removed = super.remove(item);
        if (removed && item instanceof Contact.ContactDataItem) {
            ((Contact.ContactDataItem) item).removeListener(listener);
        }
        return removed;
    }

    @Override
    public void clear() {
        for (E item : this) {
            forget(item);
        }
        super.clear();
    }

    private void observe(E item) {
        if (item != null) {
            item.addListener(listener);
        }
    }

    private E forget(E item) {
        if (item != null) {
            item.removeListener(listener);
        }
        return item;
    }
}
