/*
 * Routes clicks from an alert's views to its listeners. Each view sits in a slot matching a
 * ButtonSlot ordinal; one shared click handler finds the slot, sends its trigger to the alert's
 * listeners plus an optional extra listener, and for the dismissing slot asks the DismissListener
 * to dismiss the alert. The same listener snapshot also serves show and dismiss events.
 */
package com.garrobex.widget.alertview;

import android.view.View;

import java.util.List;

final class ButtonBinder implements View.OnClickListener {

    /**
     * Cached enum values; views is indexed by the same ordinals.
     */
    private static final ButtonSlot[] slots = ButtonSlot.values();

    final private Alert alert;
    final private View[] views;
    final private DismissListener dismissListener;
    private AlertListener extraListener;

    private enum ButtonSlot {
        ICON(AlertListener.Trigger.ICON, false),
        BUTTON_POSITIVE(AlertListener.Trigger.BUTTON_POSITIVE, false),
        BUTTON_NEGATIVE(AlertListener.Trigger.BUTTON_NEGATIVE, false),
        BUTTON_NEUTRAL(AlertListener.Trigger.BUTTON_NEUTRAL, false),
        /**
         * Reports the same trigger as the neutral slot but also dismisses after dispatch.
         */
        BUTTON_DISMISS(AlertListener.Trigger.BUTTON_NEUTRAL, true),
        CONTAINER(AlertListener.Trigger.TAP, false);

        private final AlertListener.Trigger trigger;
        private final boolean dismisses;

        ButtonSlot(AlertListener.Trigger trigger, boolean dismisses) {
            this.trigger = trigger;
            this.dismisses = dismisses;
        }

        AlertListener.Trigger getTrigger() {
            return trigger;
        }

        boolean isDismissing() {
            return dismisses;
        }
    }

    interface DismissListener {
        void onDismiss(Alert alert);
    }

    ButtonBinder(Alert alert, DismissListener dismissListener) {
        this.alert = alert;
        this.dismissListener = dismissListener;
        views = new View[slots.length];
    }

    void setIcon(View iconView) {
        bindView(ButtonSlot.ICON, iconView);
    }

    void setPositiveButton(View buttonView) {
        bindView(ButtonSlot.BUTTON_POSITIVE, buttonView);
    }

    void setNegativeButton(View buttonView) {
        bindView(ButtonSlot.BUTTON_NEGATIVE, buttonView);
    }

    void setNeutralButton(View buttonView, boolean willDismiss) {
        bindView(willDismiss ? ButtonSlot.BUTTON_DISMISS : ButtonSlot.BUTTON_NEUTRAL, buttonView);
    }

    void setContainer(View container) {
        bindView(ButtonSlot.CONTAINER, container);
    }

    void setExtraListener(AlertListener listener) {
        extraListener = listener;
    }

    /**
     * Replacing a slot clears the old view's click listener so it stops reporting through this
     * binder; null just empties the slot.
     */
    private void bindView(ButtonSlot slot, View view) {
        View previous = views[slot.ordinal()];
        if (previous != null) {
            previous.setOnClickListener(null);
        }
        views[slot.ordinal()] = view;
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Checks every slot, not just the first match; for a hit, side effects run first, then the
        // trigger, then any dismissal.
        for (int i = 0; i < views.length; ++i) {
            if (views[i] != null && views[i].equals(view)) {
                AlertListener.Trigger trigger = slots[i].getTrigger();
                applyClickEffects(view, trigger);
                dispatchTrigger(trigger);
                if (slots[i].isDismissing()) {
                    dismiss();
                }
            }
        }
    }

    private void applyClickEffects(View v, AlertListener.Trigger trigger) {
        // A timed-out TimeoutButton reports BUTTON_TIMEOUT before the slot's BUTTON_NEUTRAL
        // trigger.
        if (trigger == AlertListener.Trigger.BUTTON_NEUTRAL && v instanceof TimeoutButton) {
            if (((TimeoutButton) v).hasTimedOut()) {
                dispatchTrigger(AlertListener.Trigger.BUTTON_TIMEOUT);
            }
        }
        if (trigger == AlertListener.Trigger.TAP && v instanceof AlertLayout) {
            ((AlertLayout) v).onTap();
        }
    }

    void dismiss() {
        // Without a DismissListener, dismissing does nothing.
        if (dismissListener != null) {
            dismissListener.onDismiss(alert);
        }
    }

    /**
     * Builds a fresh array on each call, so listeners that change the alert's list during a
     * callback don't disturb the dispatch in progress. The extra listener goes last: with 2 alert
     * listeners it lands at index 2 of a 3-slot array.
     */
    private AlertListener[] collectListeners() {
        List<AlertListener> all = alert.getListeners();
        int listener_count = all.size();
        if (extraListener != null)
            ++listener_count;
        AlertListener[] listeners = new AlertListener[listener_count];
        all.toArray(listeners);
        if (extraListener != null)
            listeners[--listener_count] = extraListener;
        return listeners;
    }

    private void dispatchTrigger(AlertListener.Trigger trigger) {
        for (AlertListener listener : collectListeners()) {
            listener.onTrigger(alert, trigger);
        }
    }

    void dispatchShow() {
        for (AlertListener listener : collectListeners()) {
            listener.onShow(alert);
        }
    }

    void dispatchDismiss(AlertListener.DismissReason reason) {
        for (AlertListener listener : collectListeners()) {
            listener.onDismiss(alert, reason);
        }
    }
}
