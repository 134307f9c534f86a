/*
 * Inflates the tags_list_item layout into this view and keeps references to its title, status,
 * description, information, message, image, delete and view-details children, exposing setters for
 * their text and visibility. A soft-focus flag adds a custom drawable state so backgrounds can
 * highlight the row without real focus. Three coloring schemes exist. applyColors uses overridable
 * color getters and tints the images. applyLightTheme uses color state lists and an overlay
 * background on this view. applyDarkTheme colors rootLayout and the text views with dark color
 * state lists.
 */
package com.garrobex.widget.tags;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Implements SoftFocusable so an adapter such as TagAdapter can mark the first row through
 * setSoftFocus.
 */
public class TagListItem extends TagItemView implements SoftFocusable {

  /**
   * A one-element state set merged into the drawable state while soft focus is on, so background
   * selectors can match state_soft_focus.
   */
  private static final int[] SOFT_FOCUS_STATE_SET = { TagsResources.attr.state_soft_focus };

  private ImageView leftImage;
  private TextView titleView;
  private TextView statusView;
  private TextView descriptionView;
  private TextView informationView;
  private TextView messageView;
  private ImageView rightImage;
  private ImageView deleteImage;
  private TextView viewDetailsView;
  /**
   * Read by onCreateDrawableState; change it only through setSoftFocus, which also refreshes the
   * drawable state.
   */
  private boolean softFocus;
  private LinearLayout rootLayout;

  public TagListItem(Context context) {
    this(context, null);
  }

  /**
   * Inflates with attachToRoot true, so the layout's views become children of this view; each
   * lookup below returns null if the layout lacks that id.
   */
  public TagListItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(TagsResources.layout.tags_list_item, this, true);

    rootLayout = findViewById(TagsResources.id.stRootLayout);
    leftImage = findViewById(TagsResources.id.liLeftImage);
    titleView = findViewById(TagsResources.id.liTitleTextView);
    statusView = findViewById(TagsResources.id.liStatusTextView);
    descriptionView = findViewById(TagsResources.id.liDescriptionTextView);
    informationView = findViewById(TagsResources.id.liInformationTextView);
    messageView = findViewById(TagsResources.id.liMessageTextView);
    rightImage = findViewById(TagsResources.id.liRightImage);
    deleteImage = findViewById(TagsResources.id.liDeleteImage);
    viewDetailsView = findViewById(TagsResources.id.liViewDetails);
  }

  public ImageView getLeftImageView() {
    return leftImage;
  }

  public String getTitle() {
    return titleView.getText().toString();
  }

  public void setTitle(String title) {
    titleView.setText(title);
  }

  /**
   * Takes View.VISIBLE, INVISIBLE or GONE; GONE also frees the title's space in the layout.
   */
  public void setTitleVisibility(int visibility) {
    titleView.setVisibility(visibility);
  }

  public String getStatus() {
    return statusView.getText().toString();
  }

  public void setStatus(String status) {
    statusView.setText(status);
  }

  public CharSequence getInformation() {
    return informationView.getText();
  }

  public void setInformation(CharSequence info) {
    informationView.setText(info);
  }

  public void setInformationVisibility(int visibility) {
    informationView.setVisibility(visibility);
  }

  public void hideViewDetails(){
    // GONE removes the link from layout, so the remaining views close up the gap.
    viewDetailsView.setVisibility(GONE);
  }

  public void showViewDetails() {viewDetailsView.setVisibility(VISIBLE);}

  public void setViewDetailsOnClickListener(OnClickListener onClickListener) {
    viewDetailsView.setOnClickListener(onClickListener);
  }

  public String getMessage() {
    return messageView.getText().toString();
  }

  public void setMessage(String message) {
    messageView.setText(message);
  }

  public void setMessageVisibility(int visibility) {
    messageView.setVisibility(visibility);
  }

  public String getDescription() {
    return descriptionView.getText().toString();
  }

  public void setDescription(String description) {
    descriptionView.setText(description);
  }

  public ImageView getRightImageView() {
    return rightImage;
  }

  @Override
  public void setSoftFocus(boolean softFocus) {
    // refreshDrawableState makes the view call onCreateDrawableState again, so the new flag
    // reaches the background at once.
    this.softFocus = softFocus;
    refreshDrawableState();
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Asks the superclass for one extra slot, which mergeDrawableStates fills with the soft-focus
    // state; without that slot the merge would overrun the array.
    if (softFocus) {
      // Need one state at the end for soft focus
      final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
      mergeDrawableStates(drawableState, SOFT_FOCUS_STATE_SET);
      return drawableState;
    }
    else {
      return super.onCreateDrawableState(extraSpace);
    }
  }

  public ImageView getDeleteImageView() {
    return deleteImage;
  }

  /**
   * Uses the protected color getters, so a subclass recolors this scheme by overriding them; the
   * delete and left images get a color filter, which applyLightTheme clears.
   */
  public void applyColors() {
    setBackgroundColor(getBackgroundColor());
    titleView.setTextColor(getTitleTextColor());
    descriptionView.setTextColor(getDescriptionTextColor());
    informationView.setTextColor(getInformationTextColor());
    viewDetailsView.setTextColor(getViewDetailsTextColor());
    deleteImage.setColorFilter(getDeleteButtonColor());
    getLeftImageView().setColorFilter(getLeftImageColor());
  }

  /**
   * Color state lists let the text color vary with the view's state; the overlay background goes
   * on this view, whereas applyDarkTheme colors rootLayout.
   */
  public void applyLightTheme() {
    ColorStateList fontPrimaryColorStates = getResources().getColorStateList(
        TagsResources.color.tags_list_item_font_primary);
    ColorStateList fontSecondaryColorStates = getResources().getColorStateList(
        TagsResources.color.tags_list_item_font_secondary);
    // Set colors and background.
    setBackgroundResource(TagsResources.drawable.tags_list_item_overlay);
    titleView.setTextColor(fontPrimaryColorStates);
    descriptionView.setTextColor(fontSecondaryColorStates);
    informationView.setTextColor(fontSecondaryColorStates);
    viewDetailsView.setTextColor(fontPrimaryColorStates);
    deleteImage.clearColorFilter();
    getLeftImageView().clearColorFilter();

  }

  /**
   * Each getter resolves a color resource to an ARGB int at call time, for use by applyColors.
   */
  protected int getBackgroundColor(){
    return getResources().getColor(TagsResources.color.tags_email_active_address_highlight);
  }

  protected int getTitleTextColor(){
    return getResources().getColor(android.R.color.white);
  }

  /**
   * Sets only rootLayout's background and four text colors; backgrounds, color filters and status
   * or message colors from an earlier scheme stay as they were.
   */
  public void applyDarkTheme() {
    ColorStateList fontPrimaryColorStateDark = getResources()
        .getColorStateList(TagsResources.color.tags_list_item_font_primary_dark);
    ColorStateList fontSecondaryColorStateDark = getResources().getColorStateList(TagsResources.color.tags_list_item_font_secondary_dark);
    // A fixed dark gray, not taken from a resource.
    rootLayout.setBackgroundColor(Color.rgb(35, 35, 35));
    // Set colors and background.
    titleView.setTextColor(fontPrimaryColorStateDark);
    descriptionView.setTextColor(fontSecondaryColorStateDark);
    informationView.setTextColor(fontSecondaryColorStateDark);
    viewDetailsView.setTextColor(fontPrimaryColorStateDark);
  }

  protected int getDescriptionTextColor(){
    return getResources().getColor(android.R.color.white);
  }

  protected int getInformationTextColor(){
    return getResources().getColor(android.R.color.white);
  }

  protected int getViewDetailsTextColor(){
    return getResources().getColor(android.R.color.white);
  }

  protected int getDeleteButtonColor(){
    return getResources().getColor(android.R.color.white);
  }

  protected int getLeftImageColor(){
    return getResources().getColor(android.R.color.white);
  }

  /**
   * The cast needs the parent layout to give MarginLayoutParams, or it throws ClassCastException;
   * setLayoutParams re-applies them so a new layout pass happens.
   */
  public void setTitleMargins(int horizontalLeft, int verticalTop, int horizontalRight, int verticalBottom) {
    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
    marginLayoutParams.setMargins(horizontalLeft, verticalTop, horizontalRight, verticalBottom);
    titleView.setLayoutParams(marginLayoutParams);
  }

  public void setDescriptionVisibility(int visibility) {
    descriptionView.setVisibility(visibility);
  }

  public void setStatusVisibility(int visibility) {
    statusView.setVisibility(visibility);
  }

  /**
   * Above 1 the text may wrap, otherwise it is forced onto one line; setMaxLines runs last because
   * setSingleLine changes the line limit itself. For 3, wrapping is on and capped at three lines.
   */
  public void setDescriptionMaxLines(int maxLines) {
    if (maxLines > 1) {
      descriptionView.setSingleLine(false);
    } else {
      descriptionView.setSingleLine(true);
    }
    descriptionView.setMaxLines(maxLines);
  }
}
