package com.garrobex.common.content.request;

/**
 * A request for content that has not completed yet.
 */
public interface ContentRequest {
    void cancel();
}
