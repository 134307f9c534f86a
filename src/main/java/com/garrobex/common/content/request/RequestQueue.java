package com.garrobex.common.content.request;

/**
 * The pending content requests of a content manager.
 */
public class RequestQueue {

    /**
     * Cancels the request; null (no pending request) cancels nothing.
     */
    public void cancel(ContentRequest request) {
        if (request != null) {
            request.cancel();
        }
    }
}
