package lib.common.provider;

import android.net.Uri;

/**
 * Turns a content URI into the URI to query it at, by the same rule as
 * {@link com.garrobex.provider.UriUtils#buildQueryUri(Uri)}.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static Uri toQueryUri(Uri uri) {
        return com.garrobex.provider.UriUtils.buildQueryUri(uri);
    }
}
