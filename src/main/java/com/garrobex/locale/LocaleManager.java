package com.garrobex.locale;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dispatches locale-dependent shortcut keys.
 * <p/>
 * When the user selects another input language, the labels of the registered shortcuts are
 * reloaded with the locale of the current input method subtype. Afterwards the resources are
 * switched back to the previous locale, so the rest of the app resources remain intact.
 */
public class LocaleManager {

    /**
     * URI of the setting holding the selected input method subtype
     */
    private static final Uri SELECTED_SUBTYPE_URI = Settings.Secure.getUriFor("selected_input_method_subtype");
    /**
     * Custom pattern for parsing the locale name
     */
    private static final Pattern LOCALE_PATTERN = Pattern.compile(
            // 1. Language code
            "^([^_-]*)" +
                    // 2. Plus optional country code, commencing with the separator (_/-)
                    "([_-]([^_-]*)" +
                    // 3. Plus an optional variant
                    "([_-]([^_-]*))?)?");
    /**
     * Both reflected fields are null when the hidden field lookup fails; getExistingKeyListener
     * then returns null and an existing listener is not chained.
     */
    private static final Field listenerInfoField;
    private static final Field onKeyListenerField;
    /**
     * View classes that never get the shortcut key listener
     */
    private static final Class[] EXCLUDED_VIEW_CLASSES = new Class[]{EditText.class};

    /**
     * Uses isInstance, so subclasses of an excluded class are excluded too.
     */
    private static boolean acceptsShortcuts(View view) {
        for (Class<?> excludedViewClass : EXCLUDED_VIEW_CLASSES) {
            if (excludedViewClass.isInstance(view)) {
                return false;
            }
        }
        return true;
    }

    // Hidden View fields used to read the currently attached OnKeyListener
    static {
        // If mListenerInfo is found but mOnKeyListener is not, only infoField is set; callers must
        // check both fields.
        Field infoField = null;
        Field listenerField = null;
        try {
            Field listenerInfo = View.class.getDeclaredField("mListenerInfo");
            infoField = listenerInfo;
            listenerInfo.setAccessible(true);
            Class<?> viewListenerClass = listenerInfo.getType();
            try {
                Field keyListenerField = viewListenerClass.getDeclaredField("mOnKeyListener");
                keyListenerField.setAccessible(true);
                listenerField = keyListenerField;
            } catch (NoSuchFieldException e) {
                // Field not present on this platform
            }
        } catch (NoSuchFieldException e) {
            // Field not present on this platform
        }
        listenerInfoField = infoField;
        onKeyListenerField = listenerField;
    }

    // A shortcut which is matched against key events and then fires.
    private static abstract class Shortcut {
        // Keycode linking the instance of Shortcut with the key that is being pressed
        int keyCode;

        // Matching code
        boolean matches(KeyEvent event) {
            // The event is matched before the handler is asked, so handler must be non-null by the
            // time a key arrives.
            return matchesEvent(event) && handler.handlesKey(keyCode);
        }

        abstract boolean matchesEvent(KeyEvent event);

        // Handler notified when the shortcut fires
        ShortcutHandler handler;

        // Reloads the label when the locale changes
        abstract void reloadLabel(Resources resources);

        // Character of the shortcut
        abstract char getChar();

        // Notifies the handler
        public void fire() {
            handler.onShortcut(keyCode, getChar());
        }
    }

    /**
     * Watches the focused views within the given window and attaches the shortcut
     * key listener to them, chaining the view's existing OnKeyListener.
     */
    private class FocusWatcher implements ViewTreeObserver.OnGlobalFocusChangeListener,
            ViewTreeObserver.OnWindowAttachListener,
            ViewTreeObserver.OnWindowFocusChangeListener {
        /**
         * When the root view takes the focus itself, its state is changed and
         * saved here so that it can be restored afterwards.
         */
        int savedDescendantFocusability;
        boolean savedFocusableInTouchMode;
        boolean savedFocusable;
        int savedImportantForAccessibility;

        /**
         * Returns the live map; after detach() it is an empty replacement map.
         */
        Map<Integer, List<Shortcut>> getShortcuts() {
            return shortcuts;
        }

        WeakReference<Window> window;
        ViewGroup rootView;
        LocaleManager manager;
        View focusedView;
        Map<Integer, List<Shortcut>> shortcuts;
        KeyShortcutDispatcher dispatcher;
        boolean keyListenerDeferred;
        boolean detached;
        View.OnKeyListener savedKeyListener;

        /**
         * Returns at once when already detached, so repeated calls do nothing. releaseFocusedView
         * must run before rootView is cleared, because it compares focusedView with rootView to
         * decide whether to restore the root state.
         */
        void detach() {
            if (rootView == null) {
                return;
            }
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.removeOnGlobalFocusChangeListener(this);
            observer.removeOnWindowAttachListener(this);
            observer.removeOnWindowFocusChangeListener(this);
            releaseFocusedView();
            // The map is replaced rather than cleared.
            shortcuts = new HashMap<>();
            dispatcher.clear();
            rootView = null;

            // If the window was already collected, the WeakHashMap drops its entry on its own.
            if (window.get() != null) {
                manager.windowTrackers.remove(window.get());
            }

        }

        /**
         * When the listener was deferred, none was installed, so the view's own listener is left
         * untouched. Otherwise the listener found at attach time is put back, or null if there was
         * none.
         */
        private void releaseFocusedView() {
            if (focusedView != null) {
                if (keyListenerDeferred) {
                    keyListenerDeferred = false;
                } else {
                    if (savedKeyListener != null) {
                        focusedView.setOnKeyListener(savedKeyListener);
                    } else {
                        focusedView.setOnKeyListener(null);
                    }
                    savedKeyListener = null;
                }
                if (focusedView == rootView) {
                    restoreRootState();
                }
                focusedView = null;
            }
        }

        /**
         * A null focus, or focus on the root itself, makes the root take focus. Its state is saved
         * first so restoreRootState can undo exactly these changes. Accessibility is only lowered
         * to NO when it was AUTO.
         */
        private void attachTo(final View view) {
            if (view == focusedView && focusedView != null) {
                // Our key shortcut listener is already attached
                return;
            }
            releaseFocusedView();
            if (view == null || view == rootView) {
                saveRootState();
                focusedView = rootView;
                if (savedImportantForAccessibility == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
                    rootView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                // FOCUS_BEFORE_DESCENDANTS lets the root take focus ahead of its children.
                rootView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                rootView.setFocusableInTouchMode(true);
                rootView.setFocusable(true);
            } else {
                focusedView = view;
            }

            // Views such as text fields keep their own key handling
            if (acceptsShortcuts(this.focusedView)) {
                this.savedKeyListener = LocaleManager.getExistingKeyListener(this.focusedView);
                if (savedKeyListener != null) {
                    this.focusedView.setOnKeyListener(new ChainedKeyListener(dispatcher, savedKeyListener));
                } else {
                    this.focusedView.setOnKeyListener(dispatcher);
                }
            } else {
                // Marks that no listener was set, so releaseFocusedView skips restoring one.
                this.keyListenerDeferred = true;
            }
        }

        private void saveRootState() {
            savedImportantForAccessibility = rootView.getImportantForAccessibility();
            savedDescendantFocusability = rootView.getDescendantFocusability();
            savedFocusableInTouchMode = rootView.isFocusableInTouchMode();
            savedFocusable = rootView.isFocusable();
        }

        /**
         * Must run while focusedView is still the root. Accessibility is only reset if it is still
         * NO, so a value changed by other code in the meantime is kept.
         */
        @SuppressLint("WrongConstant")
        private void restoreRootState() {
            // Only undo the accessibility change made in attachTo
            if (savedImportantForAccessibility == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO &&
                    focusedView.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_NO) {
                rootView.setImportantForAccessibility(savedImportantForAccessibility);
            }
            rootView.setDescendantFocusability(savedDescendantFocusability);
            rootView.setFocusableInTouchMode(savedFocusableInTouchMode);
            rootView.setFocusable(savedFocusable);
        }

        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            // Focus changes are ignored between onWindowDetached and the next onWindowAttached.
            if (!detached) {
                attachTo(newFocus);
            }
        }

        @Override
        public void onWindowAttached() {
            detached = false;
        }

        @Override
        public void onWindowDetached() {
            // The flag is set before detach() so focus callbacks fired during teardown are
            // ignored.
            detached = true;
            detach();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (hasFocus) {
                // findFocus may return null; attachTo then makes the root take focus.
                attachTo(rootView.findFocus());
            }
        }
    }

    /*
     * A key listener which chains two listeners: the second one only
     * receives the event when the first one does not consume it.
     */
    private static class ChainedKeyListener implements View.OnKeyListener {
        View.OnKeyListener first;
        View.OnKeyListener second;

        ChainedKeyListener(View.OnKeyListener first, View.OnKeyListener second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The second listener is only called when the first returns false.
            boolean success = first.onKey(v, keyCode, event);
            if (!success) {
                success = second.onKey(v, keyCode, event);
            }
            return success;
        }
    }

    /*
     * Dispatches the key events of a view to the key callbacks below.
     * A key down collects all matching shortcuts, the key up fires them.
     */
    private static class KeyShortcutDispatcher implements KeyEvent.Callback, View.OnKeyListener {
        List<Shortcut> pendingShortcuts;
        Map<Integer, List<Shortcut>> shortcuts;

        @Override
        public boolean onKey(View view, int key, KeyEvent event) {
            // dispatch routes the event to the callbacks below. The view's dispatcher state tracks
            // down/up pairs and long presses.
            return event.dispatch(
                    this,
                    view.getKeyDispatcherState(),
                    view);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // A fresh list per key down, so matches from an earlier unreleased press are dropped.
            pendingShortcuts = new ArrayList<>();
            for (int key : shortcuts.keySet()) {
                final List<Shortcut> sublist = shortcuts.get(key);
                if (sublist != null && !sublist.isEmpty()) {
                    for (Shortcut shortcut : sublist) {
                        if (shortcut.matches(event)) {
                            pendingShortcuts.add(shortcut);
                        }
                    }
                }
            }
            // The down is consumed only when a shortcut matched; otherwise it falls through to the
            // chained listener.
            if (!pendingShortcuts.isEmpty()) {
                return true;
            } else {
                pendingShortcuts = null;
                return false;
            }
        }

        @Override
        public boolean onKeyLongPress(int keyCode, KeyEvent event) {
            // While a press is pending, long-press and repeat events are consumed so they reach no
            // other listener.
            return pendingShortcuts != null;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // All collected shortcuts fire on release. The list is reset so a second key up does
            // not fire them again.
            if (pendingShortcuts != null) {
                for (Shortcut shortcut : pendingShortcuts) {
                    shortcut.fire();
                }
                pendingShortcuts = null;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            return pendingShortcuts != null;
        }

        public void clear() {
            shortcuts = new HashMap<>();
            pendingShortcuts = null;
        }

    }

    /**
     * Returns the custom attached OnKeyListener using reflection, if such exists.
     */
    private static View.OnKeyListener getExistingKeyListener(View view) {
        // Returns null when the fields are unavailable, when the view has no listener info yet, or
        // when the access fails.
        if (onKeyListenerField == null || listenerInfoField == null) {
            // reflection fields failed to initialize
            return null;
        }
        Object listenerInfo = null;
        Object customKeyListener = null;
        try {
            listenerInfo = listenerInfoField.get(view);
        } catch (IllegalAccessException e) {
            // Normally, it cannot happen, see setAccessible() section
            e.printStackTrace();
        }
        if (listenerInfo != null) {
            try {
                customKeyListener = onKeyListenerField.get(listenerInfo);
            } catch (IllegalAccessException e) {
                // Normally, it cannot happen, see setAccessible() section
                e.printStackTrace();
            }
        }
        return (View.OnKeyListener) customKeyListener;
    }

    private static LocaleManager instance;

    /**
     * Receives the fired shortcuts.
     */
    public interface ShortcutHandler {

        /**
         * Called when a matched shortcut key is released.
         *
         * @param keyCode    The key code of the shortcut
         * @param character  The character of the shortcut
         */
        void onShortcut(int keyCode, char character);

        /**
         * Returns whether the shortcut with the given key code is handled.
         */
        boolean handlesKey(int keyCode);
    }

    /**
     * Return the single instance of {@link LocaleManager}.
     */
    public static LocaleManager getInstance() {
        // Returns null until init has been called.
        checkMainThread();
        return instance;
    }

    /**
     * Initializes the manager
     *
     * @param context Context from the application
     */
    public static void init(Context context) {
        // Must be called once, from the main thread; a second call throws IllegalStateException.
        checkMainThread();
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        if (instance != null) {
            throw new IllegalStateException("The instance has already been created");
        }

        instance = new LocaleManager(context);
    }

    /**
     * Focus watchers of the tracked windows.
     */
    private WeakHashMap<Window, FocusWatcher> windowTrackers = new WeakHashMap<Window, FocusWatcher>();

    private Context mContext;
    private Resources resources;
    private Locale currentLocale;

    /**
     * Parses a locale name whose parts are separated by either _ or -.
     */
    private static Locale parseLocale(String localeName) {
        // Examples: "en_US" gives (en, US), "de-DE-x" gives (de, DE, x), "fr" gives (fr). Parts
        // after the variant are ignored: "a_b_c_d" gives (a, b, c). Null, empty or separator-first
        // input such as "_US" gives null.
        if (!TextUtils.isEmpty(localeName)) {
            Matcher matcher = LOCALE_PATTERN.matcher(localeName);
            if (matcher.find()) {
                String language = matcher.group(1);
                String country = matcher.group(3);
                String variant = matcher.group(5);
                if (!TextUtils.isEmpty(language)) {
                    return !TextUtils.isEmpty(country) ?
                            (!TextUtils.isEmpty(variant) ? new Locale(language, country, variant) : new Locale(language, country)) :
                            (new Locale(language));
                }
            }
        }
        return null;
    }

    private LocaleManager(Context context) {
        super();
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }

        mContext = context;
        resources = mContext.getResources();

        // Both a change of the selected subtype and a system locale change lead to
        // onLocaleChanged. The Handler binds to the calling thread's looper, which init requires
        // to be the main thread.
        mContext.getContentResolver().registerContentObserver(
                SELECTED_SUBTYPE_URI, false, new SettingsObserver());
        mContext.registerReceiver(
                new LocaleChangeReceiver(),
                new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        // May be null when the input method has no subtype.
        currentLocale = getCurrentLocale();
    }

    private class SettingsObserver extends ContentObserver {

        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            onLocaleChanged();
        }
    }

    private class LocaleChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onLocaleChanged();
        }
    }

    private void onLocaleChanged() {
        Locale newLocale = getCurrentLocale();
        // A null result keeps the previous locale. An unchanged locale reloads nothing.
        if (newLocale != null && !newLocale.equals(currentLocale)) {
            currentLocale = newLocale;
            runWithLocale(new Callable() {

                @Override
                public Void call() {
                    applyToWindows();
                    return null;
                }

            }
            );
        }
    }

    /**
     * Returns the current locale as specified by the input method
     */
    private Locale getCurrentLocale() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The current subtype can be null, for instance when the input method defines none.
        InputMethodSubtype subtype = inputMethodManager.getCurrentInputMethodSubtype();

        // The subtype may be null
        return (subtype != null ?
                parseLocale(subtype.getLocale()) : null);
    }

    /**
     * Called inside runWithLocale, so reloadLabel reads resources in the input method's locale.
     */
    private void applyToWindows() {
        for (FocusWatcher tracker : windowTrackers.values()) {
            for (int key : tracker.getShortcuts().keySet()) {
                final List<Shortcut> sublist = tracker.getShortcuts().get(key);
                if (sublist != null && !sublist.isEmpty()) {
                    for (Shortcut shortcut : sublist) {
                        shortcut.reloadLabel(resources);
                    }
                }
            }
        }
    }

    private void applyLocale(Locale locale) {
        if (locale != null) {
            // A null locale leaves the configuration unchanged.
            Configuration newConfig = resources.getConfiguration();
            newConfig.locale = locale;
            resources.updateConfiguration(newConfig, null);
        }
    }

    private Locale getLocale() {
        return resources.getConfiguration().locale;
    }

    /**
     * Runs the code which needs to fetch the resources with the custom locale.
     */
    private <T> T runWithLocale(Callable<T> task) {
        // The previous locale is restored in finally, even when the task throws. Checked
        // exceptions come back wrapped in a RuntimeException. With a null currentLocale the task
        // runs under the unchanged configuration.
        final Locale oldLocale = getLocale();
        applyLocale(currentLocale);
        try {
            return task.call();
        } catch (Exception e) {
            throw new RuntimeException("Execution with '" + currentLocale + "' locale failed.", e);
        } finally {
            applyLocale(oldLocale);
        }
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("ShortcutManager API must only be used from the main thread");
        }
    }

}
