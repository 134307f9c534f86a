package com.garrobex.widget.alertview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

/**
 * {@link PredefinedAlert} is an alert with a mandatory message, up to two text buttons and an
 * optional duration, drawn by {@link AlertLayout} in one of the {@link AlertAppearance} styles.
 * <p>A lone primary button reports {@link AlertListener.Trigger#BUTTON_NEUTRAL}; with a secondary
 * button the two report BUTTON_POSITIVE (primary) and BUTTON_NEGATIVE (secondary).</p>
 */
public final class PredefinedAlert extends MessageAlert {

    enum FontColor {
        BRIGHT,
        DARK
    }

    /**
     * A predefined appearance, or for CUSTOM either a style or explicit colours.
     */
    static final class Appearance {
        AlertAppearance appearance = AlertAppearance.DEFAULT;
        int styleRes;
        int backgroundColor;
        int gradientBackgroundColor;
        FontColor fontColor;
    }

    /**
     * A drawable or a drawable resource; with neither the alert shows no icon.
     */
    static final class Icon {
        Drawable drawable;
        int resId;
    }

    static final class ButtonDef {

        enum Type {
            DISMISS,
            DRAWABLE,
            TEXT,
            NONE
        }

        Type type = Type.NONE;
        long duration;
        boolean autoStart;
        String contentDescription;
        Drawable drawable;
        int resourceId;
        CharSequence text;
    }

    static final class ButtonLayout {

        enum Kind {
            NONE,
            SINGLE,
            DUAL
        }

        final Kind kind;
        final Single single;
        final Dual dual;

        ButtonLayout(Kind kind, Single single, Dual dual) {
            this.kind = kind;
            this.single = single;
            this.dual = dual;
        }

        static final class Single {
            private final ButtonDef button;

            Single(ButtonDef button) {
                this.button = button;
            }

            ButtonDef getButton() {
                return button;
            }
        }

        static final class Dual {
            private final ButtonDef negative;
            private final ButtonDef positive;

            Dual(ButtonDef negative, ButtonDef positive) {
                this.negative = negative;
                this.positive = positive;
            }

            ButtonDef getNegative() {
                return negative;
            }

            ButtonDef getPositive() {
                return positive;
            }
        }
    }

    private final Appearance appearance = new Appearance();
    private final Icon icon = new Icon();
    private final ButtonDef primaryButton = new ButtonDef();
    private final ButtonDef secondaryButton = new ButtonDef();
    private long duration = 0;
    private AlertLayout layout;

    Appearance getAppearanceSpec() {
        return appearance;
    }

    Icon getIcon() {
        return icon;
    }

    /**
     * No text set gives no button row; the primary text alone gives a single button, and a
     * secondary text puts it before the primary one.
     */
    ButtonLayout getButtonLayout() {
        if (secondaryButton.type != ButtonDef.Type.NONE) {
            return new ButtonLayout(ButtonLayout.Kind.DUAL, null,
                    new ButtonLayout.Dual(secondaryButton, primaryButton));
        }
        if (primaryButton.type != ButtonDef.Type.NONE) {
            return new ButtonLayout(ButtonLayout.Kind.SINGLE,
                    new ButtonLayout.Single(primaryButton), null);
        }
        return new ButtonLayout(ButtonLayout.Kind.NONE, null, null);
    }

    private void setButtonText(ButtonDef button, CharSequence text) {
        checkNotRealized();
        checkText(text);
        button.type = ButtonDef.Type.TEXT;
        button.text = text;
        button.resourceId = 0;
    }

    /**
     * Defines text for the primary button for this alert.
     *
     * @param text the text for the primary button.
     */
    public void setPrimaryText(CharSequence text) {
        setButtonText(primaryButton, text);
    }

    /**
     * Defines text for the secondary button for this alert.
     *
     * @param text the text for the secondary button.
     */
    public void setSecondaryText(CharSequence text) {
        setButtonText(secondaryButton, text);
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

    @Override
    long getDuration() {
        return duration;
    }

    @Override
    View createView(Context context, ViewGroup container, ButtonBinder listener, int[] defaults) {
        // Validation runs before markRealized, so an alert without a message throws while still
        // CREATED.
        messageState.validate();
        markRealized();
        layout = new AlertLayout(context, this, listener, defaults);
        return layout;
    }

    @Override
    protected View createView(Context context, ViewGroup parent) {
        // Not reached through the package-private createView, which this class overrides without
        // calling it.
        return null;
    }

    /**
     * The layout fades in through its frames once the alert has been realized.
     */
    @Override
    protected Animatable getTarget() {
        return layout;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        TextUtils.writeToParcel(messageState.message, dest, flags);
        TextUtils.writeToParcel(primaryButton.text, dest, flags);
        TextUtils.writeToParcel(secondaryButton.text, dest, flags);
        dest.writeLong(duration);
    }

    /**
     * Each setter goes straight to the wrapped alert, so the alert's own checks and exceptions
     * apply unchanged.
     */
    public static class Builder {

        private final PredefinedAlert alert = new PredefinedAlert();

        public Builder addListener(AlertListener listener) {
            alert.addListener(listener);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            alert.setMessage(text);
            return this;
        }

        public Builder setPrimaryText(CharSequence text) {
            alert.setPrimaryText(text);
            return this;
        }

        public Builder setSecondaryText(CharSequence text) {
            alert.setSecondaryText(text);
            return this;
        }

        public Builder setDuration(long millis) {
            alert.setDuration(millis);
            return this;
        }

        public PredefinedAlert build() {
            return alert;
        }
    }
}
