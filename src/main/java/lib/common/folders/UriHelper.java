package lib.common.folders;

import android.net.Uri;

import lib.common.provider.UriUtils;

/**
 * Prepares the folder store's URIs for a query.
 */
public final class UriHelper {
    private UriHelper() {
    }

    public static Uri prepare(Uri uri) {
        return UriUtils.toQueryUri(uri);
    }
}
