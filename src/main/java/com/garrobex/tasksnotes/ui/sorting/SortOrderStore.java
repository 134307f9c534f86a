package com.garrobex.tasksnotes.ui.sorting;

import com.garrobex.common.ui.delegate.Delegate;

/**
 * Interface: SortOrderStore
 *
 * Delegate interface for the sorting preference store.
 *
 */
public interface SortOrderStore extends Delegate {

}
