package com.garrobex.common.ui.delegate;

import android.app.Fragment;

/**
 * A fragment that gets its collaborator (the provider) from its host: the parent fragment if it
 * is one, otherwise the activity.
 *
 * @param <P> the type the provider must have.
 */
public class ProviderFragment<P> extends Fragment {
    private final Class<P> providerClass;

    public ProviderFragment(Class<P> providerClass) {
        this.providerClass = providerClass;
    }

    /**
     * @return the parent fragment or, failing that, the activity, whichever has the provider type.
     * @throws IllegalStateException when neither has it.
     */
    public P getProvider() {
        final Fragment parent = getParentFragment();
        if (providerClass.isInstance(parent)) {
            return providerClass.cast(parent);
        }
        if (providerClass.isInstance(getActivity())) {
            return providerClass.cast(getActivity());
        }
        throw new IllegalStateException("No " + providerClass.getSimpleName() + " hosts " + this);
    }
}
