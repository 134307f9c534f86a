package com.garrobex.theme;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * The core component for theming. Includes management of the shared preference.
 */
public final class ThemeManager {
    /**
     * Keyed by flavour key; registering the same key again replaces the earlier flavour.
     */
    private class FlavourMap extends HashMap<String, ThemeFlavour> {
    }

    /**
     * Listener interface for flavour changes.
     */
    public interface FlavourListener {
        /**
         * Called when the current flavour changes.
         *
         * @param flavour key of the new flavour
         */
        void onFlavourChanged(String flavour);
    }

    /**
     * A single object receives lifecycle, preference and flavour events, so every change goes
     * through the same state maps.
     */
    private final class ActivityCallbacks implements Application.ActivityLifecycleCallbacks,
            SharedPreferences.OnSharedPreferenceChangeListener,
            FlavourListener {
        @Override
        public void onActivityStarted(Activity activity) {
            // A started activity with a recreate pending is recreated instead of being marked
            // started, so it picks up a flavour chosen while it was stopped. This happens only if
            // the current flavour is registered for it or for the application.
            if (isRecreatePending(activity) && hasFlavour(activity, currentFlavour)) {
                activity.recreate();
            } else {
                setStarted(activity, true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            setResumed(activity, true);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // Nothing.
        }

        @Override
        public void onActivityPaused(Activity activity) {
            setResumed(activity, false);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            setStarted(activity, false);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Runs inside the activity's onCreate, so a theme set here applies to content inflated
            // afterwards. A previously tracked activity whose theme-applied flag is set is left
            // alone.
            if (!activityStates.containsKey(activity) || !isThemeApplied(activity)) {
                activityStates.put(activity, 0);
                // The guard keeps findFlavour from throwing Resources.NotFoundException;
                // unregistered activities keep their manifest theme.
                if (hasFlavour(activity, currentFlavour)) {
                    applyTheme(activity);
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Drops entries at once instead of waiting for the weak maps to clear them after
            // collection.
            activityStates.remove(activity);
            contextFlavours.remove(activity);
        }

        @Override
        public void onFlavourChanged(String key) {
            currentFlavour = key;

            // Every tracked activity is marked for recreation on its next start;
            // resumed ones are recreated right away.
            for (Activity activity : activityStates.keySet()) {
                if (isThemeApplied(activity)) {
                    continue;
                }

                setRecreatePending(activity, true);
                if (isResumed(activity) && hasFlavour(activity, currentFlavour)) {
                    activity.recreate();
                }
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only writes to the configured key count; other preference changes are ignored.
            if (preferenceKey.equals(key)) {
                // If the key was removed, the current flavour comes back, and the equality check
                // treats that as no change.
                String newFlavour = sharedPreferences.getString(key, currentFlavour);
                if (currentFlavour != null && !currentFlavour.equals(newFlavour)) {
                    // The manager updates its own state and activities before outside listeners
                    // are told.
                    onFlavourChanged(newFlavour);
                    notifyListeners(newFlavour);
                }
            }
        }
    };

    /**
     * Builder for {@link ThemeManager} component which helps with the set up of the object.
     */
    public static class ThemeManagerBuilder {
        private final Application application;
        private String preferenceKey;
        private SharedPreferences preferences;

        /**
         * Optionally sets the preferences and the key of the theme flavour.
         *
         * @param prefs      preferences to be used
         * @param prefKey    to retrieve theme flavour
         * @return same instance of builder for easy chaining
         */
        public ThemeManagerBuilder withPreferences(SharedPreferences prefs, String prefKey) {
            checkArgument(!TextUtils.isEmpty(prefKey));

            this.preferences = prefs;
            this.preferenceKey = prefKey;
            return this;
        }

        /**
         * Creates a new theme manager instance and makes it the global one.
         *
         * @return the created theme manager.
         */
        public ThemeManager create() {
            // Defaults are a private preferences file and the key "theme.flavour".
            SharedPreferences prefs = (preferences != null) ? preferences :
                    application.getSharedPreferences("com.garrobex.theming.shared_preferences",
                            Context.MODE_PRIVATE);
            String prefKey = TextUtils.isEmpty(preferenceKey) ?
                    "theme.flavour" : preferenceKey;

            // Every call replaces the global instance.
            if (instance != null) {
                instance.application.unregisterActivityLifecycleCallbacks(instance.callbacks);
                instance.preferences.unregisterOnSharedPreferenceChangeListener(instance.callbacks);
            }
            instance = new ThemeManager(application, prefs, prefKey);
            return instance;
        }

        /**
         * Constructs a new builder for the theme manager.
         *
         * @param application   the controlling context
         */
        public ThemeManagerBuilder(Application application) {
            this.application = application;
        }
    }

    private static ThemeManager instance;
    private static final Object lock = new Object();

    private final ActivityCallbacks callbacks;
    private final Application application;
    private final SharedPreferences preferences;
    private final String preferenceKey;

    private final String lightFlavour;
    private final String darkFlavour;
    /**
     * Starts from the stored preference, or the light flavour if none is stored. The preference
     * listener updates it afterwards.
     */
    private String currentFlavour;

    private final HashSet<FlavourListener> listeners = new HashSet<>();
    /**
     * Per-activity flag word: 0x10 resumed, 0x1000000 recreate pending, 0x10000000 theme applied.
     * Weak keys let finished activities be collected.
     */
    private final WeakHashMap<Activity, Integer> activityStates = new WeakHashMap<>();
    /**
     * Registered flavours per context. The Application entry is the fallback for every activity.
     */
    private final WeakHashMap<Context, FlavourMap> contextFlavours = new WeakHashMap<>();

    /**
     * Retrieves the global ThemeManager for this application, creating it with the default
     * preferences if none exists yet.
     *
     * @return the application-global ThemeManager
     */
    public static ThemeManager getInstance(Context context) {
        checkNotNull(context);

        // With no manager yet, one is created with default preferences. Otherwise
        // getApplicationContext() must return the Application, or the cast fails.
        if (instance == null) {
            if (context instanceof Application) {
                new ThemeManager.ThemeManagerBuilder((Application)context).create();
            } else {
                new ThemeManager.ThemeManagerBuilder((Application)context.getApplicationContext())
                        .create();
            }
        }

        return instance;
    }

    /**
     * Sets the currently known flavor. If the application is resumed, this change will be applied
     * immediately.
     *
     * @param flavor key of the known flavour
     */
    public void setCurrentFlavour(String flavor) {
        checkArgument(!TextUtils.isEmpty(flavor));

        // Only the preference is written. currentFlavour changes when the preference listener
        // fires, not here.
        if (!currentFlavour.equals(flavor)) {
            preferences.edit().putString(preferenceKey, flavor).apply();
        }
    }

    /**
     * Registers a flavour to the entire application.
     *
     * @param application the application context
     * @param flavour ThemeFlavour to register
     */
    public void registerFlavour(Application application, ThemeFlavour flavour) {
        checkNotNull(application);
        checkNotNull(flavour);

        // Application-level flavours are the fallback for any activity without its own flavour of
        // that key.
        storeFlavour(application, flavour);
    }

    /**
     * Registers a flavour to the current activity.
     *
     * @param activity the activity the flavour belongs to
     * @param flavour ThemeFlavour to register
     */
    public void registerFlavour(Activity activity, ThemeFlavour flavour) {
        checkNotNull(activity);
        checkNotNull(flavour);

        // An activity-level flavour takes precedence over an application-level one with the same
        // key.
        storeFlavour(activity, flavour);
    }

    public String getCurrentFlavour() {
        return currentFlavour;
    }

    /**
     * Looks up a registered flavour style resource for a given flavour.
     *
     * @param activity context of the preference
     * @param flavour   flavour of the style resource
     * @return Android style resource
     * @throws Resources.NotFoundException if the theme flavour is not known in the application
     */
    public int resolveStyleRes(Activity activity, String flavour) {
        checkNotNull(activity);
        checkArgument(!TextUtils.isEmpty(flavour));

        // Throws Resources.NotFoundException when neither the activity nor the application has the
        // flavour.
        ThemeFlavour themeFlavour = findFlavour(activity, flavour);

        return selectStyleRes(activity, themeFlavour);
    }

    public int getThemeColour(Context context, int attrId, int defaultColour) {
        checkNotNull(context);
        Resources.Theme theme = context.getTheme();
        TypedValue outValue = new TypedValue();

        // A fresh TypedValue's data is 0, so the attribute is resolved against the theme alone,
        // with no extra style.
        TypedArray a = theme.obtainStyledAttributes(outValue.data, new int[]{attrId});
        int result = a.getColor(0, ContextCompat.getColor(context, defaultColour));
        a.recycle();

        return result;
    }

    /**
     * Gets the preferences key for the Dark flavour.
     *
     * @return the Dark flavour key
     */
    public String getDarkFlavour() {
        return darkFlavour;
    }

    /**
     * Gets the preferences key for the Light flavour.
     *
     * @return the Light flavour key
     */
    public String getLightFlavour() {
        return lightFlavour;
    }

    /**
     * Queries whether the action bar of the activity is showing.
     *
     * @param activity context being queried
     * @return true if the ActionBar is visible.
     */
    public boolean isActionBarShowing(Activity activity) {
        checkNotNull(activity);

        // Activities of type AppCompatActivity are asked for their support action bar; all others are asked for
        // the platform one.
        if (activity instanceof AppCompatActivity) {
            android.support.v7.app.ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            return bar != null && bar.isShowing();
        } else {
            ActionBar bar = activity.getActionBar();
            return bar != null && bar.isShowing();
        }
    }

    public void applyTheme(Activity activity) {
        refreshTheme(activity, false);
    }

    /**
     * Refreshes the theme on the current activity.
     *
     * @param activity the activity
     * @param recreate true if the current activity should be recreated
     */
    public void refreshTheme(Activity activity, boolean recreate) {
        checkNotNull(activity);

        // Throws when the current flavour is registered for neither this activity nor the
        // application.
        int styleResource = resolveStyleRes(activity, getCurrentFlavour());

        // setTheme affects only views inflated afterwards. Recreating is what restyles an activity
        // that is already showing.
        if (styleResource != 0) {
            activity.setTheme(styleResource);
            if (recreate)
                activity.recreate();
        }
    }

    private ThemeManager(Application application, SharedPreferences prefs, String prefKey) {
        checkNotNull(application);
        checkNotNull(prefs);
        checkArgument(!TextUtils.isEmpty(prefKey));

        this.application = application;
        callbacks = new ActivityCallbacks();
        preferences = prefs;
        preferenceKey = prefKey;
        // Flavour keys come from string resources, so stored preference values must match these
        // strings.
        darkFlavour = this.application.getString(R.string.theme_flavour_dark);
        lightFlavour = this.application.getString(R.string.theme_flavour_light);
        currentFlavour = preferences.getString(preferenceKey, lightFlavour);

        // SharedPreferences holds change listeners weakly; the callbacks field keeps this one
        // reachable.
        preferences.registerOnSharedPreferenceChangeListener(callbacks);
        this.application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * An unknown activity is inserted with state 0, so every flag query also starts tracking it.
     */
    private int getActivityState(Activity activity) {
        Integer state = activityStates.get(activity);
        if (state == null) {
            state = 0;
            activityStates.put(activity, state);
        }
        return state;
    }

    /**
     * The first registration for a context creates its map. Later registrations add to it or
     * replace by key.
     */
    private void storeFlavour(Context context, ThemeFlavour flavour) {
        if (!contextFlavours.containsKey(context)) {
            FlavourMap flavorMap = new FlavourMap();
            flavorMap.put(flavour.getKey(), flavour);
            contextFlavours.put(context, flavorMap);
        } else {
            FlavourMap flavors = contextFlavours.get(context);
            flavors.put(flavour.getKey(), flavour);
        }
    }

    /**
     * Uses the same lookup order as findFlavour, but answers false instead of throwing.
     */
    private boolean hasFlavour(Activity activity, String flavour) {
        return (contextFlavours.containsKey(activity) && contextFlavours.get(activity).containsKey(flavour)) ||
                (contextFlavours.containsKey(application) && contextFlavours.get(application).containsKey(flavour));
    }

    private boolean isRecreatePending(Activity activity) {
        return (getActivityState(activity) & 0x1000000) == 0x1000000;
    }

    private boolean isThemeApplied(Activity activity) {
        return (getActivityState(activity) & 0x10000000) == 0x10000000;
    }

    private boolean isResumed(Activity activity) {
        return (getActivityState(activity) & 0x10) == 0x10;
    }

    private void notifyListeners(String newFlavour) {
        for (FlavourListener l : listeners) {
            l.onFlavourChanged(newFlavour);
        }
    }

    /**
     * The activity's own flavours come first, then the application's.
     */
    private ThemeFlavour findFlavour(Context context, String flavour) {
        if (contextFlavours.containsKey(context) && contextFlavours.get(context).containsKey(flavour)) {
            return contextFlavours.get(context).get(flavour);
        }
        if (contextFlavours.containsKey(application) && contextFlavours.get(application).containsKey(flavour)) {
            return contextFlavours.get(application).get(flavour);
        }

        throw new Resources.NotFoundException("Theme flavour is not known in the manager: " + flavour);
    }

    private int selectStyleRes(Activity activity, ThemeFlavour themeFlavour) {
        int styleRes = themeFlavour.getStyleRes();

        // When the bar is hidden, the no-action-bar style is chosen so the bar does not appear and
        // then vanish during load.
        if (themeFlavour.getNoActionBarStyleRes() != 0 && !isActionBarShowing(activity)) {
            styleRes = themeFlavour.getNoActionBarStyleRes();
        }

        return styleRes;
    }

    private void setRecreatePending(Activity activity, boolean pending) {
        int state = getActivityState(activity);
        if (pending) {
            state |= 0x1000000;
        } else {
            state &= ~1;
        }
        activityStates.put(activity, state);
    }

    private void setResumed(Activity activity, boolean resumed) {
        int state = getActivityState(activity);
        if (resumed) {
            state |= 0x10;
        } else {
            state &= ~0x10;
        }

        activityStates.put(activity, state);
    }

    private void setStarted(Activity activity, boolean started) {
        int state = getActivityState(activity);
        if (started) {
            state |= 1;
        } else {
            state &= ~2;
        }

        activityStates.put(activity, state);
    }
}
