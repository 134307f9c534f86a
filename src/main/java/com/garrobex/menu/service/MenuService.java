package com.garrobex.menu.service;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;
import android.view.Menu;

import com.garrobex.common.log.Logger;
import com.garrobex.menu.ListenerHub;
import com.garrobex.menu.MenuItemComparator;
import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.MultiIntentActivity;
import com.garrobex.menu.RequestedItem;
import com.garrobex.menu.provider.contract.MenuContract;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client side of the Menu Service.
 * <p>
 * Collects {@link RequestedItem}s, queries the menu providers registered for their MIME type
 * (optionally in another profile) and merges the returned {@link MenuItemDetails} so they can be
 * added to a {@link Menu}.
 * <p>
 * Most methods here allow for a {@link Context} to be null and silently fail.
 */
public class MenuService {
    private final static String TAG = "MenuService";

    static class MultiUriWrapper {
        private Uri ownerUri;
        private ArrayList<Uri> guestUris;
        private final Cursor cursor;

        MultiUriWrapper(Cursor cursor) {
            this.cursor = cursor;
        }

        public Uri getOwnerUri() {
            return ownerUri;
        }

        public ArrayList<Uri> getGuestUris() {
            return guestUris;
        }

        public MultiUriWrapper load() {
            ownerUri = null;
            guestUris = new ArrayList<Uri>();
            // The lock serializes readers of a cursor that may come from the shared static cache.
            // The cursor is closed on every path.
            synchronized (cursor) {
                try {
                    final int ownerCol = cursor.getColumnIndex("isowner");
                    final int uriCol = cursor.getColumnIndex("provideruri");

                    // Move the cursor to a position before the first row
                    cursor.moveToPosition(-1);

                    Uri uri;
                    while (cursor.moveToNext()) {
                        int isOwner = cursor.getInt(ownerCol);
                        uri = Uri.parse(cursor.getString(uriCol));

                        // Any non-zero isowner marks the owner row, and if several rows are
                        // marked, the last one wins. All other rows become guest URIs.
                        if (isOwner != 0) {
                            ownerUri = uri;
                        } else {
                            guestUris.add(uri);
                        }
                    }

                    // Move the cursor back to a position before the first row
                    cursor.moveToPosition(-1);
                } catch (final Exception e) {
                    Logger.debug(TAG, e, "Error invoking MultiUriWrapper");
                } finally {
                    cursor.close();
                }
            }

            // When no row is marked as owner, or reading fails before one is found, the default
            // provider URI is used.
            if (ownerUri == null) {
                ownerUri = MenuContract.ProviderUris.CONTENT_URI;
            }

            return this;
        }
    }

    /**
     * {@link RequestedItem}s that have already been queried. Items added via addRequestedItem()
     * are kept in requestedItems and moved here when getMenuItems() queries them.
     */
    private ArrayList<RequestedItem> fetchedItems = new ArrayList<RequestedItem>();
    private ArrayList<RequestedItem> requestedItems = new ArrayList<RequestedItem>();
    private ArrayList<MenuItemDetails> menuItems = new ArrayList<MenuItemDetails>();

    /**
     * Map containing cached items for each MIME type.  This is not cleared after every request, 
     * only when the observed menu registrations change.
     */
    private static ConcurrentHashMap<String, MatrixCursor> cursorCache = 
            new ConcurrentHashMap<String, MatrixCursor>();

    private ListenerHub itemFilter = new ListenerHub();
    private static MenuCacheObserver observer;

    /**
     * Add a {@link RequestedItem} to the internal list for fetching.  The items will be
     * fetched on the next call to {@link #getMenuItems(Context, int)}.
     * @param reqItem Item to fetch options for.
     */
    public void addRequestedItem(RequestedItem reqItem) {
        if (reqItem != null) {
            requestedItems.add(reqItem);
        }
    }
    
    /**
     * Add a list of {@link RequestedItem}s to the internal list for fetching.  The items will be
     * fetched on the next call to {@link #getMenuItems(Context, int)}.
     * @param reqItems Items to fetch options from.
     */
    public void addRequestedItems(List<RequestedItem> reqItems) {
        if (reqItems != null) {
            requestedItems.addAll(reqItems);
        }
    }
    
    public void clear() {
        // The static cursorCache is not cleared here. It is dropped only when the observer sees a
        // registration change.
        fetchedItems.clear();
        requestedItems.clear();
        menuItems.clear();
    }

    /**
     * Get all supported Menu Items that have been requested. Returned list is suitable for the
     * {@link MenuService#populateMenu(Context, android.view.Menu, List)} method.
     * <p>
     * Same as {@link #getMenuItems(Context, int)} with all item types.
     * 
     * @param context - context
     * @return A list of supported menu items.
     */
    public List<MenuItemDetails> getAllMenuItems(Context context) {
        // 7 sets bits 1, 2 and 4, so every item type passes the mask.
        return getMenuItems(context, 7);
    }
    
    @SuppressWarnings("unchecked")
    static List<MenuItemDetails> fetchMenuItems(Context context, Uri uri, 
            ArrayList<RequestedItem> theSelected, int offset, ArrayList<MenuItemDetails> more, 
            ArrayList<Uri> guestUris, int type, ProfileValue profileValue) {
        List<MenuItemDetails> retval = null;
        
        // Build the call bundle to send to the Content Provider
         Bundle theCall = buildCallBundle (context, uri, theSelected, offset, more, 
                 guestUris, type, profileValue);

        Bundle result = callProvider(context, uri, "getMenuItems", profileValue, theCall);
        if (result != null) {
            // The class loader must be set before reading the parcelables, or MenuItemDetails
            // cannot be unparcelled from the provider's bundle.
            result.setClassLoader(context.getClassLoader());
            retval = result.getParcelableArrayList("com.garrobex.menu.service.items");
            // When the provider asks for it, the list in the bundle is discarded and the items are
            // pulled one by one through getResultMenuItemDetails.
            if (result.getBoolean("com.garrobex.menu.service.requiresPerActionFetch", false)) {
                // The provider asks for the resulting items to be fetched one at a time.
                retval = queryMenuItemDetails(context, uri, profileValue);
            }
        }
        
        // The result is never null. A failed or missing provider gives an empty list, and null
        // entries are dropped.
        if (retval == null) {
            return new ArrayList<MenuItemDetails>(0);
        }

        ArrayList<MenuItemDetails> specialized = new ArrayList<MenuItemDetails>();
        for (MenuItemDetails details : retval) {
            if (details != null) {
                // Multi-select items are redirected to MultiIntentActivity in this app instead of
                // launching their own target.
                if (details.isMultiSelect()) {
                    details.setExtrasClassLoader(context.getClass().getClassLoader());
                    details.setClass(context, MultiIntentActivity.class);
                }

                specialized.add(details);
            }
        }

        return specialized;
    }

    private static Bundle buildCallBundle(Context context, Uri uri, ArrayList<RequestedItem> theSelected, 
            int offset, ArrayList<MenuItemDetails> more, ArrayList<Uri> guestUris, int type, final ProfileValue profileValue) {
        Bundle theCall = new Bundle();

        theCall.putInt("com.garrobex.menu.service.type", type);
        final int MAX_ITEM_SIZE = 25;
        // Lists of 25 or more items are sent ahead in chunks of 24 through putRequestedItems. The
        // call bundle then carries no items key, and the provider keeps what it received. Because
        // the threshold is above the chunk size, the first chunk always exists in full.
        if (theSelected.size() < MAX_ITEM_SIZE) {
            // The items do not exceed the max Bundle size so they can be added to the 
            // same Bundle.

            theCall.putParcelableArrayList("com.garrobex.menu.service.items", theSelected);
        } else {
            // The items exceed the max Bundle size, so split them into chunks.

            if (profileValue == null) {
                // The chunk calls go out here, before the getMenuItems call that callProvider
                // makes with the returned bundle.
                putRequestedItemsNoProfile(context, uri, theSelected);
            } else {
                putRequestedItems(context, profileValue, uri, theSelected);
            }
        }
        theCall.putParcelableArrayList("com.garrobex.menu.service.guests", guestUris);
        theCall.putInt("com.garrobex.menu.service.previousItemsCount", offset);

        final int MAX_MORE_SIZE = 50;
        // Short-circuit order matters. With offset below 50, more is never dereferenced, which
        // lets getMenuItemsFromCache pass null with offset 0. Note that the size test uses offset,
        // the number of previously fetched requested items, not the size of more.
        if (offset < MAX_MORE_SIZE || more.isEmpty()) {
            // The 'more' list is empty or fewer than 50 items were queried before, so add it to
            // the same Bundle.

            theCall.putParcelableArrayList("com.garrobex.menu.service.existingMenuItemDetails", more);
        } else {
            // The 'more' list is too large, so we need to break it into consumable 
            // chunks.

            if (profileValue == null) {
                putExistingItemsNoProfile(context, uri, more);
            } else {
                putExistingItems(context, profileValue, uri, more);
            }
        }

        return theCall;
    }
    
    @SuppressWarnings("deprecation")
    private static Bundle callProvider(final Context context, final Uri uri, final String action, 
            final ProfileValue profileValue, final Bundle theCall) {
        ContentProviderClient client;
        Bundle result;

        if (profileValue == null) {
            client = null;

            try {
                result = null;

                client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
                if (client != null) {
                    result = callNoProfile(client, context, uri, action, theCall, true);
                }
            } catch (final Exception e) {
                result = null;

                logUnavailable(context, uri);
            } finally {
                if (client != null) {
                    releaseClient(client);
                }
            }
        } else {
            try {
                result = callProfile(context, profileValue.id, uri, 
                        action, theCall, true);
            } catch (final Exception e) {
                result = null;

                logUnavailable(context, uri);
            }
        }

        return result;
    }

    @SuppressWarnings("deprecation")
    private static void putExistingItemsNoProfile(Context context, Uri uri, ArrayList<MenuItemDetails> more) {
        ContentProviderClient client;
        client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                final Bundle setBundle = new Bundle();

                // Existing items are sent one per call. newcall is set on the first call only, and
                // hasmore is cleared before the last.
                setBundle.putBoolean("com.garrobex.menu.service.newcall", true);
                if (more.size() > 1) {
                    setBundle.putBoolean("com.garrobex.menu.service.hasmore", true);
                }
                setBundle.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", more.get(0));

                callNoProfile(client, context, uri, "putExistingMenuItemDetails", setBundle, true);
                setBundle.remove("com.garrobex.menu.service.newcall");

                final int max = more.size() - 1;
                if (!more.isEmpty() && max > 0) {
                    for (int i=1; i < max; i++) {
                        setBundle.remove("com.garrobex.menu.service.existingMenuItemDetails");
                        setBundle.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", more.get(i));
                        callNoProfile(client, context, uri, "putExistingMenuItemDetails", setBundle, true);
                    }

                    setBundle.remove("com.garrobex.menu.service.hasmore");
                    setBundle.remove("com.garrobex.menu.service.existingMenuItemDetails");
                    setBundle.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", more.get(max));
                    callNoProfile(client, context, uri, "putExistingMenuItemDetails", setBundle, true);
                }
            }
        } catch (final Exception e) {
            logUnavailable(context, uri);
        } finally {
            if (client != null) {
                releaseClient(client);
            }
        }
    }
    
    private static void putExistingItems(Context context, final ProfileValue partitionValue, final Uri uri, ArrayList<MenuItemDetails> more) {
        try {
            final Bundle setBundle = new Bundle();

            // Same one-item-per-call sequence as putExistingItemsNoProfile, but routed to the
            // given profile.
            setBundle.putBoolean("com.garrobex.menu.service.newcall", true);
            if (more.size() > 1) {
                setBundle.putBoolean("com.garrobex.menu.service.hasmore", true);
            }
            setBundle.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", more.get(0));

            callProfile(context, partitionValue.id, uri, "putExistingMenuItemDetails", setBundle, true);
            setBundle.remove("com.garrobex.menu.service.newcall");

            final int max = more.size() - 1;
            if (!more.isEmpty() && max > 0) {
                for (int i=1; i < max; i++) {
                    setBundle.remove("com.garrobex.menu.service.existingMenuItemDetails");
                    setBundle.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", more.get(i));
                    callProfile(context, partitionValue.id, uri, "putExistingMenuItemDetails", setBundle, true);
                }

                setBundle.remove("com.garrobex.menu.service.hasmore");
                setBundle.remove("com.garrobex.menu.service.existingMenuItemDetails");
                setBundle.putParcelable("com.garrobex.menu.service.existingMenuItemDetails", more.get(max));
                callProfile(context, partitionValue.id, uri, "putExistingMenuItemDetails", setBundle, true);
            }
        } catch (final Exception e) {
            logUnavailable(context, uri);
        }
    }

    @SuppressWarnings("deprecation")
    private static void putRequestedItemsNoProfile(Context context, Uri uri, ArrayList<RequestedItem> theSelected) {
        ContentProviderClient client;
        client = null;
        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                final int chunkSize = 24;
                final int totalItems = theSelected.size();
                int i = 0;

                final Bundle setBundle = new Bundle();

                // newcall marks the first chunk and hasmore every chunk but the last. Both are
                // removed before the final call so the provider can tell where the sequence starts
                // and ends.
                setBundle.putBoolean("com.garrobex.menu.service.newcall", true);
                setBundle.putBoolean("com.garrobex.menu.service.hasmore", true);

                ArrayList<RequestedItem> items = new ArrayList<RequestedItem>();
                // One list and one bundle are reused for every chunk. Each call is synchronous, so
                // a chunk is sent before setItemsChunk clears the list for the next one.
                items = chunkItems(theSelected, i, chunkSize, items, setBundle);

                callNoProfile(client, context, uri, "putRequestedItems", setBundle, true);
                setBundle.remove("com.garrobex.menu.service.newcall");
                i += chunkSize;

                // Example with 60 items: the first call sends 0–23, the loop sends 24–47, and the
                // final call sends the remaining 48–59. With exactly 48 the loop is skipped and
                // the final call sends 24–47.
                while ((i + chunkSize) < totalItems) {
                    setItemsChunk(theSelected, i, chunkSize, setBundle, items);
                    callNoProfile(client, context, uri, "putRequestedItems", setBundle, true);
                    i += chunkSize;
                }

                // The last chunk holds whatever is left
                setBundle.remove("com.garrobex.menu.service.hasmore");
                setItemsChunk(theSelected, i, totalItems - i, setBundle, items);
                callNoProfile(client, context, uri, "putRequestedItems", setBundle, true);
            }
        } catch (final Exception e) {
            logUnavailable(context, uri);
        } finally {
            if (client != null) {
                releaseClient(client);
            }
        }
    }

    private static void setItemsChunk(ArrayList<RequestedItem> theSelected, int i, 
            int chunkSize, final Bundle setBundle, ArrayList<RequestedItem> items) {
        setBundle.remove("com.garrobex.menu.service.items");
        items.clear();
        items.addAll(theSelected.subList(i, chunkSize + i));
        setBundle.putParcelableArrayList("com.garrobex.menu.service.items", items);
    }
    
    private static ArrayList<RequestedItem> chunkItems(ArrayList<RequestedItem> theSelected, int i, 
            int chunkSize, ArrayList<RequestedItem> items, final Bundle setBundle) {
        items.addAll(theSelected.subList(i, chunkSize + i));
        setBundle.putParcelableArrayList("com.garrobex.menu.service.items", items);
        return items;
    }
    
    private static void putRequestedItems(Context context, final ProfileValue partitionValue, final Uri uri, ArrayList<RequestedItem> theSelected) {
        try {
            final int chunkSize = 24;
            final int totalItems = theSelected.size();
            int i = 0;

            final Bundle setBundle = new Bundle();

            // Same chunk sequence as putRequestedItemsNoProfile, but each call goes through
            // ProfileManager to the given profile.
            setBundle.putBoolean("com.garrobex.menu.service.newcall", true);
            setBundle.putBoolean("com.garrobex.menu.service.hasmore", true);

            ArrayList<RequestedItem> items = new ArrayList<RequestedItem>();
            items = chunkItems(theSelected, i, chunkSize, items, setBundle);

            callProfile(context, partitionValue.id, uri, "putRequestedItems", setBundle, true);
            setBundle.remove("com.garrobex.menu.service.newcall");
            i += chunkSize;

            while ((i + chunkSize) < totalItems) {
                setItemsChunk(theSelected, i, chunkSize, setBundle, items);
                callProfile(context, partitionValue.id, uri, "putRequestedItems", setBundle, true);
                i += chunkSize;
            }

            // The last chunk holds whatever is left
            setBundle.remove("com.garrobex.menu.service.hasmore");
            setItemsChunk(theSelected, i, totalItems - i, setBundle, items);
            callProfile(context, partitionValue.id, uri, "putRequestedItems", setBundle, true);
        } catch (final Exception e) {
            logUnavailable(context, uri);
        }
    }

    private static ArrayList<MenuItemDetails> queryMenuItemDetails(Context context, final Uri uri, 
            final ProfileValue partitionValue) {
        if (partitionValue == null) {
            return queryMenuItemDetailsNoProfile(context, uri);
        } else {
            return queryMenuItemDetailsWithProfile(context, partitionValue, uri);
        }
    }

    @SuppressWarnings("deprecation")
    private static ArrayList<MenuItemDetails> queryMenuItemDetailsNoProfile(Context context,
            final Uri uri) {
        ArrayList<MenuItemDetails> result;
        ContentProviderClient client;

        result = new ArrayList<MenuItemDetails>();
        client = null;

        try {
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (client != null) {
                boolean moreItems = true;
                int offset = 0;

                // continue to fetch until the provider returns no new offset
                while (moreItems) {
                    final Bundle bundle = new Bundle();

                    bundle.putInt("com.garrobex.menu.service.offset", offset);
                    Bundle resultBundle = callNoProfile(client, context, uri,
                            "getResultMenuItemDetails", bundle, true);
                    MenuItemDetails mid;

                    if (resultBundle != null) {
                        resultBundle.setClassLoader(context.getClassLoader());
                        mid = resultBundle.getParcelable("com.garrobex.menu.service.items");
                        if (mid != null) {
                            mid.setExtrasClassLoader(context.getClassLoader());
                            result.add(mid);
                        }

                        if (resultBundle.containsKey("com.garrobex.menu.service.newoffset")) {
                            offset = resultBundle.getInt("com.garrobex.menu.service.newoffset");
                        } else {
                            moreItems = false;
                        }
                    } else {
                        moreItems = false;
                    }
                }
            }
        } catch (Exception e) {
            logUnavailable(context, uri);
        } finally {
            if (client != null) {
                releaseClient(client);
            }
        }

        return result;
    }

    private static void releaseClient(ContentProviderClient client) {
        try {
            client.release();
        } catch (IllegalStateException e) {
            Logger.error(TAG, "Caught IllegalStateException trying to release. Already released.");
        }
    }

    private static ArrayList<MenuItemDetails> queryMenuItemDetailsWithProfile(Context context,
            final ProfileValue partitionValue, final Uri uri) {
        ArrayList<MenuItemDetails> result;

        result = new ArrayList<MenuItemDetails>();
        try {
            boolean moreItems = true;
            int offset = 0;

            // continue to fetch until the provider returns no new offset
            while (moreItems) {
                final Bundle bundle = new Bundle();

                bundle.putInt("com.garrobex.menu.service.offset", offset);
                Bundle resultBundle = callProfile(context, partitionValue.id, uri,
                        "getResultMenuItemDetails", bundle, true);
                MenuItemDetails mid;

                if (resultBundle != null) {
                    resultBundle.setClassLoader(context.getClassLoader());
                    mid = resultBundle.getParcelable("com.garrobex.menu.service.items");
                    if (mid != null) {
                        mid.setExtrasClassLoader(context.getClassLoader());
                        result.add(mid);
                    }

                    if (resultBundle.containsKey("com.garrobex.menu.service.newoffset")) {
                        offset = resultBundle.getInt("com.garrobex.menu.service.newoffset");
                    } else {
                        moreItems = false;
                    }
                } else {
                    moreItems = false;
                }
            }
        } catch (Exception e) {
            logUnavailable(context, uri);
        }

        return result;
    }

    /**
     * Calls the provider through the given client. On a {@link DeadObjectException} the client is
     * released and the call is retried once with a newly acquired client.
     */
    private static Bundle callNoProfile(ContentProviderClient client, Context context, Uri uri,
            String method, Bundle extras, boolean retry) throws RemoteException {
        try {
            return client.call(method, null, extras);
        } catch (RemoteException e) {
            if (!(e instanceof DeadObjectException)) {
                throw e;
            }
            // retry is false on the second attempt, so a DeadObjectException is retried at most
            // once. Any other RemoteException is rethrown right away.
            if (!retry) {
                Logger.error(TAG, e, "FATAL DeadObjectException in callNoProfile encountered calling %s.%s", uri, method);
                throw e;
            }
            // The client is released before retrying with a freshly acquired one. The caller's
            // finally will release the original again, which releaseClient tolerates.
            releaseClient(client);
            Logger.debug(TAG, e, "DeadObjectException in callNoProfile RETRYING %s.%s", uri, method);
            ContentProviderClient retryClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            try {
                return callNoProfile(retryClient, context, uri, method, extras, false);
            } finally {
                if (retryClient != null) {
                    releaseClient(retryClient);
                }
            }
        }
    }

    /**
     * Calls the provider in the given profile. On a {@link DeadObjectException} the call is
     * retried once.
     */
    private static Bundle callProfile(Context context, long profileId, Uri uri, String method,
            Bundle extras, boolean retry) throws RemoteException {
        try {
            return ProfileManager.call(context, profileId, uri, method, null, extras);
        } catch (RemoteException e) {
            if (!(e instanceof DeadObjectException)) {
                throw e;
            }
            if (!retry) {
                Logger.error(TAG, e, "FATAL DeadObjectException in callProfile encountered calling %s.%s", uri, method);
                throw e;
            }
            Logger.debug(TAG, e, "DeadObjectException in callProfile RETRYING %s.%s", uri, method);
            // No client is held here, so the retry simply repeats the profile call once with retry
            // false.
            return callProfile(context, profileId, uri, method, extras, false);
        }
    }

    /**
     * Get Items for the Menu. This will fetch a {@link MenuItemDetails} list for each of the
     * {@link RequestedItem}s provided (subject to mime-type compatibility), and merge those items,
     * with optional filtering. The items can be further modified, used to fill Context menus, or
     * passed off as-is for the Menu populate.
     * <p>
     * Calling this method moves the requested items to the fetched items, which are sent along
     * as the previous items on the next call.
     * 
     * @param context - Context used to reach the menu providers
     * @param type - Defines a filter for the MenuItems returned (can be 1 or many)
     * @return A list of possible menu items that would be applicable to the selected items.
     * @see RequestedItem
     * @see MenuItemComparator
     */
    public List<MenuItemDetails> getMenuItems(Context context, int type) {
        if (context == null) {
            return new ArrayList<MenuItemDetails>(0);
        }
        
        // Nothing was ever requested
        if (fetchedItems.isEmpty() && requestedItems.isEmpty()) {
            return new ArrayList<MenuItemDetails>(0);
        }

        // Enforce that all the calls are the same mime-type and only make one call if they are
        if (!isSingleMimeType()) {
            return getMenuItemsFromCache(context, type);
        }
        
        // Query the newly requested items, or re-query the fetched ones if there are none
        if (!requestedItems.isEmpty()) {
            // fetchedItems.size() is read before the new items are appended. The provider
            // therefore gets the count of previously queried items together with the previous
            // menuItems as existing details.
            menuItems = queryItems(context, requestedItems, fetchedItems.size(),
                    menuItems, type);
            
            // Append the requested items to the fetchedItems and clear the requestedItems
            fetchedItems.addAll(requestedItems);
            requestedItems.clear();
        } else {
            // With nothing new requested, all fetched items are queried again, with -1 as the
            // previous count.
            menuItems = queryItems(context, fetchedItems, -1, menuItems, type);
        }

        // Duplicate actions can come from several providers or profiles and are merged before
        // sorting.
        mergeDuplicateActions(context, menuItems);

        return MenuItemComparator.sort(menuItems, itemFilter);
    }

    /**
     * Merges items that share the same menu action, skipping items marked as do-not-merge, and
     * removes the duplicates that were merged away.
     * 
     * @param context
     * @param currMenuItemDetails
     */
    static void mergeDuplicateActions(Context context, List<MenuItemDetails> currMenuItemDetails) {
        // Merged-away slots are set to null rather than removed, so the indices stay valid during
        // the nested loops. The second pass deletes them.
        for (int i = 0; i < currMenuItemDetails.size(); i++) {
            MenuItemDetails item1 = currMenuItemDetails.get(i);
            if (item1 == null || item1.isDoNotMerge()) {
                continue;
            }
            for (int j = i + 1; j < currMenuItemDetails.size(); j++) {
                MenuItemDetails item2 = currMenuItemDetails.get(j);
                if (item2 == null || item2.isDoNotMerge()) {
                    continue;
                }

                // Two items with the same action are unexpected; log it and merge them.
                if (item1.getMenuAction() == item2.getMenuAction()) {
                    Logger.warn(TAG, "getMenuItems found a two MenuItemDetails with the same action, %s, "
                            + "working around by merging, but this error should be investigated and resolved.", 
                            item1.getMenuAction());
                    item1 = MenuItemDetails.mergeItems(context, item1, item2);
                    currMenuItemDetails.set(i, item1);
                    currMenuItemDetails.set(j, null);
                }
            }
        }

        // Remove the entries emptied by merging
        ListIterator<MenuItemDetails> iter = currMenuItemDetails.listIterator();
        while (iter.hasNext()) {
            if (iter.next() == null) {
                iter.remove();
            }
        }
    }
    
    static ArrayList<MenuItemDetails> queryItems(Context context, ArrayList<RequestedItem> allSelected,
            int offset, ArrayList<MenuItemDetails> more, int type) {
        ArrayList<RequestedItem> oldSelected;
        ArrayList<RequestedItem> theSelected;
        ArrayList<MenuItemDetails> retval;

        retval = null;
        // The clone lets grouping remove items without touching the caller's list. If allSelected
        // is empty the result is null, but the callers here always pass at least one item.
        oldSelected = (ArrayList<RequestedItem>) allSelected.clone();

        // Keep looping until no more items to process
        while (oldSelected.size() > 0) {

            // Items are grouped by profile, and all items with a null profile form one group. Each
            // group gets one provider query.
            final ProfileValue partitionValue = oldSelected.get(0).getProfile();
            
            // Build a list of requested items for this profile, removing them from the list
            // we are checking (by comparing ProfileValues).
            // Profile may be null, if no profile partitioning is being used.
            theSelected = new ArrayList<RequestedItem>();
            Iterator<RequestedItem> iterator = oldSelected.iterator ();
            while (iterator.hasNext()) {
                RequestedItem item = iterator.next();
                if((item.getProfile() == null && partitionValue == null)
                        || (item.getProfile() != null && item.getProfile().equals(partitionValue))) {
                    
                    theSelected.add(item);
                    iterator.remove();
                }
            }
            
            if (retval == null) {
                retval = (ArrayList<MenuItemDetails>) queryItemsForProfile(
                        context, theSelected, offset, more, type, partitionValue);
            } else {
                // Later groups receive the merged result so far as their existing items, and their
                // answer is merged into it. Only actions offered for every profile remain.
                retval = mergeItemLists(
                        context, retval, (ArrayList<MenuItemDetails>) queryItemsForProfile(
                                context, theSelected, offset, retval, type, partitionValue));
            }
        }
        return retval;
    }

    static List<MenuItemDetails> queryCursorMenuItems(Context context,
            String mimeType, ArrayList<RequestedItem> theSelected, int offset,
            ArrayList<MenuItemDetails> more, int type) {
        Cursor supported;
        MatrixCursor matrixCursor;
        MultiUriWrapper query;

        // The cache is keyed by MIME type alone and holds a MatrixCursor copy, so no live provider
        // cursor is kept. The original cursor goes to MultiUriWrapper, which closes it.
        supported = cursorCache.get(mimeType);
        if (supported == null) {
            try {
                supported = context.getContentResolver().query(MenuContract.CONTENT_URI, null, null,
                        new String[] { mimeType }, null);
                if (supported != null) {
                    matrixCursor = copyCursor(supported);
                    cursorCache.put(mimeType, matrixCursor);
                } else {
                    // A null cursor or a failed query yields the single placeholder item, not an
                    // empty list.
                    return fallbackMenuItems(context);
                }
            } catch (Exception e) {
                return fallbackMenuItems(context);
            }
        }

        query = new MultiUriWrapper(supported).load();

        return fetchMenuItems(context, query.getOwnerUri(), theSelected, offset, more,
                query.getGuestUris(), type, null);
    }

    static List<MenuItemDetails> queryProfileCursorMenuItems(Context context, String mimeType, 
            ArrayList<RequestedItem> theSelected, int offset,
            ArrayList<MenuItemDetails> more, int type, ProfileValue partitionValue, boolean isCurrentProfile) {
        MultiUriWrapper query;
        Cursor supported;

        supported = cursorCache.get(mimeType);
        // Another profile's registrations are always queried fresh and never cached. Because the
        // cache key is only the MIME type, caching them would serve another profile's providers to
        // the current one.
        if (supported == null || !isCurrentProfile) {
            try {
                MatrixCursor matrixCursor;

                supported = ProfileManager.query(context, partitionValue, MenuContract.CONTENT_URI, null,
                        null, new String[] { mimeType }, null);
                if (supported != null) {
                    // Only cache cursor if it is connected to the current profile
                    if (isCurrentProfile) {
                        // Cache cursor contents to avoid connection errors later
                        matrixCursor = copyCursor(supported);
                        cursorCache.put(mimeType, matrixCursor);
                    }
                } else {
                    return fallbackMenuItems(context);
                }
            } catch (Exception e) {
                return fallbackMenuItems(context);
            }
        }

        query = new MultiUriWrapper(supported).load();

        return fetchMenuItems(context, query.getOwnerUri(), theSelected, offset, more,
                query.getGuestUris(), type, partitionValue);
    }
    
    private static synchronized void registerObserver (Context context, boolean isCurrentProfile) {
        // Only one observer is registered per process, and only through the current profile's
        // resolver. With a null handler, onChange runs on the binder thread.
        if (observer == null && isCurrentProfile) {
            observer = new MenuCacheObserver (null);
            context.getContentResolver().registerContentObserver(MenuContract.CONTENT_URI, true, observer);
        }
    }
    
    /**
     * Creates a copy of the provided Cursor with new object references.  Integer and string
     * columns are copied into the new Cursor object.
     *  
     * @param copy Cursor to copy; left positioned before the first row
     * @return The copy
     */
    static MatrixCursor copyCursor (Cursor copy) {
        final String [] columns;
        MatrixCursor matrixCursor;
        
        columns = copy.getColumnNames();
        matrixCursor = new MatrixCursor(columns);
        
        copy.moveToFirst();
        while (!copy.isAfterLast()) {
            final MatrixCursor.RowBuilder newRow = matrixCursor.newRow();
            
            for (String column : columns) {
                int columnIndex = copy.getColumnIndex(column);
                // String, integer, float and null column types are copied. Integers are read with getInt.
                switch(copy.getType(columnIndex)) {
                case Cursor.FIELD_TYPE_STRING:
                    newRow.add(copy.getString(columnIndex));
                    break;
                    
                case Cursor.FIELD_TYPE_INTEGER:
                    newRow.add(Integer.valueOf(copy.getInt(columnIndex)));
                    break;

                case Cursor.FIELD_TYPE_FLOAT:
                    newRow.add(Double.valueOf(copy.getDouble(columnIndex)));
                    break;

                case Cursor.FIELD_TYPE_NULL:
                    newRow.add(null);
                    break;
                }
            }
            
            copy.moveToNext();
        }
        
        // The source cursor is left before its first row, so the next reader starts with
        // moveToNext.
        copy.moveToPosition(-1);
        
        return matrixCursor;
    }

    static List<MenuItemDetails> queryItemsForProfile(Context context,
            ArrayList<RequestedItem> theSelected, int offset, ArrayList<MenuItemDetails> more, int type, 
            ProfileValue partitionValue) {
        
        final String mimeType;
        
        // The MIME type comes from the first item. The callers pass items that share one MIME type
        // or a single item.
        mimeType = theSelected.get(0).getMimeType();
        
        if (partitionValue == null) {
            // no profile support
            Logger.debug(TAG, "No profile. Mime type: %s", mimeType);
            
            registerObserver(context, true);
            return queryCursorMenuItems(context, mimeType, theSelected, offset, more, type); 
        }

        // Need to determine if the operation will be done on the current profile
        boolean isCurrentProfile = ProfileManager.isCurrentProfile(context, partitionValue);
        
        Logger.debug(TAG, "profile: %s  Mime type: %s isCurrentProfile: %b", partitionValue, mimeType,
                isCurrentProfile);
        
        registerObserver(context, isCurrentProfile);
        return queryProfileCursorMenuItems(context, mimeType, theSelected, offset, more, type, 
                partitionValue, isCurrentProfile); 
    }

    /**
     * If the provider, for whatever reason, is unavailable, return a single item telling that the
     * Menu Service is uninstalled or disabled.
     * 
     * @param context Context whose package name the item carries
     * @return A list holding that single item
     */
    static List<MenuItemDetails> fallbackMenuItems(Context context) {
        // A placeholder item carrying this package's name, so a missing Menu Service still shows
        // one entry.
        Intent carrier = new Intent();
        MenuItemDetails first = 
                new MenuItemDetails(carrier, 1, 
                context.getPackageName(), "Menu Service is uninstalled or disabled", 0);
        List<MenuItemDetails> retval = new ArrayList<MenuItemDetails>(1);
        retval.add(first);
        return retval;
    }
    
    /**
     * Indicate to the logs the Provider is missing.
     * @param context - unused
     * @param uri
     */
    static void logUnavailable (Context context, final Uri uri) {
        Logger.info(TAG, "Menu Provider %s not available.", uri);
    }

    /**
     * Populate the menu bar with the provided List of items.
     * 
     * @param context The {@link Context} used to add the items.
     * @param bar The {@link Menu} to populate.
     * @param items The items to populate the {@link android.view.Menu}.
     */
    public static void populateMenu(Context context, Menu bar, List<MenuItemDetails> items) {
        populateMenuFiltered(context, bar, items, 7);
    }

    public static void populateMenuFiltered(Context context, Menu bar, List<MenuItemDetails> items, int type) {
        if (context == null || bar == null || items == null) {
            return;
        }

        for (MenuItemDetails item : items) {
            // Filter out unwanted items.
            if (item == null || (item.getType() & type) == 0) {
                continue;
            }

            item.addToMenu(bar, context);
        }
    }

    /**
     * It is possible to make many calls across the MenuService API using any mime-type combination.
     * The MenuService, though, work better with groupings of the same mime-type.
     * 
     * @return true if all fetched and requested items share one mime-type
     */
    private boolean isSingleMimeType() {
        final String mimeType;
        
        // Empty lists count as a single MIME type.
        if (fetchedItems.size() == 0 && requestedItems.size() == 0) {
            return true;
        }
        
        // only look at the second list if the first is empty
        if (fetchedItems.size() > 0) {
            mimeType = fetchedItems.get(0).getMimeType();
        } else {
            mimeType = requestedItems.get(0).getMimeType();
        }
        
        for (final RequestedItem item : fetchedItems) {
            if (!item.getMimeType().equals(mimeType)) {
                return false;
            }
        }
        
        for (final RequestedItem item : requestedItems) {
            if (!item.getMimeType().equals(mimeType)) {
                return false;
            }
        }
        
        return true;
    }
    
    private List<MenuItemDetails> getMenuItemsFromCache(Context context, int type) {
        ArrayList<RequestedItem> currAsList;
        // With nothing new requested, copies of the stored items are returned without querying, so
        // callers cannot change the stored list.
        if (requestedItems.isEmpty()) {
            final ArrayList<MenuItemDetails> returnList = new ArrayList<MenuItemDetails>(menuItems.size());
            for (MenuItemDetails curr : menuItems) {
                returnList.add(new MenuItemDetails(curr));
            }
            return returnList;
        }

        for (final RequestedItem item : requestedItems) {
            // Each requested item is queried on its own and its items added to the stored menu items
            currAsList = new ArrayList<RequestedItem>(Collections.singleton(item));
            // Offset 0 with null as the existing items is allowed because buildCallBundle never
            // dereferences more when the offset is below 50.
            addItems(context, queryItems(context, currAsList, 0, null, type));
            // Each item is moved to fetchedItems after its query, so only the first item of an
            // empty session is appended. The ones after it are merged.
            fetchedItems.add(item);
        }
        
        requestedItems.clear();
        
        // At this point, just send the items.
        
        // copy the lists
        final ArrayList<MenuItemDetails> returnList = new ArrayList<MenuItemDetails>(menuItems.size());
        for (final MenuItemDetails curr : menuItems) {
            if (curr != null) {
                curr.setInterceptor(itemFilter);
                returnList.add(new MenuItemDetails(curr));
            }
        }
        
        return returnList;
    }

    private void addItems(Context context, ArrayList<MenuItemDetails> queryItems) {
        // With nothing fetched yet, there is nothing to intersect with, so the items are taken as
        // they are.
        if (fetchedItems.isEmpty()) {
            menuItems.addAll(queryItems);
        } else {
            mergeItems(context, queryItems);
        }
    }

    void mergeItems(Context context, ArrayList<MenuItemDetails> queryItems) {
        menuItems = mergeItemLists(context, menuItems, queryItems);
    }

    private static boolean matchesAction(MenuItemDetails item, int actionA, int actionB) {
        return item.getMenuAction() == actionA || item.getMenuAction() == actionB;
    }

    private static void orderActions(ArrayList<MenuItemDetails> items, int actionA, int actionB) {
        int posA = -1;
        int posB = -1;
        for (int i = 0; i < items.size(); i++) {
            int action = items.get(i).getMenuAction();
            if (action == actionA) {
                posA = i;
            } else if (action == actionB) {
                posB = i;
            }
        }
        // Swaps only when both actions are present and the first action sits after the second. The
        // last position of each is used. Example: 3 at index 0 and 2 at index 4 become 2 at 0 and
        // 3 at 4.
        if (posA > posB && posB >= 0) {
            Collections.swap(items, posA, posB);
        }
    }

    /**
     * Holds the lists and per-pair state for one mergeItemLists call. The done flags span every
     * item of that call, so each pair's counterparts are collected only once.
     */
    private static class ItemMerger {
        enum MergeAction {
            READ_UNREAD,
            FLAG_CLEAR_FLAG,
            ADD_STAR_REMOVE_UNSTAR,
            IMPORTANT_NOT_IMPORTANT
        }

        Context mContext;
        ArrayList<MenuItemDetails> sourceItems;
        ArrayList<MenuItemDetails> otherItems;
        ArrayList<MenuItemDetails> resultItems;
        MenuItemDetails currentItem;

        MergeAction action;
        int matchTypeA;
        int matchTypeB;

        boolean readUnreadDone = false;
        boolean flagDone = false;
        boolean starDone = false;
        boolean importantDone = false;

        ItemMerger(Context context, ArrayList<MenuItemDetails> source,
                ArrayList<MenuItemDetails> other, ArrayList<MenuItemDetails> result) {
            mContext = context;
            sourceItems = source;
            otherItems = other;
            resultItems = result;
        }

        void setCurrentItem(MenuItemDetails item) {
            currentItem = item;
        }

        /**
         * Returns false while no action has been set, since the switch then matches no case.
         */
        boolean isActionDone() {
            switch (action) {
                case READ_UNREAD:
                    return readUnreadDone;
                case FLAG_CLEAR_FLAG:
                    return flagDone;
                case ADD_STAR_REMOVE_UNSTAR:
                    return starDone;
                case IMPORTANT_NOT_IMPORTANT:
                    return importantDone;
            }
            return false;
        }

        void setAction(MergeAction newAction) {
            action = newAction;
            switch (action) {
                case READ_UNREAD:
                    matchTypeA = 2;
                    matchTypeB = 3;
                    break;
                case FLAG_CLEAR_FLAG:
                    matchTypeA = 6;
                    matchTypeB = 7;
                    break;
                case ADD_STAR_REMOVE_UNSTAR:
                    matchTypeA = 16;
                    matchTypeB = 17;
                    break;
                case IMPORTANT_NOT_IMPORTANT:
                    matchTypeA = 35;
                    matchTypeB = 36;
                    break;
            }
        }

        void markActionDone() {
            switch (action) {
                case READ_UNREAD:
                    readUnreadDone = true;
                    break;
                case FLAG_CLEAR_FLAG:
                    flagDone = true;
                    break;
                case ADD_STAR_REMOVE_UNSTAR:
                    starDone = true;
                    break;
                case IMPORTANT_NOT_IMPORTANT:
                    importantDone = true;
                    break;
            }
        }

        ArrayList<MenuItemDetails> finish() {
            // Re-order unread/read, clear flag/flag, star/not star, and important/not important pairs
            orderActions(resultItems, 2, 3);
            orderActions(resultItems, 6, 7);
            orderActions(resultItems, 16, 17);
            orderActions(resultItems, 35, 36);

            return resultItems;
        }
    }

    /**
     * Do a merge dance with a matching pair of actions. The pairs are:
     * <ul>
     * <li>read and unread</li>
     * <li>flag and clear flag</li>
     * <li>star and unstar</li>
     * <li>important and not important</li>
     * </ul>
     * 
     * 
     * @param merger Holds the state of the current merge operation
     * @param act - Type of action we are fetching items for
     */
    static void applyMergeAction(ItemMerger merger,
                                 ItemMerger.MergeAction act) {
        boolean currFound;
        boolean nextFound;
        MenuItemDetails nextItem;

        // The pair's match types must be set before the loop, because matchesAction and the done
        // flags below read them.
        merger.setAction(act);
        currFound = false;
        nextFound = false;
        for (int j = 0; j < merger.otherItems.size(); j++) {
            nextItem = merger.otherItems.get(j);
            // Match on matching ACTION, not ACTION_TYPES!
            if (merger.currentItem.getMenuAction() == nextItem.getMenuAction()) {
                merger.resultItems.add(MenuItemDetails.mergeItems(merger.mContext,
                        merger.currentItem, nextItem));
                currFound = true;
            }
            if (matchesAction(nextItem, merger.matchTypeA, merger.matchTypeB)) {
                nextFound = true;
            }
        }
        // The current item is kept unmerged only when otherItems has no item with its action but
        // does have the other half of its pair. Example: current has read (2), other has only
        // unread (3), so read is kept here and unread is added by collectMatchingItems. If other
        // has neither 2 nor 3, the pair is dropped.
        if (!currFound && nextFound) {
            merger.resultItems.add(merger.currentItem);
        }

        // The done flag limits collectMatchingItems to once per pair. Without it, a source holding
        // both halves of a pair would add the counterparts from otherItems twice.
        if (!merger.isActionDone()) {
            collectMatchingItems(merger.sourceItems, merger.otherItems, merger.resultItems,
                    merger.matchTypeA, merger.matchTypeB);
        }

        merger.markActionDone();
    }

    private static void collectMatchingItems(
            ArrayList<MenuItemDetails> source,
            ArrayList<MenuItemDetails> other,
            ArrayList<MenuItemDetails> result,
            int matchTypeA, int matchTypeB) {
        // An item of other is added when it belongs to the pair, no source item has its exact
        // action, and the source holds the other half. Example: source {2}, other {3} adds 3.
        // Source {2, 3}, other {3} adds nothing, because 3 was already merged.
        for (MenuItemDetails item : other) {
            boolean inOther = false;
            boolean inSource = false;

            if (matchesAction(item, matchTypeA, matchTypeB)) {
                for (MenuItemDetails selected : source) {
                    if (selected.getMenuAction() == item.getMenuAction()) {
                        inOther = true;
                        break;
                    } else if (matchesAction(selected, matchTypeA, matchTypeB)) {
                        inSource = true;
                    }
                }
            }

            if (!inOther && inSource) {
                result.add(item);
            }
        }
    }

    /**
     * Items with these action values are left out when lists are merged. The pair actions are
     * handled before this check and are not in the list.
     */
    private static boolean isMergeable(MenuItemDetails item) {
        switch (item.getMenuAction()) {
            // Items with these actions are left out when lists are merged
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 22:
            case 25:
            case 31:
            case 32:
            case 33:
            case 34:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 44:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 66:
            case 67:
            case 73:
                return false;
        }
        return true;
    }

    private static boolean isPinned(MenuItemDetails item) {
        return item.isDoNotMerge();
    }

    private static void collectPair(Context context,
                                     MenuItemDetails item,
                                     ArrayList<MenuItemDetails> current,
                                     ArrayList<MenuItemDetails> others,
                                     ArrayList<MenuItemDetails> result) {
        boolean containsCurrent = false;
        boolean containsOther = false;
        for (MenuItemDetails i : current) {
            if (i.getMenuAction() == item.getMenuAction()) {
                containsCurrent = true;
                break;
            }
        }
        for (MenuItemDetails i : others) {
            if (i.getMenuAction() == item.getMenuAction()) {
                containsOther = true;
                break;
            }
        }
        // An action is kept only if both lists contain it. Then every do-not-merge item with that
        // action, from either list, is copied to the result.
        if (!containsCurrent || !containsOther) {
            return;
        }

        for (MenuItemDetails i : current) {
            if (i.getMenuAction() == item.getMenuAction() && i.isDoNotMerge()) {
                result.add(i);
            }
        }
        for (MenuItemDetails i : others) {
            if (i.getMenuAction() == item.getMenuAction() && i.isDoNotMerge()) {
                result.add(i);
            }
        }
    }

    /**
     * Merge an {@link ArrayList}s of {@link MenuItemDetails}s. This will do the joins and make the
     * mergable pairs match up.
     * <p>
     * Note that this does not remove the duplicates already sent by previous calls to
     * queryMenuItems(...), repeated melding of lists will not change the list for the most part.
     * 
     * @param context The {@link Context} to use for the congeal.
     * @param current Current items, will be carbon copied or merged per category
     * @param others Items from next appliance.
     * @return Returns an {@link ArrayList} with assigned categories or melded with the other
     *         'category-less' duplicate list.
     */
    static ArrayList<MenuItemDetails> mergeItemLists(Context context,
                                                     ArrayList<MenuItemDetails> current,
                                                     ArrayList<MenuItemDetails> others) {
        ArrayList<MenuItemDetails> result = new ArrayList<MenuItemDetails>();
        HashSet<Integer> processedPinned = new HashSet<Integer>();
        ItemMerger merger = new ItemMerger(context, current, others, result);
        
        // Only items of current that find a partner in others reach the result, so an action
        // survives only if both lists offer it. Items that appear in others alone enter only
        // through the pair handling.
        for (MenuItemDetails item : current) {
            merger.setCurrentItem(item);

            // Do-not-merge items are copied as they are, never merged. processedPinned makes sure
            // each action is handled once, however many pinned items of current share it.
            if (isPinned(item)) {
                if (processedPinned.contains(item.getMenuAction())) {
                    continue;
                }
                collectPair(context, item, current, others, result);
                processedPinned.add(item.getMenuAction());
            } else if (matchesAction(item, 2, 3)) {
                applyMergeAction(merger, ItemMerger.MergeAction.READ_UNREAD);
            } else if (matchesAction(item, 6, 7)) {
                applyMergeAction(merger, ItemMerger.MergeAction.FLAG_CLEAR_FLAG);
            } else if (matchesAction(item, 16, 17)) {
                applyMergeAction(merger, ItemMerger.MergeAction.ADD_STAR_REMOVE_UNSTAR);
            } else if (matchesAction(item, 35, 36)) {
                applyMergeAction(merger, ItemMerger.MergeAction.IMPORTANT_NOT_IMPORTANT);
            } else if (isMergeable(item)) {
                for (MenuItemDetails otherItem : others) {
                    // Match on matching ACTION, not ACTION_TYPES!
                    if (item.getMenuAction() == otherItem.getMenuAction()) {
                        result.add(MenuItemDetails.mergeItems(context, item, otherItem));
                    }
                }
            }
        }

        // finish() puts each action pair into a fixed order before the list is returned.
        return merger.finish();
    }

    public void applyFilter(MenuItemDetails.Interceptor interceptor) {
        // Only one interceptor is kept, and a new call replaces the previous one.
        itemFilter.clearInterceptors();
        itemFilter.addInterceptor(interceptor);
    }
    
    
    /**
     * Its job is to indicate updates to the cursorCache, so constant re-registrations and 
     * registrations are not required.
     *
     */
    private static class MenuCacheObserver extends ContentObserver {

        MenuCacheObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange (boolean selfChange) {
            this.onChange(selfChange, null);
            Logger.debug(TAG, "onChange(boolean) is called");
        }
        
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (cursorCache != null) {
                // Dropping every cached cursor makes the next query for each MIME type read the
                // registrations again.
                cursorCache.clear();
            }
            
            Logger.debug(TAG, "onChange(boolean, Uri) is called");
        }

    }
}
