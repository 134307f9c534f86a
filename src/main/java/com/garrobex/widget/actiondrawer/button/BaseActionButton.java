/*
 * Builds a clickable vertical button from an inflated layout holding an image button and a text
 * label, and implements ActionButtonView on those child views. Resource-id setters resolve strings
 * or drawables and delegate to the String and Drawable overloads, and zero, empty or unresolvable
 * input hides the image or label. Selection is written into the shared ButtonDataUIState whenever
 * setSelected runs. On each attach, LayoutListener copies that stored flag back onto the button
 * and its children once the view is visible and laid out, so a detached and re-attached button
 * shows its saved selection.
 */
package com.garrobex.widget.actiondrawer.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.TooltipCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.widget.actiondrawer.ButtonDataUIState;
import com.garrobex.widget.actiondrawer.R;

/**
 * A basic ActionButton that generic implement function.
 */
public class BaseActionButton
        extends LinearLayout
        implements ActionButtonView {


    /**
     * Label view, looked up by id after inflation; the setters check it for null before use.
     */
    TextView textView;

    /**
     * Container around the image and label; getButtonLayout exposes it as the button's root
     * layout.
     */
    RelativeLayout buttonLayout;

    ImageButton imageButton;

    /**
     * Plain value stored and returned by setButtonType and getButtonType; nothing in this class
     * reads it otherwise.
     */
    int buttonType;

    boolean canReplaceIcon;

    /**
     * Created once per button and reused on every attach to sync the selected state after layout.
     */
    LayoutListener layoutListener;

    /**
     * Contains UI specific state for this button.
     */
    ButtonDataUIState buttonDataUIState;

    public BaseActionButton(Context context) {
        this(context, null);
    }

    public BaseActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must run first so the child lookups are set before any setter runs; the listener
     * is only needed once the view is attached.
     */
    public BaseActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        layoutListener = new LayoutListener();
    }

    void initViews() {
        // Passing this as root adds the inflated layout's views to this LinearLayout, so the
        // findViewById calls below can find them.
        inflate(getContext(), R.layout.action_button, this);

        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        setFocusable(true);

        buttonLayout = findViewById(R.id.action_button_container);
        imageButton = findViewById(R.id.action_drawer_button_image);
        textView = findViewById(R.id.action_drawer_button_text);
    }

    /**
     * Adjust the padding so the icon and text appear in the correct positions.
     */
    public void adjustButtonPadding() {
        final View buttonContainer = findViewById(R.id.action_button_container);
        final LayoutParams params = (LayoutParams) buttonContainer.getLayoutParams();
        // The container gets a fixed row height from resources, and the same vertical padding top
        // and bottom centres the content within it.
        params.height = (int) getResources().getDimension(R.dimen.bar_row_height);
        final int verticalPadding = (int) getResources().getDimension(R.dimen.bar_button_vertical_padding);
        buttonContainer.setPadding(0, verticalPadding, 0, verticalPadding);
        buttonContainer.setLayoutParams(params);
    }

    @Override
    public void setImage(int imageResourceId) {

        if (imageButton == null) {
            return;
        }

        // Zero means no image: the image is hidden with INVISIBLE rather than GONE, so it still
        // takes its space in the layout.
        if (imageResourceId == 0) {
            imageButton.setVisibility(View.INVISIBLE);
            return;
        }

        setImage(ContextCompat.getDrawable(getContext(), imageResourceId));
    }

    @Override
    public void setImage(Drawable image) {

        if (imageButton == null) {
            return;
        }

        if (image == null) {
            imageButton.setVisibility(View.INVISIBLE);
        } else {
            // The drawable is set as the background, which is why getImage reads the background
            // and setColorStateList tints the background.
            imageButton.setVisibility(View.VISIBLE);
            // mutate gives this button its own drawable state, so a later background tint does not
            // change other users of the same drawable resource.
            imageButton.setBackground(image.mutate());
        }
    }

    @Override
    public void setText(int textResourceId) {
        // An id of 0 or one that is not found becomes null, which hides the label through
        // setText(String).
        setText(getStringOrNull(textResourceId));
    }

    @Override
    public void setTooltipText(int tooltipResourceId) {
        setTooltipText(getStringOrNull(tooltipResourceId));
    }

    @Override
    public void setContentDescription(int contentDescriptionResourceId) {
        // Same lookup as getStringOrNull: zero or a missing resource leaves the description null.
        String description = null;
        if (contentDescriptionResourceId != 0) {
            try {
                description = getContext().getResources().getString(contentDescriptionResourceId);
            } catch (Resources.NotFoundException nfe) {
                // no-op
            }
        }
        setContentDescription(description);
    }

    @Override
    public void setText(String text) {

        if (textView == null) {
            return;
        }
        if (imageButton != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
            // With no text the label is GONE and the image loses its top alignment; with text the
            // image is pinned to the top so the label fits below it.
            if (text == null || text.isEmpty()) {
                lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                textView.setVisibility(View.GONE);
            } else {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                textView.setVisibility(View.VISIBLE);
            }
            // The rule changes take effect only once the params are set back on the view.
            imageButton.setLayoutParams(lp);
        }

        // Null is passed on as well, so the label is cleared even when it is hidden.
        textView.setText(text);
    }

    @Override
    public void setTooltipText(String tooltipText) {
        // Null or empty text leaves any tooltip already set in place rather than clearing it.
        if (!TextUtils.isEmpty(tooltipText)) {
            TooltipCompat.setTooltipText(this, tooltipText);
        }
    }

    public String getText() {
        // Empty text is reported as null, matching setText, which treats null and empty the same
        // way.
        String value = textView == null ? null : textView.getText().toString();
        if (value != null && value.isEmpty()) {
            value = null;
        }
        return value;
    }

    public Drawable getImage() {
        // A hidden image, as after setImage with 0 or null, is reported as null even though a
        // background may still be set.
        return imageButton == null || imageButton.getVisibility() != VISIBLE ? null : imageButton.getBackground();
    }

    public void setColorStateList(ColorStateList colorStateList) {

        // A null list is ignored, so the current tint and text colour stay.
        if (colorStateList == null) {
            return;
        }

        if (imageButton != null) {
            imageButton.setBackgroundTintList(colorStateList);
        }

        if (textView != null) {
            textView.setTextColor(colorStateList);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public ViewGroup getButtonLayout() {
        return buttonLayout;
    }

    public void setButtonType(int buttonType) {
        this.buttonType = buttonType;
    }

    public int getButtonType() {
        return buttonType;
    }

    public void setCanReplaceIcon(boolean canReplaceIcon) {
        this.canReplaceIcon = canReplaceIcon;
    }

    private String getStringOrNull(int stringResId) {
        String value = null;
        // Zero is never looked up, and a missing resource is swallowed, so callers always get
        // either a string or null.
        if (stringResId != 0) {
            try {
                value = getContext().getResources().getString(stringResId);
            } catch (Resources.NotFoundException nfe) {
                // no-op
            }
        }
        return value;
    }

    /**
     * Set the ButtonDataUIState of the ActionButtonView which holds the UI
     * state of this button.
     *
     * @param buttonDataUIState
     */
    @Override
    public void setButtonDataUIState(
            ButtonDataUIState buttonDataUIState) {
        this.buttonDataUIState = buttonDataUIState;
    }

    /**
     * Retrieve the ButtonDataUIState form ActionButtonView
     *
     * @return buttonDataUIState
     */
    public ButtonDataUIState getButtonDataUIState() {
        return buttonDataUIState;
    }

    /**
     * Set ActionButtonView selected state and save the state in the
     * ButtonDataUIState if there is one
     *
     * @param selected
     */
    @Override
    public void setSelected(boolean selected) {
        // The flag is copied into the shared state so it survives detach and is re-applied on the
        // next attach.
        super.setSelected(selected);
        if (buttonDataUIState != null) {
            buttonDataUIState.setSelected(selected);
        }
    }

    /**
     * Set the text and image of this ActionButtonView unselected when it is
     * detached from the window
     */
    @Override
    public void onDetachedFromWindow() {
        // Only the children are cleared; the flag stored in the state is kept so onGlobalLayout
        // can restore it after re-attach.
        if (buttonDataUIState != null) {
            // Resetting button state to unselected when this view is detached
            // from view hierarchy
            textView.setSelected(false);
            imageButton.setSelected(false);
        }

        super.onDetachedFromWindow();
    }

    /**
     * Add a layoutListener to this ActionButtonView to ensure the Selected state
     * is updated when laid out
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after super so the view is attached to a view tree whose observer can take the
        // listener.
        layoutListener.syncSelectionOnLayout();
    }

    private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Listen for global layout. The listener will get triggered once this
         * button is visible and has been laid out on the screen.
         */
        void syncSelectionOnLayout() {

            final BaseActionButton button = BaseActionButton.this;

            // A visible, already laid-out button is synced at once, because no later global layout
            // may come; otherwise the sync waits for the next layout pass.
            if (button.getVisibility() == View.VISIBLE && button.isLaidOut()) {
                onGlobalLayout();
            } else {
                button.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        /**
         * When this button is laid out, make sure its selected state is
         * synced to its data.
         */
        @Override
        public void onGlobalLayout() {
            final BaseActionButton button = BaseActionButton.this;

            // Removed first so the sync runs once per attach; the next attach registers it again
            // if needed.
            button.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            /* re-apply the selected state to the text and image button. */
            if (button.buttonDataUIState != null) {
                // The stored flag is written to the button and both children, so all three match
                // the state; with no state nothing changes.
                button.setSelected(button.buttonDataUIState.isSelected());
                button.textView.setSelected(button.buttonDataUIState.isSelected());
                button.imageButton.setSelected(button.buttonDataUIState.isSelected());
            }

        }
    }
}
