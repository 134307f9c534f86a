package com.garrobex.common.ui.delegate;

import android.os.Bundle;

import java.util.UUID;

/**
 * A class that aids the setup of delegate for fragment.
 */
public class DelegateFragment<T extends Delegate> extends ProviderFragment<DelegateFragment.DelegateProvider> {

    /**
     * Interface to be implemented by the provider of delegates.
     */
    public interface DelegateProvider {
        /**
         * Clients of this method should use it to get Delegate from one DelegateFragment to another.
         *
         * @param uniqueId : the unique id of the requesting fragment.
         * @return Delegate : a delegate object.
         */
        Delegate provideDelegate(int uniqueId);
    }

    /**
     * The constructor always replaces -1.
     */
    private int uniqueId = -1;

    @SuppressWarnings("unchecked")
    public DelegateFragment() {
        super(DelegateProvider.class);
        // The id is random per instance. onCreate replaces it with the saved one, so the provider
        // sees the same id after recreation.
        uniqueId = UUID.randomUUID().hashCode();
    }

    /**
     * Returns the delegate that the provider gives for this fragment's unique id.
     *
     * @return T : a delegate typed object.
     */
    @SuppressWarnings("unchecked")
    public T getDelegate() {
        // A null delegate fails here with a NullPointerException. A delegate of the wrong type
        // fails at the caller through the unchecked cast.
        Delegate delegate = ((DelegateProvider) getProvider()).provideDelegate(uniqueId);
        if (delegate == null) {
            throw new NullPointerException("DelegateProvider fails to return a valid Delegate!");
        }
        return (T) delegate;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("uuid", uniqueId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring the id keeps the provider's mapping for this fragment stable across
        // recreation.
        if (savedInstanceState != null) {
            uniqueId = savedInstanceState.getInt("uuid");
        }
    }
}
