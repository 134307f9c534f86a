/*
 * Builds a permission-request slide. The constructor inflates the shared slide layout, fills in
 * the image, title and subtitle, then appends three views to the body: a learn-more button, a
 * grant button and a hidden "granted" label. bind stores the listener and sets visibility so that
 * one of the grant button and the granted label shows, depending on whether the permissions are
 * already held. onClick routes each button to a hook that forwards to the bound listener, and
 * those hooks do nothing while no listener is bound.
 */
package com.garrobex.pim.slideshow.permission;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.pim.slideshow.R;

public class PermissionSlide extends ActionSlideBase {

    protected final TextView learnMoreButton;

    protected final TextView grantButton;

    protected final TextView grantedLabel;

    /**
     * Null until bind is called; both click hooks check it, so taps before binding are ignored.
     */
    protected IntroSlideView listener;

    public PermissionSlide(Context context) {
        this(context, null);
    }

    public PermissionSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PermissionSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PermissionSlide(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        inflate(context, R.layout.slideshow_slide, this);

        Resources r = context.getResources();

        /* Set image and title. After this, the whole image is padded by the same padding. */

        ImageView slideImage = findViewById(R.id.slideshow_image);
        // getDimension returns a float in pixels and the cast truncates it, so 12.7 becomes 12;
        // the same padding goes on all four sides.
        int padding = (int)r.getDimension(R.dimen.slideshow_permission_image_padding);
        slideImage.setImageResource(R.drawable.slideshow_permission_image);
        slideImage.setPaddingRelative(padding, padding, padding, padding);

        TextView slideTitle = findViewById(R.id.slideshow_title);
        slideTitle.setText(context.getString(R.string.slideshow_permission_slide_title));

        TextView slideSubtitle = findViewById(R.id.slideshow_subtitle);
        // The subtitle is formatted with the app's display name, looked up through the label
        // resource id in the application info.
        slideSubtitle.setText(context.getString(R.string.slideshow_permission_slide_subtitle,
                context.getString(context.getApplicationInfo().labelRes)));

        LinearLayout body = findViewById(R.id.slideshow_body);
        // Animates visibility changes, such as bind swapping the grant button for the granted
        // label.
        body.setLayoutTransition(new LayoutTransition());
        // Only the granted label uses these params; each button gets its own fresh params from
        // createButtonLayoutParams.
        LinearLayout.LayoutParams buttonLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.gravity = Gravity.CENTER;

        learnMoreButton = createActionButton();
        learnMoreButton.setText(R.string.slideshow_learn_more);
        body.addView(learnMoreButton, createButtonLayoutParams());

        grantButton = createActionButton();
        grantButton.setText(R.string.slideshow_grant_permissions);
        body.addView(grantButton,  createButtonLayoutParams());

        int checkDimension = (int)r.getDimension(R.dimen.slideshow_check_dimension);
        int checkPadding = (int)r.getDimension(R.dimen.slideshow_permission_permissions_granted_icon_padding);
        // Wrapping the context in the button text style gives the label the same text look as the
        // buttons.
        grantedLabel = new AppCompatTextView(new ContextThemeWrapper(context, R.style.slideshow_Text_Button));
        // Stays hidden until bind finds the permissions already granted.
        grantedLabel.setVisibility(GONE);
        grantedLabel.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.slideshow_check, 0);
        grantedLabel.setCompoundDrawablePadding(checkPadding);
        grantedLabel.setText(R.string.slideshow_permissions_granted);
        // The check icon sits at the end, so the start padding is the icon width plus twice the
        // gap to balance it. With a 24px check and an 8px gap, the start padding is 40px and the
        // end padding is 0.
        grantedLabel.setPaddingRelative(checkDimension + checkPadding * 2, grantedLabel.getPaddingTop(),
               0, grantedLabel.getPaddingBottom());
        body.addView(grantedLabel, buttonLayoutParams);
    }

    /**
     * learnIntent only decides whether the learn-more button shows; it is not stored. A null
     * permissions array counts as not granted, so the grant button shows.
     */
    public void bind(IntroSlideView listener, String[] permissions, Intent learnIntent) {
        this.listener = listener;
        learnMoreButton.setVisibility(learnIntent == null ? GONE : VISIBLE);

        // The short-circuit keeps hasPermissions from ever being called with a null array.
        boolean granted = permissions != null && IntroSlideView.hasPermissions(getContext(),
                                                                                permissions);
        grantButton.setVisibility(granted ? GONE : VISIBLE);
        grantedLabel.setVisibility(granted ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Compares identity against the two buttons made in the constructor; clicks from any other
        // view fall through and do nothing.
        if (v == learnMoreButton) {
            onLearnMoreClicked();
        } else if (v == grantButton) {
            onGrantClicked();
        }
    }

    protected void onLearnMoreClicked() {
        if (listener != null) {
            listener.openLearnIntent();
        }
    }

    protected void onGrantClicked() {
        if (listener != null) {
            listener.requestPermissions();
        }
    }
}
