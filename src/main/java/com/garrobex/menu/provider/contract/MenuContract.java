package com.garrobex.menu.provider.contract;

import android.net.Uri;

/**
 * URIs of the Menu Service, the program that knows which menu items apply to items of a MIME
 * type.
 */
public final class MenuContract {
    /** The authority of the Menu Service's provider. */
    public static final String AUTHORITY = "com.garrobex.menu.provider";

    /**
     * The menu providers registered for a MIME type: query with the MIME type as the only
     * selection argument; columns isowner (1 for the provider that owns the type) and
     * provideruri (the URI to call for the menu items).
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/registrations");

    private MenuContract() {
    }

    /**
     * The default menu provider.
     */
    public static final class ProviderUris {
        /**
         * The provider called for the menu items (getMenuItems) when no registration owns the
         * MIME type. An item is added to it by inserting columns mime_type, action, type, label
         * and intent (an intent: URI).
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");

        private ProviderUris() {
        }
    }
}
