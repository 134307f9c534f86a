package com.garrobex.ui.toolbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.ActionMenuView;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * An extension of {@link android.support.v7.widget.Toolbar} with additional styling options.
 * Make sure you use a {@link com.garrobex.ui.toolbar.Toolbar} with a non-AppCompat Activity or
 * a {@link com.garrobex.ui.toolbar.ToolbarCompat} with an AppCompat Activity.
 */
public class ToolbarCompat extends android.support.v7.widget.Toolbar {

    /**
     * This helper knows a lot about the internals of this toolbar.
     */
    protected final ToolbarHelper helper;

    /**
     * Create a new BBToolbarCompat for the given context
     * @param context The Context for this BBToolbarCompat to use
     */
    public ToolbarCompat (final Context context) {
        // With a null AttributeSet the helper parses no attributes and applies only its defaults,
        // including drawing behind the status bar.
        this(context, null);
    }

    /**
     * Create a new BBToolbarCompat for the given context and attribute set
     * @param context The Context for this BBToolbarCompat to use
     * @param attrs The AttributeSet for this BBToolbarCompat to use
     */
    public ToolbarCompat (final Context context, final AttributeSet attrs) {
        // Defaults to the support library toolbar style attribute rather than 0, so the theme's
        // toolbar style still applies.
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    /**
     * Create a new BBToolbarCompat for the given context, attribute set and default style
     * @param context The Context for this BBToolbarCompat to use
     * @param attrs The AttributeSet for this BBToolbarCompat to use
     * @param defStyleAttr The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme).
     */
    public ToolbarCompat (final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built after super because the helper reads this view's context and changes its
        // background and listeners. The helper throws IllegalStateException when the activity in
        // the context is not an instance of AppCompatActivity.
        helper = new ToolbarHelper(this, attrs, defStyleAttr);
    }

    /**
     * Sets a listener on this Toolbar that will be called when this Toolbar has collected a child
     * that is used in its menu. This is only useful for Toolbars which automatically apply a styling
     * to those children.
     * @param listener The listener which will be called from this Toolbar.
     */
    public void setOnMenuChildCollectedListener(final ToolbarHelper.MenuChildListener listener) {
        helper.setOnMenuChildCollectedListener(listener);
    }

    /**
     * Draws this BBToolbarCompat behind the status bar and handles the insets of the Activity View
     * so the system specified padding remain. Enabling this causes this BBToolbarCompat's minimum
     * height to be increased by the height of the status bar.
     * @param behind True to extend this BBToolbarCompat behind the status bar
     */
    public void setBehindStatusBar(final boolean behind) {
        helper.setBehindStatusBar(behind);
    }

    /**
     * Centres the title in this BBToolbarCompat horizontally.
     * @param centred True to centre the title, false to keep its original position.
     */
    public void setTitleCentreHorizontal(final boolean centred) {
        helper.setTitleCentreHorizontal(centred);
    }

    /**
     * Centres the subtitle in this BBToolbarCompat horizontally.
     * @param centred True to centre the subtitle, false to keep its original position.
     */
    public void setSubtitleCentreHorizontal(final boolean centred) {
        helper.setSubtitleCentreHorizontal(centred);
    }

    /**
     * Sets the tint colour for the navigation button in this BBToolbarCompat.
     * @param tint The colour value to tint this navigation button in, in the format 0xAARRGGBB.
     */
    public void setNavigationButtonTint(final int tint) {
        // SRC_IN keeps the icon's shape and replaces its colours with the tint.
        helper.applyNavigationButtonTint(tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets a padding on all sides of the navigation button in this BBToolbarCompat.
     * @param padding The padding in pixels for all sides of the navigation button.
     */
    public void setNavigationButtonPadding(final int padding) {
        helper.setNavigationButtonPadding(padding);
    }

    /**
     * Sets whether the navigation button in this BBToolbarCompat is centred.
     * @param centred True to centre the button, false for no alignment.
     */
    public void setNavigationButtonCentred(final boolean centred) {
        helper.setNavigationButtonCentred(centred);
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop() + helper.getStatusBarHeight();
    }

    /**
     * Gets the support ActionMenuView for this BBToolbarCompat.
     * @return The support ActionMenuView for this BBToolbarCompat
     */
    public ActionMenuView getActionMenuViewCompat() {
        return helper.getActionMenuViewCompat();
    }

    /**
     * Gets the navigation button for this BBToolbarCompat.
     * @return The navigation ImageButton for this BBToolbarCompat
     */
    public ImageButton getNavigationButton() {
        return helper.getNavigationButton();
    }

    /**
     * Gets the title TextView
     * @return The TextView which is currently being used as the title. Note that you should not pass
     *         in a CharSequence to the TextView and instead use the normal Toolbar.setTitle with
     *         whatever you would like.
     */
    public TextView getTitleTextView() {
        return helper.getTitleTextView();
    }

    /**
     * Gets the subtitle TextView
     * @return The TextView which is currently being used as the subtitle. Note that you should not
     *         pass in a CharSequence to the TextView and instead use the normal Toolbar.setSubtitle
     *         with whatever you would like.
     */
    public TextView getSubtitleTextView() {
        return helper.getSubtitleTextView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        helper.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measured widths exist only after super.onMeasure, and centring depends on them.
        helper.alignTitles();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Includes the status bar height only while the toolbar is behind it.
        return helper.getSuggestedMinimumHeight();
    }

}
