package com.garrobex.widget.alertview;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for AlertView alerts.
 * <p>Each Alert represented as an {@link com.garrobex.widget.alertview.Alert} object has to be realized
 * into a view before it can be presented to the user. Such realization is done by calling {@link
 * #createView(android.content.Context, android.view.ViewGroup, ButtonBinder, int[])}
 * Implementations of {@link com.garrobex.widget.alertview.Alert} class need to override this method, which should in turn
 * a) transition the Alert state to REALIZED by calling {@link #markRealized()}, and b) create their
 * view and return it.</p>
 */
public abstract class Alert implements Parcelable {

    /**
     * One-way lifecycle: an alert starts CREATED and markRealized moves it to REALIZED; nothing in
     * this class moves it back.
     */
    private enum AlertState {
        CREATED,
        REALIZED
    }

    private AlertState state = AlertState.CREATED;
    private boolean scheduled = false;
    private final List<AlertListener> listeners = new ArrayList<>();

    protected Alert() {
    }

    /**
     * Checks if the Alert object has been realized.
     * <p>Such check is performed internally before subclasses attempt to modify state of an alert.
     * In case this method is called after Alert has been realized, this method throws an
     * {@link java.lang.IllegalStateException}</p>
     */
    protected final void checkNotRealized() {
        // Subclass setters call this first, so any change after markRealized throws instead of
        // altering the alert.
        if (state != AlertState.CREATED) {
            throw new IllegalStateException("Cannot modify Alert object after is has been scheduled for use");
        }
    }

    /**
     * Sets Alert object realized, thus preventing any further modifications of its properties.
     * <p>{@link com.garrobex.widget.alertview.Alert} subtypes should call this method in their {@link  #createView(android.content.Context, android.view.ViewGroup,
     *  ButtonBinder, int[])} implementations</p>
     */
    final void markRealized() {
        state = AlertState.REALIZED;
    }

    /**
     * Checks if the Alert has been scheduled for presentation.
     *
     * @return true in case the Alert was scheduled false otherwise
     */
    final boolean isScheduled() {
        return scheduled;
    }

    /**
     * Adds a listener to receive Alert events.
     *
     * @param listener AlertListener to receive events for this alert.
     */
    public final void addListener(AlertListener listener) {
        // Duplicates are kept, so a listener added twice is called twice per event; removeListener
        // drops one occurrence.
        listeners.add(listener);
    }

    /**
     * Removes a listener from receiving events for the Alert
     *
     * @param listener AlertListener to be removed
     */
    public final void removeListener(AlertListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns the live list; ButtonBinder copies it before each dispatch, so callbacks may add or
     * remove listeners.
     */
    final List<AlertListener> getListeners() {
        return listeners;
    }

    /**
     * Marks the alert realized before building the view, so it stays locked even if view creation
     * throws. The binder and defaults are unused here; subclasses needing them override this
     * method.
     */
    View createView(Context context, ViewGroup parent, ButtonBinder listener, int[] defaults) {
        markRealized();
        return createView(context, parent);
    }

    /**
     * Creates a view that represents an alert in a view hierarchy.
     * <p>This method is responsible for creating the view that will be used to show the alert within
     * the AlertView container.</p>
     *
     * @param context Context to be used for view creation
     * @param parent  The container for the view to be created
     * @return View with populated with content defined by this alert object
     */
    protected abstract View createView(Context context, ViewGroup parent);

    /**
     * How long, in milliseconds, the alert stays before its view dismisses it. 0 by default, which
     * keeps it until it is dismissed or replaced.
     */
    long getDuration() {
        return 0;
    }

    /**
     * By default there is no animation target.
     */
    protected Animatable getTarget() {
        return null;
    }

}
