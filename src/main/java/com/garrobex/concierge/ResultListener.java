package com.garrobex.concierge;

/**
 * The callback interface which is used by UI components for receiving runtime permission check results.
 */
public interface ResultListener {

    /**
     * Callback method for returning the results of a permission check query
     * back to the client.
     *
     * @param className     calling class name
     */
    abstract void onResult(String className);

}
