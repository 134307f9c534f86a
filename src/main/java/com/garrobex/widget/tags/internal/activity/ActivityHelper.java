package com.garrobex.widget.tags.internal.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

/**
 * Picks up results stored by the TagsActivity and hands the received Uris to a listener.
 */

public class ActivityHelper {
    public interface ResultListener {
        /**
         * callback to be implemented by the listening app on Uris received
         *
         * @param uris the received uris, these are generally content uris
         */
        public void onUrisReceived(Collection<Uri> uris);
    }

    /**
     * The result is removed from the static map here, so each result is delivered at most once. An
     * unknown id is only logged.
     */
    public void deliverResult(String uuid) {
        Intent activityResult = TagsActivity.takeIntent(uuid);

        if (activityResult == null) {
            Log.w(TAG, "Result not found for id " + uuid);
            return;
        }

        dispatchUris(activityResult);
    }

    private static final String TAG = "ActivityHelper";

    void dispatchUris(Intent uriIntent) {
        // Without a listener the taken result is dropped, because it is already removed from the
        // map.
        if (listener == null)
            return;
        Collection<Uri> uris;
        // A stream array wins over the data Uri, so only one of them is delivered.
        if (uriIntent.getExtras() != null && uriIntent.getExtras().containsKey(Intent.EXTRA_STREAM)) {
            Parcelable[] uriArray = uriIntent.getExtras().getParcelableArray(Intent.EXTRA_STREAM);
            if (uriArray != null) {
                uris = new ArrayList<Uri>(uriArray.length);
                for (Parcelable entry : uriArray) {
                    // Each entry is cast to Uri, so the array must hold only Uris.
                    uris.add((Uri) entry);
                }
                listener.onUrisReceived(uris);
                return;
            }
        }

        Uri singleUri = uriIntent.getData();

        // With neither a stream array nor data, the listener is not called.
        if (singleUri != null) {
            uris = new ArrayList<Uri>(1);
            uris.add(singleUri);
            listener.onUrisReceived(uris);
        }

    }

    private UUID uuid = UUID.randomUUID();

    private boolean resultReceived;

    private ResultListener listener;

    /**
     * @return the id of this helper
     */
    public String getUuid() {
        return uuid.toString();
    }

    public boolean isResultReceived() { return resultReceived; }
}
