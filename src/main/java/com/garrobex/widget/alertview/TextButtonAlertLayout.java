package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

/**
 * Lays out a {@link TextButtonAlert}: its message and text buttons are drawn by
 * {@link AlertLayout} as those of a {@link PredefinedAlert}, with the clicks still reported for
 * the text button alert through its binder.
 */
@SuppressLint("ViewConstructor")
final class TextButtonAlertLayout extends FrameLayout {

    TextButtonAlertLayout(Context context, TextButtonAlert alert, ButtonBinder listener, int[] defaults) {
        super(context);
        final PredefinedAlert.Builder builder = new PredefinedAlert.Builder()
                .setMessage(alert.getMessageState().message);
        if (alert.getPrimaryButton().type == TextButtonAlert.ButtonSpec.ButtonType.TEXT) {
            builder.setPrimaryText(alert.getPrimaryButton().text);
        }
        if (alert.hasSecondaryButton()) {
            builder.setSecondaryText(alert.getSecondaryButton().text);
        }
        addView(builder.build().createView(context, this, listener, defaults));
    }
}
