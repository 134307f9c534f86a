package com.garrobex.common.ui.loader;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.garrobex.common.log.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Wrapper for LoaderManager. This class allows simpler initialization/destruction of LoaderManagers. Instead of
 * explicitly destroying every active Loader managed by a given LoaderManager using LoaderManager.destroyLoader(int),
 * you can initialize Loaders using this class. Then when it is time to destroy a Fragment or Activity the loaders can be destroyed
 * in a single call. This eliminates needing to maintain a list of active loader ids so they can be later destroyed.
 *
 */
public final class LoaderManagerWrapper {

    /**
     * These static maps hold strong references to activities and fragments until release is called
     * for the activity.
     */
    private static final Map<Activity, Set<Integer>> activityLoaderIds = new HashMap<>();
    private static final Map<Fragment, Set<Integer>> fragmentLoaderIds = new HashMap<>();
    private static final Map<Activity, Set<Fragment>> activityFragments = new HashMap<>();

    public static <D> Loader<D> initLoader(Activity activity, int loaderId, Bundle bundle,
            LoaderManager.LoaderCallbacks<D> loaderCallbacks) {
        // The id is recorded before delegating so that destroyAllLoaders can find it later.
        registerLoaderId(activity, loaderId);
        return activity.getLoaderManager().initLoader(loaderId, bundle, loaderCallbacks);
    }

    public static <D> Loader<D> initLoader(Fragment fragment, int loaderId, Bundle bundle,
            LoaderManager.LoaderCallbacks<D> loaderCallbacks) {
        // Registering also links the fragment to its activity, so destroyAllLoaders(activity)
        // reaches the fragment's loaders.
        registerFragmentLoader(fragment, loaderId);
        return fragment.getLoaderManager().initLoader(loaderId, bundle, loaderCallbacks);
    }

    public static <D> Loader<D> restartLoader(Fragment fragment, int loaderId, Bundle bundle,
            LoaderManager.LoaderCallbacks<D> loaderCallbacks) {
        registerFragmentLoader(fragment, loaderId);
        return fragment.getLoaderManager().restartLoader(loaderId, bundle, loaderCallbacks);
    }

    /**
     * Removes the id from the record as well. The activity entry is dropped when its last id is
     * gone.
     */
    public static void destroyLoader(Activity activity, int loaderId) {
        unregisterLoaderId(activity, loaderId);
        activity.getLoaderManager().destroyLoader(loaderId);
    }

    /**
     * Destroys all known loaders for this activity and associated fragments.
     * @param activity The activity.
     * @return True if any loaders have been destroyed.
     */
    public static boolean destroyAllLoaders(Activity activity) {
        boolean hasDestroyed = false;
        Set<Integer> loaderIds = activityLoaderIds.get(activity);
        if (loaderIds != null && loaderIds.size() > 0) {
            LoaderManager manager = activity.getLoaderManager();
            for (Integer loaderId : loaderIds) {
                manager.destroyLoader(loaderId);
            }
            Logger.debug("LoaderManagerWrapper", String.format(Locale.US, "Destroyed %d loaders in %s", loaderIds.size(), activity.toString()));
            hasDestroyed = true;
        }
        // Destroy all known fragment loaders.
        Set<Fragment> fragmentSet = activityFragments.get(activity);
        if (fragmentSet != null) {
            for (Fragment fragment : fragmentSet) {
                // |= rather than || so that every fragment's loaders are destroyed, not only those
                // up to the first true.
                hasDestroyed |= destroyFragmentLoaders(fragment);
            }
        }
        return hasDestroyed;
    }

    private static boolean destroyFragmentLoaders(Fragment fragment) {
        boolean hasDestroyed = false;
        Set<Integer> loaderIds = fragmentLoaderIds.get(fragment);
        if (loaderIds != null && loaderIds.size() > 0) {
            LoaderManager manager = fragment.getLoaderManager();
            for (Integer loaderId : loaderIds) {
                manager.destroyLoader(loaderId);
            }
            Logger.debug("LoaderManagerWrapper", String.format(Locale.US, "Destroyed %d loaders in %s", loaderIds.size(), fragment.toString()));
            hasDestroyed = true;
        }
        return hasDestroyed;
    }

    /**
     * Releases the loader ids held for a given activity and its fragments.
     * @param activity The activity to release resources for.
     */
    public static void release(Activity activity) {
        activityLoaderIds.remove(activity);
        Set<Fragment> fragmentSet = activityFragments.get(activity);
        if (fragmentSet != null) {
            for (Fragment fragment : fragmentSet) {
                fragmentLoaderIds.remove(fragment);
            }
        }
        activityFragments.remove(activity);
    }

    private static void registerLoaderId(Activity activity, int loaderId) {
        Set<Integer> loaderIds = activityLoaderIds.get(activity);
        if (loaderIds == null) {
            loaderIds = new HashSet<>();
            activityLoaderIds.put(activity, loaderIds);
        }
        // A Set keeps each id once, so initializing the same id again records nothing new.
        loaderIds.add(loaderId);
    }

    private static void registerFragmentLoader(Fragment fragment, int loaderId) {
        // Store the loader id for this fragment
        Set<Integer> loaderIds = fragmentLoaderIds.get(fragment);
        if (loaderIds == null) {
            loaderIds = new HashSet<>();
            fragmentLoaderIds.put(fragment, loaderIds);
        }
        loaderIds.add(loaderId);
        // Save reference to fragment to potentially destroy its loaders
        Activity activity = fragment.getActivity();
        Set<Fragment> fragmentSet = activityFragments.get(activity);
        if (fragmentSet == null) {
            fragmentSet = new HashSet<>();
            activityFragments.put(activity, fragmentSet);
        }
        fragmentSet.add(fragment);
    }

    private static void unregisterLoaderId(Activity activity, int loaderId) {
        Set<Integer> loaderIds = activityLoaderIds.get(activity);
        if (loaderIds != null) {
            loaderIds.remove(loaderId);
            if (loaderIds.isEmpty()) {
                activityLoaderIds.remove(activity);
            }
        }
    }
}
