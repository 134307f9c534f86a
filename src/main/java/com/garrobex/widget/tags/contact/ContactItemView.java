package com.garrobex.widget.tags.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrobex.widget.tags.TagListItem;
import com.garrobex.widget.tags.TagLoadingSpinner;

/**
 * A list row showing one contact: its label as the title, the subclass's subtitle and description,
 * its warning as the information line and its photo. Rows of contacts in the warning or error
 * state take the state's colours, other rows the light or dark theme.
 */
public class ContactItemView extends TagListItem {

    private Contact contact;
    private boolean darkTheme;
    private boolean swapImageViews;
    private TagLoadingSpinner rotateAnimator;

    /**
     * Shows the spinner's frames on the delete button while the contact is loading.
     */
    private final TagLoadingSpinner.BitmapUpdateListener spinnerFrames =
            new TagLoadingSpinner.BitmapUpdateListener() {
                @Override
                public void onBitmapUpdated(Bitmap b) {
                    if (contact != null && contact.isBusy()) {
                        getDeleteImageView().setImageBitmap(b);
                    }
                }
            };

    public ContactItemView(Context context) {
        this(context, null);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Contact getContact() {
        return contact;
    }

    /**
     * Shows the given contact.
     */
    public void setContact(Contact value) {
        contact = value;
        update();
    }

    public boolean getDarkTheme() {
        return darkTheme;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
        update();
    }

    /**
     * Sets whether the photo is shown in the right image instead of the left one; applied when
     * the row binds next.
     */
    public void setSwapImageViews(boolean swap) {
        swapImageViews = swap;
    }

    /**
     * Sets the spinner shown on the delete button while the contact is loading, or null for none.
     */
    public void setRotateAnimator(TagLoadingSpinner spinner) {
        rotateAnimator = spinner;
    }

    /**
     * Hides the row's "View details" action and drops its click listener.
     */
    public void clearActions() {
        hideViewDetails();
        setViewDetailsOnClickListener(null);
    }

    /**
     * Gives the actions shown after binding the row's colours.
     */
    public void updateActions() {
        applyTheme();
    }

    protected String getTitleText() {
        return contact.getLabel();
    }

    protected String getSubtitleText() {
        return "";
    }

    protected CharSequence getDescriptionText() {
        return "";
    }

    /**
     * Binds the row to the contact.
     */
    protected void update() {
        if (contact == null) {
            return;
        }
        setTitle(getTitleText());
        final String subtitle = getSubtitleText();
        setStatus(subtitle);
        setStatusVisibility(TextUtils.isEmpty(subtitle) ? GONE : VISIBLE);
        final CharSequence description = getDescriptionText();
        setDescription(description == null ? "" : description.toString());
        setInformation(contact.getInternalWarningSequence());

        final ImageView photo = swapImageViews ? getRightImageView() : getLeftImageView();
        final ImageView other = swapImageViews ? getLeftImageView() : getRightImageView();
        photo.setImageURI(contact.getPhotoUri());
        other.setImageDrawable(null);

        if (rotateAnimator != null && contact.isBusy()) {
            rotateAnimator.addListener(spinnerFrames);
            rotateAnimator.start();
        }
        applyTheme();
    }

    private void applyTheme() {
        if (darkTheme) {
            applyDarkTheme();
        } else {
            applyLightTheme();
        }
        if (contact != null && contact.getState() >= 2) {
            applyColors();
        }
    }
}
