package com.garrobex.widget.callout;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * A popup window that can be used as an instructional hint to the user. The callout
 * will point to an anchor, or be constrained to a size. The callout can also optionally be customized:
 * a callout title can be used to supplement the hint and a callout color can be set.
 */
public class Callout {

    private View anchor = null;
    private HintLayout popup = null;
    private CharSequence text = "";
    private int offset = 0;
    private ArrayList<HintDismissListener> listeners = null;

    private boolean dismissOnTouch = true;
    private boolean cancelable;
    private boolean focusable;

    private boolean customized; // this true if the user is going to use the action bar....
    private int color;
    private View.OnClickListener clickListener;
    private String title;
    private int style;
    private boolean hasStyle;

    private int width;
    private int height;
    private boolean themeColorSet;
    private boolean colorSet;

    /**
     * Defaults shared by the public constructor: cancelable, dismissed on touch, and the standard
     * color via setColor, so colorSet starts true.
     */
    private Callout() {
        listeners = new ArrayList<HintDismissListener>();
        cancelable = true;
        setColor(ResourceIds.Colors.minion_yellow_900);
    }

    /**Constructs a hint using the specified anchor view. The callout will point to the anchor.
     * @param anchor the anchor view to attach the hint too.
     * @param text the text to appear in the hint body message.
     */
    public Callout(View anchor, CharSequence text) {
        this();

        this.anchor = anchor;
        this.text = text;
    }



    /**
     * Dismisses the callout if it is already shown. Calling this will cause the balloon to be removed.
     */
    public void dismiss() {
        if (popup != null) {
            popup.dismiss();
            // Dropping the reference makes the next createPopup build a fresh HintLayout from the
            // stored settings.
            popup = null;
        }
    }

    /**
     * Gets the callout's text.
     *
     * @return the text of the callout
     */
    public CharSequence getText() {
        return text;
    }

    /**
     * Sets the vertical offset of the callout window. This value is calculated from the callout layer
     * by computing the window offset on screen.
     *
     */
    void setOffset(int offset) {
        // Stored as well as forwarded so a popup created later still gets the offset.
        this.offset = offset;
        if (popup != null) {
            popup.setStatusBarOffset(offset);
        }
    }


    /**
     * Specifies whether the user can cancel the callout. Cancelable callout's have arrow visibility set to true,
     * all other callout's have arrows disbaled.
     *
     * @param cancelable if true the callout can be canceled, false if the callout cannot
     *
     * @see com.garrobex.widget.callout.Callout
     */
    public void setCancelable(boolean cancelable) {
        // Arrow visibility always follows cancelable, on a live popup and at creation.
        this.cancelable = cancelable;
        if (popup != null) {
            popup.setArrowVisible(cancelable);
        }
    }

    /**
     * Sets the theme color for a custom layout callout.
     *
     * @param color to set the background to
     *
     * @see com.garrobex.widget.callout.Callout
     */
    public void setThemeColor(int color) {
        // Theme color and standard color exclude each other; whichever setter ran last decides the
        // background at createPopup.
        themeColorSet = true;
        colorSet = false;
        this.color = color;

        if (popup != null) {
            popup.makeBackgroundTransparent();
        }
    }

    /**
     * Sets the color for a standard layout callout.
     *
     * @param color to set the background to
     *
     * @see com.garrobex.widget.callout.Callout
     */
    public void setColor(int color) {
        colorSet = true;
        themeColorSet = false;
        this.color = color;

        if (popup != null) {
            popup.applyDarkBackground();
        }
    }

    /**
     * On a live popup this only toggles the action bar; title, action visibility, listener and
     * text color are applied only when the popup is created.
     */
    public void setCustomized(boolean customized) {
        this.customized = customized;

        if (popup != null) {
            popup.setActionBarVisible(customized);
        }
    }

    /**
     * Sets the callout title for a custom layout callout
     *
     * @param title the title to show
     *
     * @see com.garrobex.widget.callout.Callout
     */
    public void setTitle(String title) {
        this.title = title;

        if (popup != null) {
            popup.setActionText(title);
        }
    }


    /** Enables or disables a hint being dismissed when touched. Enabled by default.
     * The setting is applied when the popup is created.
     *
     * @param enabled if true then the callout will be dismissed on first touch
     */
    public void setDismissOnTouch(boolean enabled) {
        dismissOnTouch = enabled;
    }

    /**
     * Creates the popup for this callout if it does not exist yet and applies the current settings to it.
     */
    HintLayout createPopup(Context context) {

        // Settings are applied only when the popup is built; an existing popup is returned
        // unchanged, so later changes must go through the setters.
        if (popup == null) {
            // With an anchor the popup points at it; otherwise it is sized by width and height.
            if (anchor != null) {
                popup = new HintLayout(context, anchor, text, listeners);
            } else {
                popup = new HintLayout(context, width, height, text, listeners);
            }
            popup.setStatusBarOffset(offset);
            popup.setArrowVisible(cancelable);
            popup.setDismissOnTouch(dismissOnTouch);

            if (themeColorSet) {
                popup.makeBackgroundTransparent();
            }

            if (colorSet) {
                popup.applyDarkBackground();
            }

            // Action bar settings are applied only for customized callouts; otherwise title and
            // listener are ignored.
            if (customized) {
                //Show the action bar
                popup.setActionBarVisible(true);
                popup.setActionText(title);
                popup.setActionVisible(focusable);
                if (clickListener != null) {
                    popup.setActionListener(clickListener);
                }

                if (hasStyle) {
                    popup.setActionTextColor(style);
                }
            }
        }
        return popup;
    }
}
