package com.garrobex.tasksnotes.ui.accounts2;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the currently selected account.
 * A registered listener will be notified via
 * {@link AccountSelection.SelectionListener#onSelectionChanged(Account)} for each change.
 *
 * There is only one AccountSelection per process.
 */
public final class AccountSelection {

    /**
     * The interface a listener must implement to be notified on changes.
     */
    public interface SelectionListener {

        /**
         * Called on the UI thread when {@link AccountSelection#setSelectedAccount(Account)}
         * has been called with another value.
         *
         * @param newHolder the new selected account, can be <code>null</code>
         */
        void onSelectionChanged(Account newHolder);
    }

    /**
     * Created lazily. Every accessor checks the thread, so this field and the listener list are
     * only touched on the main looper.
     */
    private static AccountSelection instance;

    /**
     * The current active account, it could be {@code null}.
     */
    private Account selectedAccount = null;

    /**
     * Intentionally private constructor to prevent instantiation, clients must use getInstance() instead.
     */
    private AccountSelection() {
    }

    /**
     * Singleton getter of this class.
     * Must be called on UI thread.
     *
     * @return The active instance of {@code AccountSelection}
     */
    public static AccountSelection getInstance() {
        // Any other thread, including one without a looper, gets IllegalThreadStateException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }
        if (instance == null) {
            instance = new AccountSelection();
        }
        return instance;
    }

    private final List<SelectionListener> listeners = new ArrayList<>();

    /**
     * Sets the current active account.
     * Must be called on the UI thread.
     *
     * @param newSelection The account which will be now selected.
     */
    public void setSelectedAccount(final Account newSelection) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }
        // Check whether the object has changed.
        if (selectedAccount == null ? newSelection != null : !selectedAccount.equals(newSelection)) {
            selectedAccount = newSelection;
            // Listeners are called synchronously in registration order. They must not add or
            // remove listeners from the callback, since the list is iterated directly.
            for (SelectionListener listener : listeners) {
                listener.onSelectionChanged(selectedAccount);
            }
        }
    }

    /**
     * Return the current selected account.
     * Must be called on the UI thread.
     *
     * @return The current active account.
     */
    public Account getSelectedAccount() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }
        return selectedAccount;
    }

    /**
     * Method to support listener registration to observe {@link #setSelectedAccount(Account)} changes.
     * Will not double-register the same listener.
     * Must be called on the UI thread.
     *
     * @param listener the listener which wants to be notified.
     */
    public void addListener(SelectionListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }
        // Duplicates are detected with the listener's equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Method to support removing a previously registered listener from observing.
     * Must be called on the UI thread.
     *
     * @param listener the listener which was registered before.
     */
    public void removeListener(SelectionListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException();
        }
        // Removing a listener that is not registered does nothing.
        listeners.remove(listener);
    }

}
