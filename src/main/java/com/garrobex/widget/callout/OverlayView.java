package com.garrobex.widget.callout;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * This class is to display and associate a tooltip hint with a view.
 *
 */
public class OverlayView {

    public enum HighlightShape {
        CIRCLE, RECTANGLE
    }

    /**
     * The view layer that's rendered onto the activity.
     */
    private Overlay layer;

    /**
     * Set of listeners to be notified when the Overlay instance is dismissed.
     */
    private ArrayList<OverlayDismissListener> listeners = null;

    private OverlayView(Context context) {

        layer = new Overlay(context);
        listeners = new ArrayList<>();

        layer.setDismissListener(new Overlay.DismissListener() {
            @Override
            public void onDismissed(OverlayDismissListener.DismissReason reason) {
                // Listeners run in the order they were added. After that the layer is released, so
                // later guarded calls throw.
                for (OverlayDismissListener listener : listeners) {
                    listener.onDismiss(reason);
                }

                layer = null;
            }
        });

        // Defaults: opacity 10 gives an alpha of 0.85, and no highlight margin.
        setOpacityLevel(10);
        setHighlightMargin(0);
    }

    /**
     * Validate that the tutorial hasn't already been cleared. If it has, the caller can't
     * do much with the object anymore (particularly in terms of calling setText, etc)
     */
    private void checkNotReused()
    {
        // A null layer means the overlay was dismissed; the instance cannot be used again.
        if (layer == null)
        {
            throw new IllegalStateException("You cannot reuse an OverlayView. Please create a new instance.");
        }
    }

    public OverlayView(Context context, CharSequence title, CharSequence text)
    {
        this(context);
        layer.setTitle(title);
        layer.setText(text);
    }

    /**
     * Returns null once the overlay has been dismissed.
     */
    Overlay getLayer()
    {
        return layer;
    }

    public CharSequence getText() {
        checkNotReused();
        return layer.getText();
    }

    public void resetHighlight(int zIndex) {
        checkNotReused();
        layer.resetTooltip();
    }

    public void setDismissOnOutsideTouch(boolean cancelable) {
        checkNotReused();
        layer.setTooltipCancelable(cancelable);
    }

    public void setActionText(String text) {
        checkNotReused();
        layer.setTooltipMessage(text);
    }

    public void setActionVisible(boolean visible) {
        checkNotReused();
        layer.setTooltipArrowVisible(visible);
    }

    public void setActionListener(View.OnClickListener listener) {
        checkNotReused();
        layer.setTooltipClickListener(listener);
    }

    /**
     * Adds the specified view to the list of views being highlighted by this Overlay instance.
     *
     * @param view View to highlight on the overlay.
     * @param shape The shape with which to apply to the highlight.
     * @param anchor Whether the tooltip points at this highlight.
     */
    public void highlightView(View view, OverlayView.HighlightShape shape, boolean anchor) {
        checkNotReused();
        layer.addViewHighlight(view, anchor, shape);
    }

    /**
     * Adds the specified view to the list of views being highlighted by this Overlay instance.
     *
     * @param view View to highlight on the overlay.
     * @param shape The shape with which to apply to the highlight.
     */
    public void highlightView(View view, OverlayView.HighlightShape shape) {
        highlightView(view, shape, false);
    }

    /**
     * Sets the opacity of the overlay.
     *
     * @param level A number between 1 and 10, where higher levels are more opaque.
     */
    public void setOpacityLevel(int level) {
        checkNotReused();
        if (level < 1 || level > 10) {
            throw new IllegalArgumentException("Invalid opacity level passed to Overlay::setOpacityLevel()");
        }

        // Maps levels 1..10 linearly: 1 gives 0.445 and 10 gives 0.85.
        layer.setOverlayAlpha(.4f + (level * .045f));
    }

    /**
     * Sets the amount of padding / margin to add to view highlight areas.
     *
     * @param margin Value to apply to the highlight area.
     */
    public void setHighlightMargin(int margin) {
        checkNotReused();
        // Zero is allowed; only negative values are rejected.
        if (margin < 0) {
            throw new IllegalArgumentException("Negative view highlight margin not allowed");
        }

        layer.setHighlightPadding(margin);
    }

    /**
     * Adds a listener to be notified when the overlay is dismissed.
     *
     * @param listener The listener to add.
     */
    public void addDismissListener(OverlayDismissListener listener) {
        // Unlike the other setters, this does not check for reuse.
        if (listener == null) {
            throw new IllegalArgumentException("Null reference passed to Overlay::setOnDismissListener()");
        }

        listeners.add(listener);
    }
}
