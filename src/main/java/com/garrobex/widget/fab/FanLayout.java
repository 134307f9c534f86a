/*
 * Hosts a root floating action button and two to five further FloatingActionButton children,
 * placing the children on an arc above the root and animating them open and closed. Touches seen
 * in onInterceptTouchEvent and onTouchEvent, and click callbacks from the buttons, are routed into
 * the inner OpenCloseAnimator. Its openProgress value (0 closed, 1 open) drives child alpha, scale
 * and elevation, the root button's close state and the alpha of the gradient drawn behind the fan.
 * The inner FanGeometry caches child centers computed from the layout size, fan position and child
 * count. requestLayout and child additions or removals invalidate that cache, and onLayout
 * recomputes it and places the views. fannedChildren is the array both inner classes share; it is
 * rebuilt from the non-root children on attach and on each arc calculation.
 */
package com.garrobex.widget.fab;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a root floating action button together with a fan/arc composed of
 * up to five additional buttons. All child buttons need to be floating action buttons.
 * The fan is animated open/closed when the root button is pressed.
 */
public class FanLayout extends ViewGroup implements FloatingActionButton.RootClickListener, FloatingActionButton.InternalClickHandler {

    private static final String TAG = FanLayout.class.getSimpleName();

    /**
     * The multiplier of the root button's radius that is used for a fan that is anchored to the root button.
     */
    private static double radiusMultiplier = 1.25;
    /**
     * Default look for a root button created by setRootButtonToDefault, read once in the
     * constructor from the FloatingActionButton attributes on this layout's own XML tag.
     */
    private final ButtonStyle buttonStyle;

    /**
     * XML-supplied sources for the root button, applied in onAttachedToWindow; zero means unset,
     * and both stay zero in edit mode because the constructor skips reading them there.
     */
    private int rootButtonLayoutId;
    private int rootButtonViewId;
    /**
     * Half the large-button diameter from resources, not the measured size of the actual root; it
     * sets the arc spacing in layoutArc and the hit radius for both the root and the child touch
     * tests.
     */
    private float rootButtonRadius;
    private FloatingActionButton rootButton;
    private FanPosition fanPosition;
    private final GradientDrawable backgroundGradient;
    private boolean backgroundEnabled;
    private int backgroundColor;
    /**
     * Reused on each positionRootButton call so layout does not allocate a Rect.
     */
    private final Rect rootButtonBounds = new Rect();
    /**
     * Start and end margins use -1 as 'not set', in which case relayout falls back to the left or
     * right margin; bottom, left and right default to fan_root_default_margin.
     */
    private int rootButtonStartMargin;
    private int rootButtonEndMargin;
    private int rootButtonLeftMargin;
    private int rootButtonRightMargin;
    private int rootButtonBottomMargin;
    /**
     * Holders for the non-root children with their computed centers and animation order; null
     * whenever the non-root child count is outside 2 to 5, and every reader checks for that.
     */
    private FanChild[] fannedChildren;
    private OpenCloseAnimator openCloseAnimator;
    private FanGeometry fanGeometry;
    /**
     * Set when a press on the root opened the fan, so the matching ACTION_UP can pick a child
     * under the finger; cleared on every ACTION_UP.
     */
    private boolean openedOnPress;

    private OpenStateListener openStateListener;

    public FanLayout(Context context) {
        this(context, null, 0, 0);
    }

    public FanLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public FanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FanLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // These defaults apply when no attrs are given; the styled attributes below then override
        // each value one by one, reusing the same fallbacks.
        int defaultMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.fan_root_default_margin);
        rootButtonBottomMargin = defaultMargin;
        rootButtonLeftMargin = defaultMargin;
        rootButtonRightMargin = defaultMargin;
        rootButtonStartMargin = -1;
        rootButtonEndMargin = -1;
        backgroundEnabled = true;
        backgroundColor = Color.WHITE;

        TypedArray typedAttrs = null;
        if (attrs != null) {
            typedAttrs = context.obtainStyledAttributes(attrs, R.styleable.FanLayout, defStyleAttr, defStyleRes);
        }
        // fanPosition is stored as an enum ordinal in XML; the index defaults to BOTTOM and is
        // range-checked further down before use.
        int fanPositionIndex = FanPosition.BOTTOM.ordinal();
        if (typedAttrs != null) {
            backgroundColor = typedAttrs.getColor(R.styleable.FanLayout_fabBackgroundColor, Color.WHITE);
            backgroundEnabled = typedAttrs.getBoolean(R.styleable.FanLayout_fabBackgroundEnabled, backgroundEnabled);
            fanPositionIndex = typedAttrs.getInt(R.styleable.FanLayout_fanPosition, fanPositionIndex);
            rootButtonBottomMargin = typedAttrs.getDimensionPixelOffset(R.styleable.FanLayout_fabRootButtonBottomMargin, defaultMargin);
            rootButtonLeftMargin = typedAttrs.getDimensionPixelOffset(R.styleable.FanLayout_fabRootButtonLeftMargin, defaultMargin);
            rootButtonRightMargin = typedAttrs.getDimensionPixelOffset(R.styleable.FanLayout_fabRootButtonRightMargin, defaultMargin);
            rootButtonStartMargin = typedAttrs.getDimensionPixelOffset(R.styleable.FanLayout_fabRootButtonStartMargin, -1);
            rootButtonEndMargin = typedAttrs.getDimensionPixelOffset(R.styleable.FanLayout_fabRootButtonEndMargin, -1);
            // The root button ids stay zero in the layout editor, so applyRootButtonSource does
            // nothing there and the default root button remains.
            boolean inEditMode = this.isInEditMode();
            if (!inEditMode) {
                rootButtonViewId = typedAttrs.getResourceId(R.styleable.FanLayout_fabRootButtonViewId, 0);
                rootButtonLayoutId = typedAttrs.getResourceId(R.styleable.FanLayout_fabRootButtonLayoutId, 0);
            }

            typedAttrs.recycle();
        }

        // An index outside the enum range leaves fanPosition unassigned rather than throwing.
        if ((fanPositionIndex >= 0) && (fanPositionIndex < FanPosition.values().length)) {
            this.fanPosition = FanPosition.values()[fanPositionIndex];
        }

        // ViewGroup skips onDraw by default; clearing this flag lets onDraw paint the background
        // gradient.
        setWillNotDraw(false);
        // The gradient must exist before setBackgroundColor below, because the override writes its
        // colors into backgroundGradient; the opaque pair given here is replaced there at once.
        int[] colors = {backgroundColor, backgroundColor};
        backgroundGradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        setBackgroundColor(backgroundColor);
        // Angle steps come from resources except in edit mode; a null array makes layoutBottom use
        // an overall angle of zero, which puts every child at the same point straight above the
        // origin.
        int[] degreeAngleSteps = null;
        if (!isInEditMode()) {
            degreeAngleSteps = getResources().getIntArray(R.array.fan_ang_steps);
        }
        // The layout direction is read from the configuration once, here; FanGeometry uses it to
        // resolve START and END to a physical edge.
        this.fanGeometry = new FanGeometry(getResources().getDimensionPixelSize(R.dimen.fan_radius), getResources()
                .getDimensionPixelSize(R.dimen.fan_offset), degreeAngleSteps, getResources().getDimensionPixelSize(
                        R.dimen.fab_large_button_diameter), getResources().getDimensionPixelSize(
                                R.dimen.fan_root_bottom_offset), getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);

        openCloseAnimator = new OpenCloseAnimator();

        this.rootButtonRadius = getResources().getDimensionPixelSize(R.dimen.fab_large_button_diameter) * 0.5f;

        // Reads the FloatingActionButton attribute set from this layout's own attrs so the default
        // root can be styled on the FanLayout tag; the TypedArray is recycled right after
        // ButtonStyle copies its values.
        TypedArray defaultButtonAttrs = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
        buttonStyle = new ButtonStyle(getResources(), defaultButtonAttrs);
        defaultButtonAttrs.recycle();
        // Gives the layout a root button from construction on, so the root accessors and
        // positionRootButton have a view to work with; XML sources may replace it on attach.
        setRootButtonToDefault();
    }

    /**
     *
     * Sets the root button of the this view, replacing any existing root button.
     *
     * The root button will be positioned and drawn independently from other child views.
     * Only floating action buttons may be selected as buttons.
     *
     *
     * @param button the button to become the new root button
     *
     */
    public void setRootButtonToView(FloatingActionButton button) {
        if (button == null) {
            throw new IllegalArgumentException("button cannot be null. To restore default button, use setRootButtonToDefault()");
        }

        // Detaches the previous root's listeners and removes it without requesting layout before
        // the new one is swapped in.
        if (this.rootButton != null) {
            this.rootButton.setInternalClickHandler(null);
            this.rootButton.setRootClickListener(null);
            removeViewInLayout(this.rootButton);
        }
        this.rootButton = button;
        // The root reports clicks through RootClickListener to onRootClick, not through the
        // internal click handler used by fanned children.
        this.rootButton.setRootClickListener(this);

        // Added at index 0 through addViewInternal, which skips prepareChildButton's type and
        // count checks and the geometry invalidation done by the public addView.
        addViewInternal(this.rootButton, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     *
     * Sets the root button of the this view back to a default button instance as per the
     * fab_ attributes in the xml layout.
     *
     */
    public void setRootButtonToDefault() {
        // Builds a fresh button from the ButtonStyle captured at construction; setRootButtonToView
        // then replaces the old root.
        FloatingActionButton button = new FloatingActionButton(getContext());
        button.setColor(buttonStyle.color);
        button.setIcon(buttonStyle.iconRes);
        button.setHighlightColor(buttonStyle.highlightColor);
        button.setIconColor(buttonStyle.iconColor);
        button.setSize(buttonStyle.size);
        setRootButtonToView(button);
    }

    /**
     *
     * Sets the inflated root button of the this view, replacing any existing center button.
     *
     * The root button will be positioned and drawn independently from other child views.
     * Only floating action buttons may be selected as buttons.
     *
     *
     * @param resource The layout resource id
     *
     */
    public void setRootButtonToInflatedResource(int resource) {
        Log.i(TAG, "setRootButton:: Inflating " + resourceNameFor(resource));

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this layout as parent only for its layout params (attachToRoot is false);
        // setRootButtonToView does the actual adding.
        View view = inflater.inflate(resource, this, false);
        if (view == null) {
            throw new IllegalStateException(
                    "Attempted to inflate the root button from " + resourceNameFor(resource) + " but failed to do so. Please verify the resource id");
        } else if (!(view instanceof FloatingActionButton)) {
            throw new IllegalStateException("Attempted to inflate the root button from " + resourceNameFor(resource)
            + " but the content is not an instance of the FloatingActionButton class");
        }

        setRootButtonToView((FloatingActionButton) view);
    }

    /**
     *
     * Sets the root button of the this view to a child view. The view
     * will be removed from the FanLayout and should then just be handed over.
     *
     * The root button will be positioned and drawn independently from other child views.
     * Only floating action buttons may be selected as buttons.
     *
     *
     * @param resource The view id
     *
     */
    public void setRootButtonToChild(int resource) {
        // The view must already be a child; removeView takes it out and clears its internal click
        // handler, then setRootButtonToView re-adds it at index 0 as the root.
        View view = findViewById(resource);
        if (view == null) {
            throw new IllegalStateException("The root button has been specified as " + resourceNameFor(resource) + " but "
                    + "no view with this ID could be found in the FanLayout. Please make sure it is added as a child.");
        } else if (!(view instanceof FloatingActionButton)) {
            throw new IllegalStateException("The root button has been set as " + resourceNameFor(resource)
            + " but this is not an instance of the FloatingActionButton class");
        }

        removeView(view);
        setRootButtonToView((FloatingActionButton) view);
        Log.d(TAG, resourceNameFor(resource) + " set as root button");
    }

    public FloatingActionButton getRootButton() {
        return rootButton;
    }

    /**
     * Gives a readable resource name for log and error messages, falling back to the raw integer
     * when the id does not resolve.
     */
    private String resourceNameFor(int resource) {
        String name;
        try {
            name = getResources().getResourceName(resource);
        } catch (Resources.NotFoundException e) {
            name = Integer.toString(resource);
        }
        return name;
    }

    public FanPosition getFanPosition() {
        return fanPosition;
    }

    public void setFanPosition(FanPosition fanPosition) {
        // Only a real change triggers requestLayout, which in turn invalidates the cached fan
        // geometry.
        if (this.fanPosition != fanPosition) {
            this.fanPosition = fanPosition;
            requestLayout();
        }
    }

    private void applyRootButtonSource() {
        // The layout resource wins when both are set, and it is inflated anew on each attach.
        if (rootButtonLayoutId > 0) {
            setRootButtonToInflatedResource(rootButtonLayoutId);
        } else if (rootButtonViewId > 0) {
            // Skips the lookup when the current root already carries that id, e.g. on a second
            // attach after the child has already been promoted.
            if (rootButton == null || rootButton.getId() != rootButtonViewId) {
                setRootButtonToChild(rootButtonViewId);
            }
        }
    }

    public void setOnOpenStateChangeListener(OpenStateListener openStateListener) {
        this.openStateListener = openStateListener;
    }

    @Override
    public void requestLayout() {
        // Null-checked because requestLayout can run before the constructor assigns fanGeometry;
        // after that, every layout request forces the next onLayout to recompute the fan.
        if (this.fanGeometry != null) {
            this.fanGeometry.invalidate();
        }
        super.requestLayout();
    }

    @Override
    public void setBackgroundColor(int color) {
        // The superclass is not called: the color only feeds the gradient drawn in onDraw. With
        // BOTTOM_TOP orientation the first color sits at the bottom, so the backdrop fades from
        // 70% alpha (round(178.5) = 179) to fully transparent at the top.
        int maxAlpha = Math.round(255 * 0.7f); // 70%
        int composedBackgroundColor = Color.argb(maxAlpha, Color.red(color), Color.green(color), Color.blue(color));
        int transparentBackgroundColor = Color.argb(0, Color.red(color), Color.green(color), Color.blue(color));
        int[] colors = {composedBackgroundColor, transparentBackgroundColor};
        backgroundGradient.setColors(colors);
        // Stores the color as given, so getBackgroundColor returns it without the alpha change.
        backgroundColor = color;

        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundEnabled(boolean enabled) {
        backgroundEnabled = enabled;
        invalidate();
    }

    public void setOpenCloseButtonColor(int color) {
        rootButton.setColor(color);
    }

    public int getOpenCloseButtonColor() {
        return rootButton.getColor();
    }

    public void setOpenCloseButtonHighlightColor(int color) {
        rootButton.setHighlightColor(color);
    }

    public int getOpenCloseButtonHighlightColor() {
        return rootButton.getHighlightColor();
    }

    public void setOpenCloseButtonIconColor(int color) {
        rootButton.setIconColor(color);
    }

    public int getOpenCloseButtonIconColor() {
        return rootButton.getIconColor();
    }

    public void setOpenCloseButtonIcon(int resourceId) {
        // A resource id of zero falls back to the default add icon.
        if (resourceId != 0) {
            rootButton.setIcon(resourceId);
        } else {
            rootButton.setIcon(R.drawable.ic_add_grey600_24dp);
        }
    }

    public int getOpenCloseButtonIcon() {
        return rootButton.getIcon();
    }

    @Override
    public void onRootClick(View src) {
        // Clicks from anything other than the current root are ignored.
        if (src != rootButton) {
            return;
        }
        // If the root button is clicked: assume hiding or showing the fan
        if (openCloseAnimator.isFullyOpen()) {
            // Only the fully open or fully closed states toggle; a click that arrives
            // mid-animation, with progress strictly between 0 and 1, changes nothing.
            openCloseAnimator.hide();
        } else if (openCloseAnimator.isClosed()) {
            openCloseAnimator.show();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Validation runs before insertion, so a rejected view is never added; the geometry is
        // then invalidated because the child count feeds the fan layout.
        prepareChildButton(child);
        super.addView(child, index, params);
        fanGeometry.invalidate();
    }

    @Override
    public void addView(View child) {
        prepareChildButton(child);
        super.addView(child);
        fanGeometry.invalidate();
    }

    /**
     * Bypasses the validating addView overrides; used only to install the root button.
     */
    private void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    private void prepareChildButton(View child) {
        if (!(child instanceof FloatingActionButton)) {
            throw new IllegalArgumentException("Only instances of FloatingActionButton can be added to the FanLayout");
        } else if (getNumberOfChildFABs() >= 5) {
            throw new IllegalArgumentException("The FanLayout supports a maximum of 5 FloatingActionButtons");
        } else {
            FloatingActionButton button = (FloatingActionButton) child;
            if (!button.equals(rootButton)) { // The rootButton manages its own click listener
                button.setInternalClickHandler(this);
            }
        }
    }

    int getNumberOfChildFABs() {
        int count = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            // A view whose id equals rootButtonViewId is not counted, so an XML child that will
            // later be promoted to root does not use up one of the five slots.
            if (child != rootButton && child.getId() != rootButtonViewId && child instanceof FloatingActionButton) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // Clearing the handler stops a removed button from calling back into onInternalClick.
        if (view instanceof FloatingActionButton) {
            ((FloatingActionButton) view).setInternalClickHandler(null);
        }
        fanGeometry.invalidate();
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // The root is re-added after clearing, so it survives removeAllViews; it passes
        // prepareChildButton because no other children remain and it gets no internal click
        // handler.
        if (rootButton != null) {
            addView(rootButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Root resolution must come before rebuildChildHolders, which skips the root by identity
        // when collecting the fanned children.
        applyRootButtonSource();
        rebuildChildHolders();
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (backgroundEnabled) {
            // The gradient's alpha follows the open animation, so the backdrop is invisible while
            // the fan is closed.
            backgroundGradient.setAlpha((int) (openCloseAnimator.getBackgroundAlpha() * 255.0f));
            backgroundGradient.setBounds(canvas.getClipBounds());
            backgroundGradient.draw(canvas);
        }
    }

    private void rebuildChildHolders() {
        // Treats the root as one of the children and subtracts it; counts outside 2 to 5 leave no
        // holders, which makes layout, hit tests and animation skip the children.
        int childCount = getChildCount() - 1;
        if (childCount < 2 || childCount > 5) {
            fannedChildren = null;
            return;
        }

        // The array is reallocated only when its size changes, but every slot gets a new FanChild
        // below, so earlier centers and orders are discarded on each call.
        boolean needsReset = fannedChildren == null || fannedChildren.length != childCount;

        if (needsReset) {
            fannedChildren = new FanChild[childCount];
        }

        int k = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child.equals(rootButton)) {
                continue;
            }
            fannedChildren[k] = new FanChild();
            fannedChildren[k].view = child;
            k++;
        }

        // Because this invalidates the geometry, layoutArc and layoutBottom set layoutValid only
        // after calling this method.
        fanGeometry.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes the full size offered by the specs whatever their mode, and each child
        // gets that size as an upper bound.
        int unspecifiedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int unspecifiedHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // Children are measured at most as large as this layout
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));
        }

        setMeasuredDimension(unspecifiedWidth, unspecifiedHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Battery saver is queried only on API 21 and above; when it is on, the root closes the
        // fan on press instead of on release.
        boolean isInPowerSave = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && ((PowerManager) getContext().getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Pressing the root of a closed fan starts opening at once, so the user can slide to a
            // child and release on it.
            if (fanGeometry.isInsideRootButton(ev.getX(), ev.getY())) {
                if (openCloseAnimator.isClosed()) {
                    openCloseAnimator.show();
                    openedOnPress = true;
                } else if (isInPowerSave) {
                    openCloseAnimator.hide();
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A touch occurred on one of the buttons?
            View touchedView = null;
            if (openedOnPress) { // Only when the fan was opened by this press
                // Lets a single press, slide and release select a child; a tap on an already open
                // fan goes through the child's own click handling instead.
                touchedView = fanGeometry.findChildAt(ev.getX(), ev.getY());
            }
            // If no child was hit, releasing over the root of a fully open fan closes it outside
            // battery saver; otherwise nothing happens here.
            if (touchedView != null) { // Manually set the pressed state and trigger its callback
                touchedView.setPressed(true);
                touchedView.performClick();
            } else if (!isInPowerSave && openCloseAnimator.isFullyOpen()
                    && fanGeometry.isInsideRootButton(ev.getX(), ev.getY())) {
                openCloseAnimator.hide();
            }
            openedOnPress = false;
        }
        // Never intercepts, so children still receive the whole gesture; this method only observes
        // it.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the base handling does not consume it, a press elsewhere while fully open closes
        // the fan and consumes the event.
        if (!super.onTouchEvent(event) && openCloseAnimator.isFullyOpen() && (event
                .getAction() == MotionEvent.ACTION_DOWN)) { // Unhandled touch while open: dismiss the fan
            openCloseAnimator.hide();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onInternalClick(View view) {
        if (view.equals(rootButton)) { // The root button (ie the close button) is handled by onRootClick
            return;
        }

        // Clears the pressed state that onInterceptTouchEvent may have set by hand before
        // performClick.
        view.setPressed(false);

        // Check whether the view is an actual child, and if it is, hide it
        int childId = -1;
        // The index into fannedChildren identifies the child in the animator's order table.
        for (int i = 0; (fannedChildren != null) && (i < fannedChildren.length); i++) {
            if (fannedChildren[i].view.equals(view)) {
                childId = i;
                break;
            }
        }
        // A click from a button not found in fannedChildren, including when the holders are null,
        // ends in an exception.
        if (childId < 0) {
            throw new IllegalStateException("FanLayout: Child view not present.");
        }

        openCloseAnimator.hideChild(childId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The framework flag reports only a new size or position; the geometry check also catches
        // invalidation through requestLayout or child changes, and a changed child count.
        changed = changed || !fanGeometry.isLayoutCurrent(r - l, b - t); // Do a layout when the dimensions change
        if (changed) {
            fanGeometry.layoutFan(r - l, b - t);
            // Forcing visibility, resetting every child's animation order and then placing the
            // views keeps an order left over from a single-child hide from surviving a relayout.
            openCloseAnimator.updateChildVisibility(true);
            openCloseAnimator.resetChildOrder();
            fanGeometry.relayout(); // Position the FABs at the previously cached layoutPosition
        }
    }

    public void setRootButtonBottomMargin(int rootButtonBottomMargin) {
        this.rootButtonBottomMargin = rootButtonBottomMargin;
        // Margin setters reposition the views straight away from the cached centers, without
        // requesting a new layout.
        fanGeometry.relayout();
    }

    public void setRootButtonLeftMargin(int rootButtonLeftMargin) {
        this.rootButtonLeftMargin = rootButtonLeftMargin;
        fanGeometry.relayout();
    }

    public void setRootButtonRightMargin(int rootButtonRightMargin) {
        this.rootButtonRightMargin = rootButtonRightMargin;
        fanGeometry.relayout();
    }

    public void setRootButtonStartMargin(int rootButtonStartMargin) {
        this.rootButtonStartMargin = rootButtonStartMargin;
        fanGeometry.relayout();
    }

    public void setRootButtonEndMargin(int rootButtonEndMargin) {
        this.rootButtonEndMargin = rootButtonEndMargin;
        fanGeometry.relayout();
    }

    public int getRootButtonBottomMargin() {
        return rootButtonBottomMargin;
    }

    public int getRootButtonLeftMargin() {
        return rootButtonLeftMargin;
    }

    public int getRootButtonRightMargin() {
        return rootButtonRightMargin;
    }

    public int getRootButtonStartMargin() {
        return rootButtonStartMargin;
    }

    public int getRootButtonEndMargin() {
        return rootButtonEndMargin;
    }

    final List<FloatingActionButton> getFannedButtons() {
        final List<FloatingActionButton> fannedChildren = new ArrayList<>(getChildCount());
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != rootButton && child instanceof FloatingActionButton) {
                fannedChildren.add((FloatingActionButton) child);
            }
        }
        return fannedChildren;
    }

    final Drawable getBackgroundGradient() {
        return backgroundGradient;
    }

    /**
     * Stores all layout/positioning information about the FABs. The layout is
     * only calculated in specific situations, otherwise the cached layout is used.
     */
    private class FanGeometry {

        final float radius; // The radius of the fan
        final float yOffset; // The y offset from the bottom-most center point for bottom aligned fans
        final float buttonDiameter;
        final float bottomOffset;
        /**
         * Set by layoutArc and layoutBottom after the holders are filled; cleared by invalidate,
         * which rebuildChildHolders also calls.
         */
        boolean layoutValid;
        int childCount;
        final int[] angleSteps;
        /**
         * Center of the root button before margins are applied; arcs are measured from this point.
         */
        float originX;
        float originY;
        /**
         * Width and height of the last computed layout, compared in isLayoutCurrent to detect size
         * changes.
         */
        float anchorX;
        float anchorY;
        /**
         * Horizontal shift from the start, end, left or right margin, applied to the root and the
         * children in relayout and to the root hit test.
         */
        int rootOffsetX = 0;
        boolean layoutRtl;

        FanGeometry(float radius, float yOffset, int[] angleSteps, float buttonDiameter, float bottomOffset,
                boolean layoutRtl) {
            this.radius = radius;
            this.yOffset = yOffset;
            this.angleSteps = angleSteps;
            this.buttonDiameter = buttonDiameter;
            this.bottomOffset = bottomOffset;
            this.layoutRtl = layoutRtl;
        }

        void invalidate() {
            layoutValid = false;
        }

        /**
         * r and b are the width and height passed from onLayout, matched against the rounded
         * cached anchor along with the non-root child count.
         */
        boolean isLayoutCurrent(int r, int b) {
            return (layoutValid && (Math.round(anchorX) == r) && (Math.round(
                    anchorY) == b) && (childCount == getChildCount() - 1));
        }

        boolean isValid() {
            return layoutValid;
        }

        void layoutFan(int r, int b) {
            if (isLayoutCurrent(r, b)) {
                return;
            }

            // The anchor is stored before the position switch so the layout helpers can place the
            // origin relative to the bottom and right edges.
            childCount = getChildCount() - 1;
            anchorX = r;
            anchorY = b;

            // Based on the selected FanPosition, derive an absolute position
            switch (fanPosition) {
                case BOTTOM:
                    layoutBottom();
                    break;
                case BOTTOM_LEFT:
                    layoutBottomLeft();
                    break;
                case BOTTOM_RIGHT:
                    layoutBottomRight();
                    break;
                case BOTTOM_START:
                    // START maps to the left edge in left-to-right layouts and to the right edge
                    // in right-to-left ones; END does the reverse.
                    if (!layoutRtl) {
                        layoutBottomLeft();
                    } else {
                        layoutBottomRight();
                    }
                    break;
                case BOTTOM_END:
                    if (!layoutRtl) {
                        layoutBottomRight();
                    } else {
                        layoutBottomLeft();
                    }
                    break;
                default:
                    throw new IllegalStateException("Illegal mFanPosition value: " + fanPosition.toString());
            }
        }

        private void layoutBottomLeft() {
            // The origin sits bottomOffset in from the bottom-left corner.
            originX = 0 + bottomOffset;
            originY = anchorY - bottomOffset;
            double stepAngle = -(Math.PI * 0.5);
            // Sweeps from straight up (pi/2) clockwise to the right (0) in equal steps; with 3
            // children the step is -pi/4, giving 90, 45 and 0 degrees. With one child the double
            // division gives an infinite step instead of throwing, and layoutArc then returns at
            // its count check.
            layoutArc(Math.PI * 0.5, stepAngle / (childCount - 1), radiusMultiplier);
        }

        private void layoutBottomRight() {
            originX = anchorX - bottomOffset;
            originY = anchorY - bottomOffset;
            double stepAngle = -(Math.PI * 0.5);
            // Starts pointing left (pi) and sweeps to straight up; with 4 children the step is
            // -pi/6, giving 180, 150, 120 and 90 degrees.
            layoutArc(Math.PI, stepAngle / (childCount - 1), radiusMultiplier);
        }

        /**
         *
         * @param startAngle the start angle in radians
         * @param stepAngle the step size in radians
         * @param radiusMultiplier the multiplier of the hypotenuse to apply
         */
        private void layoutArc(double startAngle, double stepAngle, double radiusMultiplier) {
            if (!hasValidChildCount()) {
                return;
            }

            // The arc radius grows with the child count: 3 children and a root radius r give 3 * r
            // * 1.25 = 3.75r.
            double hypo = childCount * rootButtonRadius * radiusMultiplier;
            // Holders are refreshed first so each center below is written into a FanChild for the
            // current children.
            rebuildChildHolders();
            for (int i = 0; i < childCount; i++) {
                // Sine is subtracted because screen y grows downward, so positive angles place
                // children above the origin.
                fannedChildren[i].centerX = originX + hypo * Math.cos(startAngle + i * stepAngle);
                fannedChildren[i].centerY = originY - hypo * Math.sin(startAngle + i * stepAngle);
            }
            // Set only after rebuildChildHolders, which itself invalidates the geometry.
            layoutValid = true;
        }

        private void layoutBottom() {
            // The bottom fan is centered horizontally, half the width in.
            originX = anchorX * 0.5f;
            originY = anchorY - bottomOffset;

            if (!hasValidChildCount()) {
                return;
            }

            float degreeOverallAngle = 0;
            if (angleSteps != null) {
                // angleSteps is indexed by child count minus two, one entry per supported count
                // from 2 to 5; the overall sweep is that step times the number of gaps, so 3
                // children with a step of s degrees sweep 2s.
                degreeOverallAngle = angleSteps[childCount - 2] * (childCount - 1);
            }
            float degreeIncrement = degreeOverallAngle / (childCount - 1);
            // The sweep is centered on straight up: 3 children with step s get 90 + s, 90 and 90 -
            // s degrees, so the first child lands to the left and the last to the right.
            float degreeAngle = 90.f + degreeOverallAngle * 0.5f;
            PointF origin = new PointF(originX, originY);
            origin.offset(0, yOffset); // Apply a vertical offset to push the lowermost FAB to its location
            rebuildChildHolders();
            for (int i = 0; i < childCount; i++) {
                // Unlike layoutArc, this arc uses the fixed fan_radius and no radiusMultiplier.
                fannedChildren[i].centerX = origin.x + radius * (float) Math.cos(Math.toRadians(degreeAngle));
                fannedChildren[i].centerY = origin.y - radius * (float) Math.sin(Math.toRadians(degreeAngle));
                degreeAngle -= degreeIncrement;
            }
            layoutValid = true;
        }

        /**
         * Logs and returns false outside 2 to 5, which leaves layoutValid false and the holders
         * unpositioned.
         */
        private boolean hasValidChildCount() {
            if (childCount >= 2 && childCount <= 5) {
                return true;
            } else {
                android.util.Log.e("FanLayout", "doLayout() " + "number of child views should be [2,5]. "
                        + "Current: " + childCount);
                return false;
            }
        }

        /**
         * Positions all children at the location of the previously calculated
         * layout position.
         */
        void relayout() {
            AbsolutePosition absolutePosition = resolveAbsolutePosition();
            // The bottom-centered fan ignores horizontal margins.
            if (absolutePosition == AbsolutePosition.ABS_BOTTOM) {
                rootOffsetX = 0;
            } else if (absolutePosition == AbsolutePosition.ABS_BOTTOM_RIGHT) {
                // On the right edge the shift is negative, moving content left; the end margin
                // (start margin in right-to-left) wins when set, else the right margin. E.g.
                // left-to-right, end margin -1 and right margin 16 give rootOffsetX = -16.
                if (layoutRtl) {
                    rootOffsetX = -(rootButtonStartMargin != -1 ? rootButtonStartMargin : rootButtonRightMargin);
                } else {
                    rootOffsetX = -(rootButtonEndMargin != -1 ? rootButtonEndMargin : rootButtonRightMargin);
                }
            } else {
                // On the left edge the shift is positive: the start margin (end margin in
                // right-to-left) when set, else the left margin.
                if (layoutRtl) {
                    rootOffsetX = rootButtonEndMargin != -1 ? rootButtonEndMargin : rootButtonLeftMargin;
                } else {
                    rootOffsetX = rootButtonStartMargin != -1 ? rootButtonStartMargin : rootButtonLeftMargin;
                }
            }
            layoutChildren();
            positionRootButton();
        }

        private AbsolutePosition resolveAbsolutePosition() {
            // Resolves the relative START and END positions to a physical edge using the layout
            // direction captured at construction.
            if (fanPosition == FanPosition.BOTTOM) {
                return AbsolutePosition.ABS_BOTTOM;
            } else {
                if (layoutRtl) {
                    if (fanPosition == FanPosition.BOTTOM_RIGHT || fanPosition == FanPosition.BOTTOM_START) {
                        return AbsolutePosition.ABS_BOTTOM_RIGHT;
                    } else {
                        return AbsolutePosition.ABS_BOTTOM_LEFT;
                    }
                } else {
                    if (fanPosition == FanPosition.BOTTOM_RIGHT || fanPosition == FanPosition.BOTTOM_END) {
                        return AbsolutePosition.ABS_BOTTOM_RIGHT;
                    } else {
                        return AbsolutePosition.ABS_BOTTOM_LEFT;
                    }
                }
            }
        }

        private void layoutChildren() {
            for (int i = 0; (fannedChildren != null) && (i < fannedChildren.length); i++) {
                View view = fannedChildren[i].view;
                int measuredWidth = view.getMeasuredWidth();
                int measuredHeight = view.getMeasuredHeight();

                // Centers are stored unshifted and the margins are added only here: centerX 100,
                // width 40 and rootOffsetX -16 give left = round(80 - 16) = 64.
                int left = Math.round((float) (fannedChildren[i].centerX - (measuredWidth * 0.5)) + rootOffsetX);
                // The bottom margin lifts every child by the same amount as the root.
                int top = Math.round((float) (fannedChildren[i].centerY - (measuredHeight * 0.5)) - rootButtonBottomMargin);
                int right = left + measuredWidth;
                int bottom = top + measuredHeight;

                fannedChildren[i].view.layout(left, top, right, bottom);
            }
        }

        private void positionRootButton() {
            if (rootButton == null) {
                throw new IllegalStateException("No root button");
            }
            int width = rootButton.getMeasuredWidth();
            int height = rootButton.getMeasuredHeight();

            // Centers the root on the fan origin with the same margin shifts as the children, then
            // lets the button lay itself out to those bounds.
            rootButtonBounds.left = Math.round(originX - width * 0.5f) + rootOffsetX;
            rootButtonBounds.right = rootButtonBounds.left + width;
            rootButtonBounds.top = Math.round(originY - height * 0.5f) - rootButtonBottomMargin;
            rootButtonBounds.bottom = rootButtonBounds.top + height;

            rootButton.layoutToBounds(rootButtonBounds);
        }

        boolean isInsideRootButton(float x, float y) {
            // Circle test around the shifted root center; comparing squared distances avoids a
            // square root.
            return (float) (Math.pow((x - originX - rootOffsetX), 2) + Math.pow((y - originY + rootButtonBottomMargin), 2))
            <= Math.pow(rootButtonRadius, 2);
        }

        View findChildAt(float x, float y) {
            for (int i = 0; (fannedChildren != null) && (i < fannedChildren.length); i++) {
                // Tests the stored centers without the margin shift, in holder order, and returns
                // the first child within the root radius.
                if ((float) (Math.pow((x - fannedChildren[i].centerX), 2) + Math.pow((y - fannedChildren[i].centerY),
                        2)) <= Math.pow(rootButtonRadius, 2)) {
                    return fannedChildren[i].view;
                }
            }
            return null;
        }

    }

    private static class FanChild {
        View view;
        /**
         * Center in layout coordinates before rootOffsetX and the bottom margin are applied.
         */
        double centerX;
        double centerY;
        int order; // Ordering of the child when fanned. 0...n for children, -1 for this child is being hidden
    }

    /**
     * Implements bounds and animation calculations for showing/hiding the set
     * of buttons.
     */
    private class OpenCloseAnimator implements ValueAnimator.AnimatorUpdateListener {

        float openProgress = 0f; // 0 == fully closed, 1 == fully open
        /**
         * Number of distinct order values animated in onAnimationUpdate: all children when showing
         * or hiding the whole fan, 1 when a single child is hiding.
         */
        int activeChildCount;
        /**
         * Starts at -1, which matches neither VISIBLE nor INVISIBLE, so the first
         * updateChildVisibility call always applies.
         */
        int lastVisibility = -1;
        ValueAnimator currentAnimator = null;

        LinearInterpolator linearInterpolator = new LinearInterpolator();
        OvershootInterpolator overshootInterpolator = new OvershootInterpolator(2.0f); // Overshoot tension of 2.0
        /**
         * Extra elevation given to children while they are scaled down, fading out as each one
         * reaches full scale.
         */
        float elevationDelta = getResources().getDimensionPixelSize(R.dimen.fab_pressed_elevation)
                - getResources().getDimensionPixelSize(R.dimen.fab_default_elevation);

        /**
         * HALF_TIME_SHOW spreads the child phase over the last 60% of progress, HALF_TIME_HIDE
         * sets the 30% window for the root rotation and the hiding child's press scale, and
         * OFFSET_PER_CHILD staggers children by half an interval.
         */
        private static final float HALF_TIME_SHOW = 0.6f;
        private static final float HALF_TIME_HIDE = 0.3f;
        private static final float OFFSET_PER_CHILD = 0.5f;
        private static final float MAX_BTN_SCALE = 1f;
        private static final float MIN_BTN_SCALE = 0.7f;
        private static final float ROOT_BTN_ROTATE = 1.0f;

        void updateChildVisibility(boolean forceSet) {
            // Children are visible whenever progress is above zero; the cached value avoids
            // repeating setVisibility on every animation frame unless forceSet is given.
            int visibility = (openProgress > 0) ? View.VISIBLE : View.INVISIBLE;

            if (!forceSet && visibility == lastVisibility) {
                return; // No changes
            }

            // Fewer than two non-root children hides them all, matching the layout's minimum.
            boolean needsHide = getChildCount() - 1 < 2; // At least two sub-elements
            if (needsHide) {
                visibility = View.INVISIBLE;
            }

            int currentChild = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).equals(rootButton)) {
                    continue;
                }

                if (currentChild < 5) { // Only show the first 5 buttons
                    getChildAt(i).setVisibility(visibility);
                } else {
                    getChildAt(i).setVisibility(View.INVISIBLE);
                }
                currentChild++;
            }
            lastVisibility = visibility;
        }

        boolean isClosed() {
            return (openProgress <= 0);
        }

        boolean isFullyOpen() {
            return (openProgress >= 1f);
        }

        void show() {
            Log.d("FAN", "Starting show");
            animateToState(true, -1);
        }

        void hide() {
            Log.d("FAN", "Starting hide");
            animateToState(false, -1);
        }

        void hideChild(int childId) {
            animateToState(false, childId);
        }

        private void markChildAsHiding(int childId) {
            if (fannedChildren == null) {
                return;
            }
            for (int k = 0; k < fannedChildren.length; k++) {
                // Every other child shares order 0 so they animate as one group, while the hiding
                // child gets -1 and receives only the press scale.
                fannedChildren[k].order = 0;
                if (k == childId) {
                    fannedChildren[k].order = -1;
                }
            }
            activeChildCount = 1;
        }

        private void assignAllChildOrders() {
            if (fannedChildren == null) {
                return;
            }
            for (int k = 0; k < fannedChildren.length; k++) {
                // Orders follow holder index, so children appear one after another in child order.
                fannedChildren[k].order = k;
            }
            activeChildCount = fannedChildren.length;
        }

        void resetChildOrder() {
            assignAllChildOrders();
        }

        /**
         * Do show/hide the buttons.
         *
         * @param showOrHide
         *            Show or hide
         * @param childId
         *            One element to hide, -1 for all elements
         */
        private void animateToState(boolean showOrHide, int childId) {
            int duration;
            float endProgress;

            if (showOrHide) {
                // Duration scales with the remaining distance: with config_longAnimTime L and
                // openProgress 0.25, showing takes 0.75L and hiding 0.25L; a show from fully open
                // gets zero duration.
                duration = Math.round((1.f - openProgress) * getResources().getInteger(android.R.integer.config_longAnimTime));
                endProgress = 1.f;
            } else {
                duration = Math.round(openProgress * getResources().getInteger(android.R.integer.config_longAnimTime));
                endProgress = 0.f;
            }
            // Zero passes this check, so a zero-length animation still starts and the
            // OpenStateListener is still told.
            if (duration < 0) {
                return;
            }

            // With no valid holders nothing animates, and the listener is not notified either.
            if ((fannedChildren == null) || (fannedChildren.length < 2) || (fannedChildren.length > 5)) {
                return; // No children to hand over to
            }

            // Any show, or a hide of the whole fan, staggers every child; hiding a single child
            // groups all the others.
            if (showOrHide || childId < 0) {
                assignAllChildOrders();
            } else {
                markChildAsHiding(childId);
                final FloatingActionButton button = (FloatingActionButton) fannedChildren[childId].view;
                // The chosen button gets its click 40% of the way into the hide, through
                // performDelayedClick posted on its own queue.
                int DELAY_START = Math.round(duration * 0.4f);

                button.postDelayed(new DelayedButtonRunnable(button), DELAY_START);
            }

            // Animates from the current progress, so reversing midway continues from where the
            // previous animation stopped.
            ValueAnimator animator = ValueAnimator.ofFloat(openProgress, endProgress).setDuration(duration);
            animator.addUpdateListener(this);
            animator.setInterpolator(linearInterpolator);

            // Cancel existing animation
            if (currentAnimator != null) {
                // Cancelling the old animator keeps two animators from writing openProgress at
                // once.
                currentAnimator.cancel();
            }
            currentAnimator = animator;
            animator.start();

            // Listeners hear about the start once the animator is running; per-frame progress
            // arrives through onAnimationUpdate.
            if (openStateListener != null) {
                if (showOrHide) {
                    openStateListener.onOpening();
                } else {
                    openStateListener.onClosing();
                }
            }
        }

        float getBackgroundAlpha() {
            // The backdrop reaches full alpha at half progress: 0.25 gives 0.5, and 0.5 and above
            // give 1.
            return Math.min(openProgress / 0.5f, 1.0f);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Frames are dropped without updating openProgress when there are no holders or the
            // geometry is invalid.
            if (fannedChildren == null) {
                return;
            }
            if (!fanGeometry.isValid()) {
                return;
            }
            openProgress = (Float) animation.getAnimatedValue();
            updateChildVisibility(false);

            // Slot width per child: 3 active children give 1 / (1 + 2 * 0.5) = 0.5.
            float intervalSize = (1.f / (1.0f + (activeChildCount - 1) * OFFSET_PER_CHILD));

            // Overall duration/progress. Delays the start of showing the FABs.
            float offsetOverallAnimationProgress = Math.max(0, openProgress - 0.4f) / HALF_TIME_SHOW;

            // Calculate animation progress capped to [0.0, 1.0]
            offsetOverallAnimationProgress = Math.min(offsetOverallAnimationProgress, 1.f);

            // Calculate the alpha of each child
            for (int i = 0; i < activeChildCount; i++) {
                // Child i starts i * intervalSize * 0.5 later: with 3 children, child 0 starts at
                // 0, child 1 at 0.25 and child 2 at 0.5 of the overall progress, which stays 0
                // until openProgress passes 0.4 and reaches 1 at openProgress 1.
                float progress = offsetOverallAnimationProgress - i * intervalSize * OFFSET_PER_CHILD;
                progress = Math.max(0, progress);

                // Each child fades in over one interval: child 1 at overall 0.5 has progress 0.25
                // and alpha 0.25 / 0.5 = 0.5.
                float childAlpha = Math.min(1.0f, progress / intervalSize);
                float scaleProgressRaw = overshootInterpolator.getInterpolation(childAlpha);

                // Scale runs from 0.7 to 1.0, briefly above 1 while the overshoot interpolator
                // returns more than 1.
                float interpolatedScale = MIN_BTN_SCALE + (MAX_BTN_SCALE - MIN_BTN_SCALE) * scaleProgressRaw;
                // Elevation is highest as each child starts to enter and falls to zero at full
                // scale; during the overshoot it dips just below zero.
                float elevation = elevationDelta * (1F - scaleProgressRaw);

                for (FanChild child : fannedChildren) {
                    // Matching on order rather than index lets one pass cover a whole group of
                    // children sharing order 0 during a single-child hide.
                    if (child.order == i) {
                        child.view.setAlpha(childAlpha);
                        child.view.setScaleX(interpolatedScale);
                        child.view.setScaleY(interpolatedScale);
                        child.view.setElevation(elevation);
                    } else if (child.order < 0) {
                        // The hiding child swells to 1.05 over the first 30% of the close: at
                        // openProgress 0.85, (1 - 0.85) / 0.3 = 0.5 gives 1.025.
                        float pressScale = 1F + 0.05F * Math.min((1F - openProgress) / HALF_TIME_HIDE, 1F);
                        child.view.setScaleX(pressScale);
                        child.view.setScaleY(pressScale);
                    }
                }
            }

            // The root reaches its full close state at 70% progress: openProgress 0.35 gives 0.5.
            float closeProgress = Math.min(openProgress / (1F - HALF_TIME_HIDE), ROOT_BTN_ROTATE);
            rootButton.setCloseState(closeProgress);

            invalidate();

            if (openStateListener != null) {
                openStateListener.onProgress(openProgress);
            }
        }

    }

    private static final class ButtonStyle {

        final com.garrobex.widget.fab.FabConfig.ButtonSize size;
        final int color;
        final int iconRes;
        final int highlightColor;
        final int iconColor;

        ButtonStyle(Resources resources, TypedArray attrs) {
            // Resource defaults are set first, and each attribute present on the tag overrides one
            // of them.
            int color = resources.getColor(R.color.fab_default_color);
            int iconRes = R.drawable.ic_add_grey600_24dp;
            int highlightColor = resources.getColor(R.color.fab_default_highlight);
            int iconColor = resources.getColor(R.color.fab_default_icon_color);
            int sizeAttr = 0;

            if (attrs != null) {
                color = attrs.getColor(R.styleable.FloatingActionButton_fabColor, color);
                iconRes = attrs.getResourceId(R.styleable.FloatingActionButton_fabIcon, iconRes);
                highlightColor = attrs.getColor(R.styleable.FloatingActionButton_fabHighlightColor, highlightColor);
                iconColor = attrs.getColor(R.styleable.FloatingActionButton_fabIconColor, iconColor);
                sizeAttr = attrs.getInt(R.styleable.FloatingActionButton_bbFabSize, 0);
            }

            this.color = color;
            this.iconRes = iconRes;
            this.highlightColor = highlightColor;
            this.iconColor = iconColor;

            // Size attribute value 1 selects SMALL; zero, an absent attribute or any other value
            // selects LARGE.
            if (sizeAttr == 1) {
                this.size = com.garrobex.widget.fab.FabConfig.ButtonSize.SMALL;
            } else {
                this.size = com.garrobex.widget.fab.FabConfig.ButtonSize.LARGE;
            }
        }
    }

    /**
     The placement of the fan within the layout.
     */
    public enum FanPosition {
        BOTTOM,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_START,
        BOTTOM_END
    }

    /**
     * Physical edge resolved from FanPosition and layout direction; used only to pick the margin
     * for rootOffsetX.
     */
    private enum AbsolutePosition {
        ABS_BOTTOM, ABS_BOTTOM_LEFT, ABS_BOTTOM_RIGHT
    }

    /**
     * onOpening and onClosing fire once per started animation, and onProgress on every frame that
     * updates openProgress.
     */
    public interface OpenStateListener {
        void onOpening();
        void onClosing();
        void onProgress(float progress);
    }

    private class DelayedButtonRunnable implements Runnable {

        FloatingActionButton button;

        DelayedButtonRunnable(FloatingActionButton button) {
            this.button = button;
        }

        @Override
        public void run() {
            // Runs on the button's queue after the hide delay, so the child's click callback fires
            // while the fan is closing.
            if (button != null) {
                button.performDelayedClick();
            }
        }
    }
}
