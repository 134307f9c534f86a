package com.garrobex.widget.alertview;

/**
 * Interface that defines callback methods to receive notifications about events during <code>Alert</code>'s life cycle.
 */
public interface AlertListener {

    /**
     * Defines possible reasons for Alert to be dismissed as reported by {@link #onDismiss(Alert, DismissReason)}
     * @see #onDismiss(Alert, DismissReason)
     */
    enum DismissReason {
        /**
         * Indicates that the alert has been replaced by another alert
         */
        REPLACED,
        /**
         * Indicates that the alert has been dismissed
         */
        DISMISSED
    }

    /**
     * Defines possible reasons for Alert to trigger callbacks as reported by {@link #onTrigger(Alert, Trigger)}
     *
     * @see #onTrigger(Alert, Trigger)
     */
    enum Trigger {
        ICON,
        /**
         * Reported both for a plain neutral button and for a dismissing one; for the latter the
         * alert is dismissed after listeners receive this trigger.
         */
        BUTTON_NEUTRAL,
        BUTTON_POSITIVE,
        BUTTON_NEGATIVE,
        TAP,
        /**
         * Sent only when a timed-out TimeoutButton is clicked in the neutral slot, and delivered
         * before that click's BUTTON_NEUTRAL.
         */
        BUTTON_TIMEOUT
    }

    /**
     * Invoked when the <code>Alert</code> is ready to be displayed.
     *
     * @param alert Alert object that defines contents of the view
     */
    void onShow(Alert alert);

    /**
     * Invoked when the <code>Alert</code> has been dismissed.
     * @param alert  Alert object that's no longer visible on the screen
     * @param reason the reason for dismissal
     */
    void onDismiss(Alert alert, DismissReason reason);

    /**
     * Invoked when the <code>Alert</code> has been triggered by user interaction.
     * <p>A trigger can be one of possible {@link Trigger} values.</p>
     *
     * @param alert   Alert object the user has interacted with
     * @param trigger the trigger that caused the interaction
     */
    void onTrigger(Alert alert, Trigger trigger);
}
