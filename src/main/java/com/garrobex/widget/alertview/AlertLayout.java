/*
 * Builds the view of a predefined alert: the constructor resolves an appearance into a layout id
 * and four colours, inflates that layout into itself, paints a flat or gradient background, then
 * fills in message, icon and buttons. Every clickable part, the layout itself included, is
 * registered with the ButtonBinder, which turns clicks into triggers. With accessibility on, the
 * alert is announced once at creation.
 */
package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("ViewConstructor")
final class AlertLayout extends RelativeLayout implements Animatable {

    private final ButtonBinder listener;
    private final TextView messageView;
    /**
     * Set only for a timed dismiss button with auto-start, so onTap can notify it; stays null
     * otherwise.
     */
    TimeoutButton dismissButton = null;

    AlertLayout(Context context, PredefinedAlert alert, ButtonBinder listener, int[] default_appearances) {
        super(context);
        // Colour slots filled by resolveAppearance: 0 background, 1 primary font, 2 secondary
        // font, 3 gradient end.
        int[] colors = { 0, 0, 0, 0 };
        int layout_id = resolveAppearance(alert.getAppearanceSpec(), default_appearances, colors);

        // A layout id of 0 means the appearance gave none, so the standard predefined alert layout
        // is inflated.
        LayoutInflater.from(context).inflate(
            layout_id > 0 ? layout_id : R.layout.layout_predefined_alert, this);

        this.listener = listener;
        // Binding the layout itself as the container makes a tap anywhere on the alert report a
        // TAP trigger.
        this.listener.setContainer(this);

        // Equal ends give a flat colour; themed appearances default the gradient end to the
        // background, so only an explicit gradient colour yields the left-to-right
        // GradientDrawable.
        if (colors[0] == colors[3])
            setBackgroundColor(colors[0]);
        else {
            setBackground(
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { colors[0], colors[3] }));
        }

        LayoutHelper helper = new LayoutHelper(context);
        messageView = bindMessage(helper, alert, colors);
        bindButtons(helper, alert.getButtonLayout(), colors, listener);

        AccessibilityManager manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Prefixes the message with the platform's alert-dialog title string in the announcement.
        if (manager != null && manager.isEnabled()) {
            AccessibilityEvent alertEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            alertEvent.getText().add(context.getString(android.R.string.dialog_alert_title) + (messageView != null ? messageView.getText() : null));
            alertEvent.setSource(this);
            alertEvent.setClassName(this.getClass().getName());
            alertEvent.setPackageName(getContext().getPackageName());
            manager.sendAccessibilityEvent(alertEvent);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Accessibility services get the generic alert title as this node's text; the message is
        // added per event below.
        info.setText(getContext().getString(android.R.string.dialog_alert_title));
    }

    @Override public void onPopulateAccessibilityEvent(AccessibilityEvent event){
        super.onPopulateAccessibilityEvent(event);
        final CharSequence message = messageView.getText();
        if (!TextUtils.isEmpty(message)){
            event.getText().add(message);
        }
    }

    /**
     * Fills colors and returns the alert layout id, or 0. Predefined appearances use the style at
     * their ordinal in defaults, so defaults needs an entry for each; CUSTOM uses its own style if
     * set, else its raw colours plus a bright or dark font style. A style of 0 reads nothing and
     * leaves the slots as passed in.
     */
    private int resolveAppearance(PredefinedAlert.Appearance spec, int[] defaults, int[] colors) {
        int appearance = 0;
        int fontColors = 0;
        int layout = 0;

        if (spec.appearance != AlertAppearance.CUSTOM) {
            appearance = defaults[spec.appearance.ordinal()];
        } else {
            if (spec.styleRes == 0) {
                colors[0] = spec.backgroundColor;
                colors[3] = spec.gradientBackgroundColor;
                if (spec.fontColor == PredefinedAlert.FontColor.BRIGHT) {
                    fontColors = R.style.FontColors_Bright;
                } else if (spec.fontColor == PredefinedAlert.FontColor.DARK) {
                    fontColors = R.style.FontColors_Dark;
                } else {
                    // Any other font colour, null included, is rejected for a raw-colour CUSTOM
                    // alert.
                    throw new UnsupportedOperationException("Only dark or bright font colors allowed");
                }
            } else {
                appearance = spec.styleRes;
            }
        }

        if (appearance != 0) {
            TypedArray appTheme = getContext().getTheme().obtainStyledAttributes(appearance, R.styleable.AlertAppearance);
            // Missing attributes fall back: background to white, gradient end to the background (a
            // flat fill), font style and layout to 0.
            colors[0] = appTheme.getColor(R.styleable.AlertAppearance_backgroundColor, Color.WHITE);
            colors[3] = appTheme.getColor(R.styleable.AlertAppearance_gradientBackgroundColor, colors[0]);
            fontColors = appTheme.getResourceId(R.styleable.AlertAppearance_fontColors, 0);
            layout = appTheme.getResourceId(R.styleable.AlertAppearance_alertLayout, 0);
            appTheme.recycle();
        }

        if (fontColors != 0) {
            TypedArray fontsTheme = getContext().getTheme().obtainStyledAttributes(fontColors, R.styleable.FontColors);
            // Both font colours default to white when the font style lacks them; with no font
            // style, slots 1 and 2 keep their incoming values.
            colors[1] = fontsTheme.getColor(R.styleable.FontColors_primaryFontColor, Color.WHITE);
            colors[2] = fontsTheme.getColor(R.styleable.FontColors_secondaryFontColor, Color.WHITE);
            fontsTheme.recycle();
        }

        return layout;
    }

    /**
     * Prefers the literal message over its resource id and tints it with the primary font colour;
     * no resolvable text aborts construction.
     */
    private TextView bindMessage(LayoutHelper helper, PredefinedAlert alert, int[] colors) {
        MessageAlert.MessageState messageState = alert.getMessageState();
        CharSequence text = helper.resolveText(messageState.message, messageState.resourceId);

        if (text != null) {
            TextView messageView = findViewById(R.id.alert_message);
            messageView.setText(text);
            messageView.setTextColor(colors[1]);

            PredefinedAlert.Icon icon = alert.getIcon();
            final Drawable iconDrawable = helper.resolveDrawable(icon.drawable, icon.resId);
            // The icon is optional; when present it takes the primary font colour as tint and
            // fills the ICON slot, so clicks on it report an ICON trigger.
            if (iconDrawable != null) {
                ImageView iconView = findViewById(R.id.alert_icon);
                iconView.setImageDrawable(iconDrawable);
                iconView.setImageTintList(ColorStateList.valueOf(colors[1]));
                listener.setIcon(iconView);
            }
            return messageView;
        } else {
            throw new IllegalArgumentException("No text in the alert");
        }

    }

    private void bindButtons(LayoutHelper helper, PredefinedAlert.ButtonLayout blayout, int[] colors, ButtonBinder listener) {
        final LinearLayout buttons;
        // With no buttons the button container is never looked up.
        if (blayout.kind == PredefinedAlert.ButtonLayout.Kind.NONE) {
            return;
        }

        buttons = findViewById(R.id.alertview_buttons);

        if (blayout.kind == PredefinedAlert.ButtonLayout.Kind.SINGLE) {
            PredefinedAlert.ButtonDef def = blayout.single.getButton();
            View singleButton = createButton(helper, def, colors[1]);
            // A DISMISS-type single button goes to the dismissing slot, so a click reports
            // BUTTON_NEUTRAL and then dismisses the alert.
            listener.setNeutralButton(singleButton, def.type == PredefinedAlert.ButtonDef.Type.DISMISS);
            buttons.addView(singleButton);
        } else if (blayout.kind == PredefinedAlert.ButtonLayout.Kind.DUAL) {
            // The negative button is added first, so it sits before the positive one, and is drawn
            // at 80% opacity; a NONE definition yields null and is skipped.
            View negative = createButton(helper, blayout.dual.getNegative(), colors[1]);
            if (negative != null) {
                negative.setAlpha(0.8f);
                listener.setNegativeButton(negative);
                buttons.addView(negative);
            }

            View positive = createButton(helper, blayout.dual.getPositive(), colors[1]);
            if (positive != null) {
                listener.setPositiveButton(positive);
                buttons.addView(positive);
            }
        } else {
            throw new UnsupportedOperationException("Unsupported ButtonLayout: " + blayout.kind.name());
        }
    }

    /**
     * Builds one button tinted with the given colour, or returns null for type NONE; unknown types
     * throw.
     */
    private View createButton(LayoutHelper helper, PredefinedAlert.ButtonDef def, int color) {
        View button;

        switch (def.type) {
            case DISMISS: {
                Drawable dismiss = getContext().getResources().getDrawable(R.drawable.ic_close_black_18dp);
                final ImageButton dismissButton;
                // A positive duration makes a TimeoutButton; only an auto-starting one is kept in
                // the field for tap forwarding. Padding is in pixels.
                if (def.duration > 0) {
                    TimeoutButton tbutton = new TimeoutButton(getContext(), color, def.duration, def.autoStart);
                    if (def.autoStart)
                        this.dismissButton = tbutton;
                    tbutton.setPadding(12, 12, 12, 12);
                    dismissButton = tbutton;
                } else {
                    dismissButton = new ImageButton(getContext());
                }
                dismissButton.setImageDrawable(dismiss);
                dismissButton.setBackgroundColor(Color.TRANSPARENT);
                dismissButton.setColorFilter(color);
                // An empty or missing description falls back to the platform's OK string so the
                // icon-only button is still announced.
                if (def.contentDescription != null && !def.contentDescription.isEmpty()) {
                    dismissButton.setContentDescription(def.contentDescription);
                } else {
                    dismissButton.setContentDescription(getContext().getString(android.R.string.ok));
                }
                button = dismissButton;
                break;
            }

            case DRAWABLE: {
                final Drawable drawable = helper.resolveDrawable(def.drawable, def.resourceId);

                ImageButton iButton = new ImageButton(getContext());
                iButton.setImageDrawable(drawable);
                helper.styleButton(iButton);
                if (def.contentDescription != null && !def.contentDescription.isEmpty()) {
                    iButton.setContentDescription(def.contentDescription);
                }
                button = iButton;
                break;
            }

            case TEXT: {
                final CharSequence text = helper.resolveText(def.text, def.resourceId);

                Button tButton = new Button(getContext());
                button = tButton;
                tButton.setText(text);
                tButton.setTextColor(color);
                tButton.setBackgroundColor(Color.TRANSPARENT);
                // Falls back to the button text when no description is given; with neither, it
                // stays unset.
                if (def.contentDescription != null && !def.contentDescription.isEmpty()) {
                    tButton.setContentDescription(def.contentDescription);
                } else if (text != null && text.length() > 0) {
                    tButton.setContentDescription(text);
                }
                break;
            }

            case NONE:
                button = null;
                break;

            default:
                throw new UnsupportedOperationException(
                    "Unsupported button type: " + def.type.name());
        }

        return button;
    }

    @Override
    public void applyFrame(AnimationFrame frame) {
        // Only opacity is applied; the frame's slide value is not used here.
        setAlpha(frame.getAlpha());
    }

    /**
     * Called by ButtonBinder on a container TAP; does nothing unless an auto-starting timed
     * dismiss button exists.
     */
    public void onTap() {
        if (dismissButton != null)
            dismissButton.onAlertTapped();
    }
}
