package com.garrobex.common.ui.check;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.CommonUiResources.ResDrawable;
import com.garrobex.theme.ThemeManager;

/**
 * Toast whose text view is replaced by one styled with the current theme.
 */

public class ThemedToast extends Toast {
    /**
     * Construct an empty Toast object.  You must call {@link #setView} before you
     * can call {@link #show}.
     */
    protected ThemedToast() {
        super(null);
    }

    /**
     * Make a standard toast that just contains a text view.
     *
     * @param context  The context to use.  Usually your {@link android.app.Application}
     *                 or {@link android.app.Activity} object.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link #LENGTH_SHORT} or
     *                 {@link #LENGTH_LONG}
     */
    public static Toast makeText(Context context, int text, int duration) {
        // The platform factory still builds the toast, so its duration is kept when the view is
        // replaced below.
        Toast result = Toast.makeText(context, text, duration);
        applyThemeToToast(result);
        return result;
    }

    private static void applyThemeToToast(Toast toast) {
        View toastView = toast.getView();
        // A null or non-ViewGroup view leaves the platform toast unchanged.
        if (toastView instanceof ViewGroup) {
            Context context = toastView.getContext();
            ViewGroup htcToast = (ViewGroup) toastView;
            int childCount = htcToast.getChildCount();
            String text = null;
            for (int i = 0; i < childCount; ++i) {
                // Every child is treated as a TextView. When there are several, the last non-null
                // one supplies the text.
                TextView textView = (TextView) htcToast.getChildAt(i);
                if (textView != null) {
                    // String.valueOf turns styled text into a plain string, so spans are not
                    // carried over.
                    text = String.valueOf(textView.getText());
                }
            }

            if (text != null) {
                int textColour = ThemeManager.getInstance(context).getThemeColour(context,
                        CommonUiResources.AttrRes.bbtheme_textColourPrimary,
                        CommonUiResources.ColorRes.bbtheme_light_textColourPrimary);
                TextView refabricatedToast = new TextView(context);
                refabricatedToast.setBackground(
                        context.getDrawable(ResDrawable.commonui_themed_toast_background));
                // getDimension already returns pixels, which is why the unit is COMPLEX_UNIT_PX.
                // Passing sp here would scale the size twice.
                refabricatedToast.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(CommonUiResources.ResDimen.commonui_themed_toast_text_size));
                refabricatedToast.setTextColor(textColour);
                refabricatedToast.setText(text);
                toast.setView(refabricatedToast);
            }
        }
    }
}
