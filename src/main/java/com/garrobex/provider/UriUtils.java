package com.garrobex.provider;

import android.net.Uri;

/**
 * Turns a contract URI into the URI to query. The providers answer queries at their content URIs
 * in the caller's own profile, so both forms are the content URI itself.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static Uri convert(Uri uri) {
        return buildQueryUri(uri);
    }

    public static Uri buildQueryUri(Uri uri) {
        return uri;
    }
}
