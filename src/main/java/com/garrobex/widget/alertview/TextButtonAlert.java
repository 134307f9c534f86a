package com.garrobex.widget.alertview;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link TextButtonAlert} is an alert with a mandatory message, up to two text buttons
 * and an optional duration.
 */
public final class TextButtonAlert extends MessageAlert {

    /**
     * Starts as NONE; the type becomes TEXT only through setText.
     */
    static final class ButtonSpec {

        enum ButtonType {
            NONE,
            TEXT
        }

        ButtonType type = ButtonType.NONE;

        int resourceId;

        CharSequence text;

        CharSequence contentDescription;

        public void setText(CharSequence text) {
            MessageAlert.checkText(text);
            if (text == null || text.length() == 0) {
                throw new IllegalArgumentException("Cannot set an empty text for the button");
            }
            type = ButtonType.TEXT;
            this.text = text;
            // Clearing resourceId leaves the literal text as the one used.
            resourceId = 0;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (object == this) {
                return true;
            }
            if (!(object instanceof ButtonSpec)) {
                return false;
            }
            ButtonSpec other = (ButtonSpec) object;

            // A null text or contentDescription on this side matches anything on the other; type
            // and resourceId must always match.
            boolean match = text != null ? text.equals(other.text) : true;
            match = match && (contentDescription != null ?
                    contentDescription.equals(other.contentDescription) : true);

            return match && (type == other.type) && (resourceId == other.resourceId);
        }
    }

    // Button spec for a primary button of the alert (optional)
    private final ButtonSpec primaryButton = new ButtonSpec();

    // Button spec for a secondary button of the alert (optional)
    private ButtonSpec secondaryButton;

    /**
     * Zero by default; setDuration rejects negative values, so this never drops below zero.
     */
    private long duration = 0;

    ButtonSpec getPrimaryButton() {
        return primaryButton;
    }

    ButtonSpec getSecondaryButton() {
        return secondaryButton;
    }

    /**
     * Reports whether a secondary spec exists; the primary spec always exists and uses type NONE
     * to mean no button.
     */
    boolean hasSecondaryButton() {
        return null != secondaryButton;
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof TextButtonAlert)) {
            return false;
        }

        TextButtonAlert other = (TextButtonAlert) object;
        final boolean areSecondaryEqual;
        // A missing secondary button equals only another missing one.
        if (secondaryButton == null) {
            areSecondaryEqual = other.secondaryButton == null;
        } else {
            areSecondaryEqual = secondaryButton.equals(other.secondaryButton);
        }
        return primaryButton.equals(other.primaryButton) && areSecondaryEqual && duration == other.duration;
    }

    /**
     * Defines text for the primary button for this alert.
     * <p>In case no text is set for the primary button, there is no button set for this alert.</p>
     *
     * @param text the text for the primary button.
     */
    public void setPrimaryText(CharSequence text) {
        // The realized check runs first, so a realized alert throws IllegalStateException even for
        // valid text; null or empty text throws IllegalArgumentException.
        checkNotRealized();
        primaryButton.setText(text);
    }

    /**
     * Defines text for the secondary button for this alert.
     * <p>In case no text is set for the secondary button, there is no button set for this alert.</p>
     *
     * @param text the text for the secondary button.
     */
    public void setSecondaryText(CharSequence text) {
        checkNotRealized();
        // Created on first use and reused by later calls.
        if (secondaryButton == null) {
            secondaryButton = new ButtonSpec();
        }
        secondaryButton.setText(text);
    }

    /**
     * Defines the duration for this alert.
     *
     * @param millis the duration to be displayed in milliseconds, must not be negative.
     */
    public void setDuration(long millis) {
        checkNotRealized();
        if (millis < 0) {
            throw new IllegalArgumentException("Duration cannot be negative");
        }
        duration = millis;
    }

    long getDuration() {
        return duration;
    }

    private void validate() {
        messageState.validate();
    }

    @Override
    View createView(Context context, ViewGroup container, ButtonBinder listener, int[] defaults) {
        // Validation runs before markRealized, so an alert without a message throws while still
        // CREATED and can be corrected and retried.
        validate();
        markRealized();
        return new TextButtonAlertLayout(context, this, listener, defaults);
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // Not reached through the package-private createView, which this class overrides without
        // calling it.
        return null;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation.
     *
     * @return a bitmask indicating the set of special object type marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


    /**
     * Each setter goes straight to the wrapped alert, so the alert's own checks and exceptions
     * apply unchanged.
     */
    public static class Builder {

        private final TextButtonAlert alert = new TextButtonAlert();

        /**
         * Adds a callback listener
         *
         * @param listener an AlertListener object to be called
         * @return this builder
         */
        public Builder addListener(AlertListener listener) {
            alert.addListener(listener);
            return this;
        }

        /**
         * Defines the message for the new alert
         * @param text message to be displayed
         * @return this builder
         */
        public Builder setMessage(CharSequence text) {
            alert.setMessage(text);
            return this;
        }

        /**
         * Defines text for the primary button for this alert.
         * <p>In case no text is set for the primary button, there is no button set for this alert.</p>
         *
         * @param text the text for the primary button.
         */
        public Builder setPrimaryText(CharSequence text) {
            alert.setPrimaryText(text);
            return this;
        }

        /**
         * Defines text for the secondary button for this alert.
         * <p>In case no text is set for the secondary button, there is no button set for this alert.</p>
         *
         * @param text the text for the secondary button.
         */
        public Builder setSecondaryText(CharSequence text) {
            alert.setSecondaryText(text);
            return this;
        }

        /**
         * Defines the duration for this alert.
         *
         * @param millis the duration to be displayed in milliseconds, must not be negative.
         */
        public Builder setDuration(long millis) {
            alert.setDuration(millis);
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after build change an alert
         * already handed out, until it is realized.
         */
        public TextButtonAlert build() {
            return alert;
        }
    }

}
