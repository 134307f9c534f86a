/*
 * Shared helpers for alert layouts: turns an explicit value or a resource id into text or a
 * drawable, the explicit value winning, and gives image buttons a common size and transparent
 * look.
 */
package com.garrobex.widget.alertview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.text.BreakIterator;

final class LayoutHelper {
    // Log tag
    private static final String TAG = "h";

    private final Context mContext;

    LayoutHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(
                "LayoutHelper cannot be instantiated with null Context");
        }

        mContext = context;
    }

    void styleButton(ImageButton button) {
        styleIcon(button);
        button.setBackgroundColor(Color.TRANSPARENT);
    }

    void styleIcon(ImageView icon) {
        // Caps height at 100 px; adjustViewBounds keeps the aspect ratio within that cap.
        icon.setMaxHeight(100);
        icon.setAdjustViewBounds(true);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * True when the first word boundary is the text's end: "OK" gives 2 of length 2, true; "Not
     * now" gives 3 of 7, false; empty text gives DONE, false.
     */
    static boolean isSingleWord(CharSequence text) {
        BreakIterator boundary = BreakIterator.getWordInstance();
        boundary.setText(text.toString());
        return boundary.next() == text.length();
    }

    /**
     * Explicit text is returned untouched; otherwise a positive resource id is loaded, and
     * anything else gives null.
     */
    CharSequence resolveText(CharSequence text, int resourceId) {
        if (text == null) {
            if (resourceId > 0) {
                text = mContext.getString(resourceId);
                if (text == null) {
                    Log.e(TAG, "Failed to load CharSequence with resource id " + resourceId);
                    throw new IllegalArgumentException("Could not resolve string with id " + resourceId);
                }
            } else {
                text = null;
            }
        }

        return text;
    }

    Drawable resolveDrawable(Drawable drawable, int resourceId) {
        if (drawable == null) {
            if (resourceId > 0) {
                drawable = mContext.getDrawable(resourceId);
            } else {
                drawable = null;
            }
        }
        return drawable;
    }
}
