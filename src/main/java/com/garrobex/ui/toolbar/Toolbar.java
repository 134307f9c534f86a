package com.garrobex.ui.toolbar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ActionMenuView;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * An extension of {@link android.widget.Toolbar} with additional styling options.
 * Make sure you use a {@link com.garrobex.ui.toolbar.Toolbar} with a non-AppCompat Activity or
 * a {@link com.garrobex.ui.toolbar.ToolbarCompat} with an AppCompat Activity.
 */
public class Toolbar extends android.widget.Toolbar {

    /**
     * This helper knows a lot about the internals of this toolbar.
     */
    protected final ToolbarHelper helper;

    /**
     * Create a new Toolbar for the given context
     * @param context The Context for this Toolbar to use
     */
    public Toolbar (final Context context) {
        // Passes a null AttributeSet, so the helper skips all attribute parsing and applies only
        // its defaults, including drawing behind the status bar.
        this(context, null);
    }

    /**
     * Create a new Toolbar for the given context and attribute set
     * @param context The Context for this Toolbar to use
     * @param attrs The AttributeSet for this Toolbar to use
     */
    public Toolbar (final Context context, final AttributeSet attrs) {
        // Uses the platform toolbar style attribute as the default style attribute, like
        // ToolbarCompat, which passes its toolbar style attribute here.
        this(context, attrs, android.R.attr.toolbarStyle);
    }

    /**
     * Create a new Toolbar for the given context, attribute set and default style
     * @param context The Context for this Toolbar to use
     * @param attrs The AttributeSet for this Toolbar to use
     * @param defStyleAttr The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may either be an
     *        attribute resource, whose value will be retrieved from the current theme, or an
     *        explicit style resource.
     */
    public Toolbar (final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Create a new Toolbar for the given context, attribute set, default style and default style
     * resource.
     * @param context The Context for this Toolbar to use
     * @param attrs The AttributeSet for this Toolbar to use
     * @param defStyleAttr The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may either be an
     *        attribute resource, whose value will be retrieved from the current theme, or an
     *        explicit style resource.
     * @param defStyleRes A resource identifier of a style resource that supplies default values for
     *        the view, used only if defStyleAttr is 0 or can not be found in the theme. Can be 0
     *        to not look for defaults.
     */
    public Toolbar (final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The helper must be built after super, because it reads this view's context and sets its
        // background, elevation and hierarchy listener. It throws IllegalStateException when the
        // activity found in the context is an instance of AppCompatActivity, since that case needs ToolbarCompat.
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
     * Draws this toolbar behind the status bar and handles the insets of the Activity View so the
     * system specified padding remain. Enabling this causes this toolbars minimum height to be
     * increased by the height of the status bar.
     * @param behind True to extend this toolbar behind the status bar
     */
    public void setBehindStatusBar(final boolean behind) {
        helper.setBehindStatusBar(behind);
    }

    /**
     * Centres the title in this toolbar horizontally.
     * @param centred True to centre the title, false to keep its original position.
     */
    public void setTitleCentreHorizontal(final boolean centred) {
        helper.setTitleCentreHorizontal(centred);
    }

    /**
     * Centres the subtitle in this toolbar horizontally.
     * @param centred True to centre the subtitle, false to keep its original position.
     */
    public void setSubtitleCentreHorizontal(final boolean centred) {
        helper.setSubtitleCentreHorizontal(centred);
    }

    /**
     * Sets the tint colour for the navigation button in this toolbar.
     * @param tint The colour value to tint this navigation button in, in the format 0xAARRGGBB.
     */
    public void setNavigationButtonTint(final int tint) {
        // SRC_IN fills the icon's opaque area with the tint and keeps the icon's alpha shape.
        helper.applyNavigationButtonTint(tint, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets a padding on all sides of the navigation button in this toolbar.
     * @param padding The padding in pixels for all sides of the navigation button.
     */
    public void setNavigationButtonPadding(final int padding) {
        helper.setNavigationButtonPadding(padding);
    }

    /**
     * Sets whether the navigation button in this toolbar is centred.
     * @param centred True to centre the button, false for no alignment.
     */
    public void setNavigationButtonCentred(final boolean centred) {
        helper.setNavigationButtonCentred(centred);
    }

    @Override
    public int getPaddingTop() {
        // The status bar height is reported as extra top padding, so content is placed below the
        // area the status bar covers.
        return super.getPaddingTop() + helper.getStatusBarHeight();
    }

    /**
     * Gets the ActionMenuView for this Toolbar.
     * @return The ActionMenuView for this Toolbar
     */
    public ActionMenuView getActionMenuView() {
        return helper.getActionMenuView();
    }

    /**
     * Gets the navigation button for this Toolbar.
     * @return The navigation ImageButton for this Toolbar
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
        // Runs after super so the toolbar reports itself as attached. The pending padding and
        // centring that the helper replays are only applied while attached.
        helper.onAttachedToWindow();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure because centring needs the measured widths of the toolbar and
        // of the title views.
        helper.alignTitles();
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // Replaces the platform minimum entirely: the action bar height, plus the status bar
        // height while drawn behind it.
        return helper.getSuggestedMinimumHeight();
    }

}
