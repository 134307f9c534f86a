package com.garrobex.widget.callout;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Container class and associated helpers for the hint layout visual elements.
 */
@SuppressLint("ViewConstructor")
class HintLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Maximum elevation of the hint, in dp.
     */
    private static float maxElevationDp = 4;

    /**
     * Horizontal padding of the hint, in dp.
     */
    private static float horizontalPaddingDp = 10;

    /**
     * Typeface for the body and action text.
     */
    private static Typeface titleTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    /**
     * Size of the device statusbar, if visible.
     */
    private int statusBarOffset;

    /**
     * Container for positioning the title and body text views.
     */
    private LinearLayout textContainer;

    /**
     * View to position the hint relative to.
     */
    private View anchorView;

    /**
     * X-coordinate for the hint arrow's location on screen.
     */
    private int anchorX = 0;
    private int anchorY = 0;

    /**
     * The hint box itself - arrow and text container.
     */
    private HintArrow arrow = null;
    private GradientBorderLayout callout = null;
    private HintActionBar actionBar;

    /**
     * The following are for computing the callout gradient colour
     */
    private int gradientStart;
    private int gradientEnd;
    private Paint arrowPaint;

    /**
     * Title text for the hint.
     */
    private TextView titleText;
    private TextView bodyText;

    /**
     * Margin between the anchor and the hint.
     */
    private int margin = 0;

    /**
     * Determines whether touching the hint layout dismisses it. Defaults to true.
     */
    private boolean dismissOnTouch = true;

    /**
     * Dismiss listener, for when the hint is dismissed.
     */
    private ArrayList<HintDismissListener> dismissListeners = null;

    /**
     * Used for visibility of the various parts of the hint.
     */
    private boolean arrowVisible;
    private boolean actionBarVisible;

    /**
     * Used to indicate that the layout should play an 'animate on'
     * sequence when the next layout pass is complete.
     */
    private boolean animatePending = false;
    private int startDelay = 0;

    /**
     * Layout drawing class, for the arrow displayed in the hint layout.
     */
    private class HintArrow extends FrameLayout {
        /**
         * Height and width of the arrow.
         */
        private final int arrowWidth = 40;
        /**
         * Raw pixels, not dp, so the arrow's size on screen changes with density.
         */
        private final int arrowHeight = 30;

        private boolean pointingDown;

        private HintArrow(Context context) {
            super(context);
            // FrameLayout skips onDraw unless this is cleared, and the arrow exists only as what
            // onDraw paints.
            setWillNotDraw(false);
            pointingDown = true;
        }

        /**
         * Override measurement behaviour, as this class is for drawing the arrow.  Don't
         * measure any child views (because, there shouldn't be any). Just set the dimensions
         * to the pre-determined pixel constants.
         * @param widthMeasureSpec The width measure spec.
         * @param heightMeasureSpec The height measure spec.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            // Replaces whatever super measured, so the arrow is always 40 x 30 px.
            setMeasuredDimension(arrowWidth, arrowHeight);
        }

        /**
         * Build the arrow path.
         * @return The constructed path object.
         */
        private Path buildArrowPath() {
            Path path = new Path();

            // The path starts at (0,0): a top edge from (0,0) to (40,0) and the apex at (20,30),
            // so unrotated it points down.
            path.lineTo(0 + arrowWidth, 0);
            path.lineTo(0 + (arrowWidth / 2), 0 + arrowHeight);
            path.lineTo(0, 0);
            path.close();

            return path;
        }

        @Override
        public void setY(float y) {
            // The given y is taken as the arrow's bottom edge: the view's top is placed
            // arrowHeight above it.
            super.setY(y - arrowHeight);
        }

        @Override
        public void setX(float x) {
            // Centres the arrow on x: with width 40, x = 130 gives a left edge of 110.
            super.setX(x - (arrowWidth / 2));
        }

        public boolean isPointingDown() {
            return pointingDown;
        }

        /**
         * Rotation uses the default centre pivot, so the bounds do not move when the arrow flips.
         */
        public void flipArrow() {
            // Rotate up when currently pointing down, and back otherwise
            setRotation(pointingDown ? 180 : 0);
            pointingDown = !pointingDown;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // arrowPaint is recoloured on every global layout to match the gradient at the arrow's
            // x.
            canvas.drawPath(buildArrowPath(), arrowPaint);
        }

        public int getArrowHeight() {
            return arrowHeight;
        }

        public int getArrowWidth() {
            return arrowWidth;
        }
    }

    /**
     * The label is aligned right, the divider sits left of it, and the close button left of the
     * divider. The latter two are INVISIBLE rather than GONE, so they keep their space.
     */
    private class HintActionBar extends RelativeLayout {
        private TextView labelView;
        private View divider;
        private ImageButton closeButton;
        private Drawable backIcon;

        public HintActionBar(Context context) {
            this(context, null);
        }

        public HintActionBar(Context context, AttributeSet attrs) {
            super(context, attrs);

            int padding = (int) dpToPx(20);

            setPadding(padding, 0, padding, 0);

            backIcon = getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp);
            backIcon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));

            labelView = new TextView(context);
            labelView.setId(generateViewId());
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            labelView.setTextColor(getResources().getColor(android.R.color.white));
            labelView.setTypeface(titleTypeface);

            LayoutParams bodyLp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            bodyLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            bodyLp.addRule(RelativeLayout.CENTER_VERTICAL);
            bodyLp.setMargins(padding, 0, 0, 0);

            addView(labelView, bodyLp);

            divider = new View(context);
            divider.setId(generateViewId());
            divider.setVisibility(View.INVISIBLE);
            divider.setBackgroundColor(getResources().getColor(R.color.modest_black_200));

            // 1dp wide and as tall as the padding (20dp).
            LayoutParams dividerLp = new LayoutParams((int) dpToPx(1), padding);
            dividerLp.addRule(RelativeLayout.LEFT_OF, labelView.getId());
            dividerLp.addRule(RelativeLayout.CENTER_VERTICAL);

            addView(divider, dividerLp);

            closeButton = new ImageButton(context);
            closeButton.setId(generateViewId());
            closeButton.setImageDrawable(backIcon);
            closeButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setPadding(padding, padding / 2, padding, padding / 2);

            LayoutParams buttonLp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            buttonLp.addRule(RelativeLayout.LEFT_OF, divider.getId());
            buttonLp.addRule(RelativeLayout.CENTER_VERTICAL);

            addView(closeButton, buttonLp);
        }

        public void setActionText(String text) {
            // A null or empty text leaves the current label unchanged.
            if (!TextUtils.isEmpty(text)) {
                labelView.setText(text);
            }
        }

        public void setActionTextColor(int color) {
            labelView.setTextColor(color);
            // The drawable is set again so the button picks up the new filter.
            backIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            closeButton.setImageDrawable(backIcon);
        }

        public void setActionVisible(boolean visible) {
            int visibility = visible ? VISIBLE : INVISIBLE;
            divider.setVisibility(visibility);
            closeButton.setVisibility(visibility);
        }

        public void setActionListener(OnClickListener listener) {
            // A null listener is ignored and the previous one stays.
            if (listener != null) {
                closeButton.setOnClickListener(listener);
            }
        }
    }

    /**
     * Supplies shadows for two views: the callout gets a rectangle, and the HintLayout itself gets
     * the arrow triangle, so the shadow follows the arrow.
     */
    private class CalloutOutlineProvider extends ViewOutlineProvider
    {
        @Override
        public void getOutline(View view, Outline outline) {
            if (view == callout) {
                // Spans the callout's measured width and its top-to-bottom range.
                outline.setRect(new Rect(0, callout.getTop(), callout.getMeasuredWidth(), callout.getBottom()));
            } else if (view == HintLayout.this) {
                Path arrowPath = buildCalloutPath();

                // setConvexPath only accepts a convex path; any other path is skipped and the
                // outline is left as passed in.
                if (arrowPath.isConvex()) {
                    outline.setConvexPath(arrowPath);
                }
            }
        }

        /**
         * Returns an empty path when the arrow is hidden.
         */
        private Path buildCalloutPath() {
            Path path = new Path();

            if (arrowVisible) {
                float height = arrow.getArrowHeight();
                float width = arrow.getArrowWidth() / 2;
                float offsetX;
                float offsetY;

                if (arrow.isPointingDown()) {
                    // Pointing down, the shadow triangle is trimmed at the top by 0.6 of the
                    // maximum elevation but keeps the same apex. At density 2: trim 4.8px, height
                    // 25.2, half-base 20/30*25.2 = 16.8, so it starts 3.2px in from the arrow's
                    // left edge.
                    offsetX = arrow.getX() + (width - (width / height) * (height - (dpToPx(maxElevationDp) * 0.6f)));
                    offsetY = arrow.getY() + (dpToPx(maxElevationDp) * 0.6f);

                    path.moveTo(offsetX, offsetY);
                    path.rLineTo(width / height * (height - (dpToPx(maxElevationDp) * 0.6f)), height - (dpToPx(maxElevationDp) * 0.6f));
                    path.rLineTo(width / height * (height - (dpToPx(maxElevationDp) * 0.6f)), -height + (dpToPx(maxElevationDp) * 0.6f));
                    path.close();
                }
                else {
                    // Pointing up, the view is rotated 180 degrees so the apex is at the top: go
                    // from bottom-left up to the apex, then down to bottom-right.
                    offsetX = arrow.getX();
                    offsetY = arrow.getY() + height;

                    path.moveTo(offsetX, offsetY);
                    path.rLineTo(width, -height);
                    path.rLineTo(width, height);
                    path.close();
                }
            }

            return path;
        }
    }

    /**
     * title must not be null because length() is called on it; the public constructors pass "".
     * The hint starts GONE until show().
     */
    private HintLayout(Context context, CharSequence title, CharSequence body, ArrayList<HintDismissListener> listeners) {
        super(context);

        // Let the children draw outside the bounds of the layout
        setClipChildren(false);

        // Give the window a small amount of padding on the sides of the screen
        int padding = (int) dpToPx(horizontalPaddingDp);
        setPadding(padding, 0, padding, 0);

        // The caller's list is kept by reference, not copied, so both sides share one list.
        dismissListeners = listeners;
        arrowVisible = true;

        // Create the arrow of the hint
        arrow = new HintArrow(context);
        addView(arrow);

        // The colour of the callout is a gradient between yellow and orange
        gradientStart = context.getResources().getColor(R.color.minion_yellow_900);
        gradientEnd = context.getResources().getColor(R.color.saffron_orange_600);

        arrowPaint = new Paint();
        arrowPaint.setColor(gradientStart);

        callout = new GradientBorderLayout(context);
        callout.setGradientColors(gradientStart, gradientEnd);
        callout.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        callout.setOrientation(LinearLayout.VERTICAL);
        // A left-to-right gradient, so the colour under the arrow depends only on its x;
        // computeArrowColor relies on this.
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{gradientStart, gradientEnd});

        int tp = (int)getResources().getDimension(R.dimen.callout_top_padding);
        int bp = (int)getResources().getDimension(R.dimen.callout_bottom_padding);
        int rp = (int)getResources().getDimension(R.dimen.callout_right_padding);
        int lp = (int)getResources().getDimension(R.dimen.callout_left_padding);

        textContainer = new LinearLayout(getContext());
        textContainer.setOrientation(LinearLayout.VERTICAL);

        // The callout serves as the darker, thicker border
        callout.setBorderWidth((int)getResources().getDimension(R.dimen.callout_border_thickness));

        callout.setBackground(gradientDrawable);
        // setPadding takes left, top, right, bottom.
        callout.setPadding(lp, tp, rp, bp);
        addView(callout);

        callout.addView(textContainer);

        titleText = new TextView(context);

        // Setup text view to display title, if there is one
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        titleText.setTextColor(context.getResources().getColor(R.color.font_dark_primary));
        textContainer.addView(titleText);

        if (title.length() > 0) {
            titleText.setText(title);
        }
        else {
            titleText.setVisibility(GONE);
        }
        // Recomputes the margin as 6sp: at scaledDensity 2 that is (int)(12 + 0.5) = 12px.
        updateMargin();

        setVisibility(GONE);

        // Setup text view to display body text
        bodyText = new TextView(context);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        bodyText.setText(body);
        bodyText.setTextColor(context.getResources().getColor(R.color.font_bright_primary));
        bodyText.setTypeface(HintLayout.titleTypeface);
        bodyText.setLineSpacing(0, 1.2f);

        textContainer.addView(bodyText);

        // Create the action bar, hidden until it is enabled
        actionBar = new HintActionBar(context);
        // Visibility is set again in onGlobalLayout from actionBarVisible.
        actionBar.setVisibility(GONE);
        addView(actionBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Make sure the highlight layout overlays over everything else in the layout
        bringToFront();

        // Handle touch events on the hint layout
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Hint was touched, dismiss it.
                if (dismissOnTouch) {
                    // Consumes the touch so nothing underneath receives it.
                    dismiss();
                    return true;
                }

                // Otherwise don't perform the click action.
                return false;
            }
        });

        setupOutline();
    }

    public HintLayout(Context context, View anchor, CharSequence text, ArrayList<HintDismissListener> listeners) {
        this(context, "", text, listeners);
        // anchorX and anchorY stay 0; they are used only when the anchor view is not followed.
        anchorView = anchor;
    }

    public HintLayout(Context context, int x, int y, CharSequence text, ArrayList<HintDismissListener> listeners) {
        this(context, "", text, listeners);
        anchorX = x;
        anchorY = y;
    }

    HintLayout(Context context, ArrayList<HintDismissListener> listeners) {
        this(context, "", "", listeners);
        anchorX = 0;
        anchorY = 0;
    }

    /**
     * Sets whether touching the hint dismisses it.
     */
    public void setDismissOnTouch(boolean dismiss) {
        dismissOnTouch = dismiss;
    }

    /**
     * Set's the hint's anchor point for the arrow by x and y coordinate.
     *
     * @param x x-coord of the anchor point, in pixels.
     * @param y y-coord of the anchor point, in pixels.
     */
    public void setAnchor(int x, int y) {
        // Clears the anchor view so the point takes effect, and resets the margin to 0; call
        // setOffset after this to get a gap.
        anchorView = null;
        margin = 0;

        anchorX = x;
        anchorY = y;
    }

    /**
     * Sets the offset to position the hint away from the anchor.
     *
     * @param offset margin between anchor and hint in pixels.
     */
    public void setOffset(int offset) {
        // updateMargin overwrites this value.
        margin = offset;
    }

    /**
     * Refreshes the internal hint margin.
     */
    public void updateMargin() {
        margin =
                (int) (6 *
                        getResources().getDisplayMetrics().scaledDensity + .5f);
    }

    /**
     * Perform layout calculations for the hint to ensure that it's positioned correctly relative
     * to the anchor.
     */
    @Override
    public void onGlobalLayout() {
        // Runs first so that getY() below reflects the new vertical placement.
        positionHint();

        // Arrow and action bar visibility flags only take effect here, on the next layout pass.
        arrow.setVisibility(arrowVisible ? VISIBLE : GONE);
        actionBar.setVisibility(actionBarVisible ? VISIBLE : GONE);

        View parent = (View) getParent();

        int offsetX;
        int offsetY;
        int anchorWidth;
        // Follow the anchor view while the hint fits, otherwise use the stored anchor point
        if (anchorView != null && !doesNotFit(parent, (int) getY())) {
            // When the anchor view does not fit, the stored point is used instead; positionHint
            // may already have reset it to the parent's centre.
            int[] anchorCords = new int[2];
            anchorView.getLocationOnScreen(anchorCords);

            offsetX = anchorCords[0];
            // Screen coordinates include the status bar, but the parent's coordinates do not.
            offsetY = anchorCords[1] - statusBarOffset;
            anchorWidth = anchorView.getMeasuredWidth();
        }
        else {
            offsetX = anchorX;
            offsetY = anchorY;
            anchorWidth = 0;
        }

        // The anchor is at or above the hint's top, so the hint sits below it.
        if (offsetY <= getY()) {
            // The hint is below the anchor, so the arrow points up
            callout.setY(arrow.getMeasuredHeight());
            // Because setY subtracts the arrow height, the arrow ends just above the callout.
            arrow.setY(callout.getY());
            if (arrow.isPointingDown())
                arrow.flipArrow();

            actionBar.setY(callout.getY() + callout.getMeasuredHeight());
        }
        else {
            // Above the anchor, the stack is: action bar, callout, then the arrow. With a 30px
            // arrow and no action bar, the callout starts at y = 30.
            callout.setY(actionBar.getMeasuredHeight() + arrow.getMeasuredHeight());
            // After setY subtracts the height again, the arrow's top equals the callout's bottom.
            arrow.setY(callout.getY() + callout.getMeasuredHeight() + arrow.getHeight());
            if (!arrow.isPointingDown())
                arrow.flipArrow();

            actionBar.setY(callout.getY() - actionBar.getMeasuredHeight());
        }

        // Centre of the anchor: x 100 and width 60 give 130. The arrow's setX then moves its left
        // edge to 110.
        arrow.setX(offsetX + anchorWidth / 2);

        arrowPaint.setColor(computeArrowColor());

        // The HintLayout outline is the arrow triangle, so it must be rebuilt after the arrow
        // moves or flips.
        invalidateOutline();

        // Deferred from show() to the first layout after it, so sizes and positions are known.
        if (animatePending) {
            animatePending = false;
            playShowAnimation();
        }
    }

    /**
     * Colour of the callout gradient at the arrow's x, as the fraction arrow x / callout width.
     */
    private int computeArrowColor() {
        int color = 0;
        ValueAnimator anim = ValueAnimator.ofInt(gradientStart, gradientEnd);
        anim.setEvaluator(new ArgbEvaluator());

        // setCurrentFraction exists only from API 22. Below that, Math.round snaps the fraction to
        // 0 or 1, so 0.4 gives the start colour where API 22+ gives a 40% blend.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            anim.setDuration(1000);
            anim.setCurrentPlayTime(1000 * Math.round((arrow.getX() / (callout.getWidth()))));
            color = (int)anim.getAnimatedValue();
        }
        else {
            anim.setCurrentFraction(( arrow.getX() /(callout.getWidth())));
            color = (int)anim.getAnimatedValue();
        }

        return color;
    }

    /**
     * Perform layout push operations and initial size calculations.
     *
     * @param widthMeasureSpec The calculated width spec.
     * @param heightMeasureSpec The calculated height spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // FrameLayout's onMeasure measures the children first, so the sum below uses current
        // heights. The arrow is counted twice to leave room on either side: callout 200, arrow 30
        // and no action bar give 260.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Make sure there is enough room on the main overlay to place the hint
        int calloutHeight =
                callout.getMeasuredHeight() + (arrow.getMeasuredHeight() * 2) + actionBar.getMeasuredHeight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The width is the spec's size whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), calloutHeight);
    }

    /**
     * Used to refresh a hint's placement on the parent layout. Should be used if size may have
     * changed based on text, etc, but the new size has not yet been reflected by the layout engine.
     */
    public void positionHint() {
        // Figure out where the anchor is vertically
        int offsetY;
        int gap;

        if (anchorView != null) {
            int[] anchorCords = new int[2];
            anchorView.getLocationOnScreen(anchorCords);

            offsetY = anchorCords[1] - statusBarOffset;
            gap = margin;
        }
        else {
            offsetY = anchorY;
            gap = margin;
        }

        // Where the hint's top would be if its bottom sat on the anchor.
        int topOffset = offsetY - getHeight();

        View parent = (View) getParent();

        if (topOffset - gap < 0) {
            // If there's not enough place to draw the hint above the anchor, put it below
            int newOffset = offsetY + gap;

            if (anchorView != null) {
                // Below an anchor view, skip past its height as well.
                newOffset += anchorView.getMeasuredHeight();

                if (doesNotFit(parent, newOffset)) {
                    // Fallback to the parent's centre. This overwrites the stored anchor point: a
                    // parent of 1000 and a hint of 260 give anchorY 240.
                    anchorY = parent.getMeasuredHeight() / 2 - getHeight();
                    anchorX = parent.getMeasuredWidth() / 2;
                    newOffset = anchorY;
                }
            }

            setY(newOffset);
        }
        else {
            // Bottom of the hint sits the gap above the anchor.
            int newOffset = offsetY - (getHeight() + gap);

            // If the hint doesn't fit above the anchor, center it in the parent.
            if (doesNotFit(parent, newOffset)) {
                anchorY = parent.getMeasuredHeight() / 2 - getHeight();
                anchorX = parent.getMeasuredWidth() / 2;

                newOffset = anchorY;
            }

            setY(newOffset);
        }
    }

    /**
     * Indicates that the callout, at the requested offset, does not fit the given parent view.
     *
     * @param parent The parent view.
     * @param yOffset The desired y-offset of the callout.
     * @return True if the callout won't fit, false if it will.
     */
    boolean doesNotFit(View parent, int yOffset) {
        int layoutHeight = parent.getMeasuredHeight();
        // The hint's height plus margin against the parent, the sign of the offset, and the hint's
        // bottom edge against the parent's height are checked.
        return (getHeight() + margin) > layoutHeight || yOffset < 0 || yOffset + getHeight() > layoutHeight;
    }

    /**
     * Sets the offset for the status bar, if visible.
     *
     * @param loc the height of the status bar, in pixels, if it is visible. 0 if hidden.
     */
    void setStatusBarOffset(int loc) {
        statusBarOffset = loc;
    }

    void show(int startDelay) {
        setVisibility(VISIBLE);
        // The animation plays on the next global layout, not here.
        animatePending = true;
        this.startDelay = startDelay;
        // Announced at once, even though the animation may be delayed.
        announceForAccessibility();
    }

    private void playShowAnimation() {
        // Kill pending animations.
        clearAnimation();
        callout.clearAnimation();
        arrow.clearAnimation();
        actionBar.clearAnimation();

        // Platform value, so timings below vary by device.
        int duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        // Do the actual scale animation.
        ScaleAnimation anim = new ScaleAnimation(
                1, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scale runs on the Y axis only, from 0 to 1, about the callout's centre.
        anim.setDuration(duration);
        anim.setStartOffset(startDelay);
        anim.setInterpolator(new OvershootInterpolator());

        AlphaAnimation contentAnimation = new AlphaAnimation(0, 1);
        contentAnimation.setDuration(duration);
        // Content fades in once the scale is 80% done: with 400ms and no delay it starts at 320ms.
        contentAnimation.setStartOffset(startDelay + Math.round(duration * .8f));

        if (arrowVisible) {
            TranslateAnimation tranAnim;

            if (arrow.isPointingDown()) {
                // The arrow slides out from the callout side: pointing down it starts arrowHeight
                // higher, pointing up it starts lower.
                tranAnim = new TranslateAnimation(0, 0, 0 - arrow.getArrowHeight(), 0);
            }
            else {
                tranAnim = new TranslateAnimation(0, 0, 0 + arrow.getArrowHeight(), 0);
            }

            tranAnim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            // Starts at 70% of the content's offset: 320ms gives 224ms.
            tranAnim.setStartOffset((Math.round(contentAnimation.getStartOffset() * .7f)));

            AlphaAnimation animation = new AlphaAnimation(0, 1);
            // Animations fill before their start offset by default, so this 1ms fade holds the
            // arrow transparent until its slide begins.
            animation.setDuration(1);
            animation.setStartOffset(tranAnim.getStartOffset());

            AnimationSet animSet = new AnimationSet(true);
            animSet.addAnimation(animation);
            animSet.addAnimation(tranAnim);
            arrow.startAnimation(animSet);
        }

        if (actionBarVisible) {
            actionBar.startAnimation(contentAnimation);
        }

        ValueAnimator elevationAnimator = ValueAnimator.ofFloat(0, dpToPx(maxElevationDp));
        elevationAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        // Elevation rises only after the scale ends, so shadows appear on the finished shape.
        elevationAnimator.setStartDelay(anim.getStartOffset() + anim.getDuration());
        elevationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // All three views are raised so both outlines cast shadows.
                setElevation((float)animation.getAnimatedValue());
                callout.setElevation((float)animation.getAnimatedValue());
                arrow.setElevation((float)animation.getAnimatedValue());
            }
        });

        callout.startAnimation(anim);
        textContainer.startAnimation(contentAnimation);
        elevationAnimator.start();
    }

    /**
     * Animates the layout into visibility.
     */
    void show() {
        show(0);
    }

    /**
     * Animates the layout out of visibility.
     */
    public void dismiss() {
        setVisibility(GONE);
        setOnClickListener(null);
        // Stops repositioning, since the listener is on the root view's tree.
        getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        clearAnimation();

        AlphaAnimation anim = new AlphaAnimation(getAlpha(), 0f);
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        callout.startAnimation(anim);

        // Notify a copy of the listeners, so they may add or remove listeners during the call.
        ArrayList<HintDismissListener> listeners = dismissListeners == null
                ? new ArrayList<HintDismissListener>() : new ArrayList<HintDismissListener>(dismissListeners);
        for (HintDismissListener listener : listeners) {
            listener.onHintDismissed();
        }
    }

    public void setTitle(CharSequence title) {
        // Title and text can only change while the hint is not VISIBLE.
        if (getVisibility() == VISIBLE) {
            throw new IllegalStateException("Cannot set title on an already visible HintLayout.");
        }

        // Show title if we have one, hide it if not.
        if (title != null && title.length() > 0) {
            // A null or empty title hides the title view.
            titleText.setVisibility(VISIBLE);
        }
        else {
            titleText.setVisibility(GONE);
        }

        titleText.setText(title);
    }

    public void setText(CharSequence text) {
        if (getVisibility() == VISIBLE) {
            throw new IllegalStateException("Cannot set text on an already visible HintLayout.");
        }

        bodyText.setText(text);
    }

    void setArrowVisible(boolean visible) {
        // Takes effect on the next global layout.
        arrowVisible = visible;
    }

    void makeBackgroundTransparent() {
        applyBackgroundColor(android.R.color.transparent);
    }

    void applyDarkBackground() {
        applyBackgroundColor(R.color.base_dark_translucent);
    }

    /**
     * colour is a colour resource id, not a colour value.
     */
    void applyBackgroundColor(int colour) {
        // Outline providers are dropped so no gradient-shaped shadow is drawn. The gradient
        // background is replaced and the text turns white.
        callout.setOutlineProvider(null);

        setOutlineProvider(null);
        callout.setBackgroundColor(getResources().getColor(colour));

        int textColour = getResources().getColor(android.R.color.white);
        titleText.setTextColor(textColour);
        bodyText.setTextColor(textColour);
    }

    void setActionBarVisible(boolean visible) {
        actionBarVisible = visible;
    }

    void setActionText(String text) {
        actionBar.setActionText(text);
    }

    void setActionTextColor(int color) {
        actionBar.setActionTextColor(color);
    }

    void setActionListener(OnClickListener listener) {
        actionBar.setActionListener(listener);
    }

    void setActionVisible(boolean visible) {
        actionBar.setActionVisible(visible);
    }

    private void announceForAccessibility() {
        AccessibilityManager accessibilityManager =
                (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null && accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            // The alert title, title and body are joined with no separators.
            event.getText().add(getContext().getString(android.R.string.dialog_alert_title)
                    + titleText.getText()
                    + bodyText.getText());
            event.setSource(this);
            event.setClassName(getClass().getName());
            event.setPackageName(getContext().getPackageName());
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Node text is only the generic alert title; the body is added to events in
        // onPopulateAccessibilityEvent.
        info.setText(getContext().getText(android.R.string.dialog_alert_title));
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        CharSequence text = bodyText.getText();
        if (!TextUtils.isEmpty(text)) {
            event.getText().add(text);
        }
    }

    /**
     * Adds a HintDismissListener to the set to be notified when the Hint is dismissed.
     *
     * @param listener The listener to be added.
     */
    public void addDismissListener(HintDismissListener listener) {
        // When the list is null, adds and removes are ignored.
        if (dismissListeners != null) {
            dismissListeners.add(listener);
        }
    }

    /**
     * Removes a HintDismissListener from the set to be notified when the Hint is dismissed.
     *
     * @param listener The listener to be removed.
     */
    public void removeDismissListener(HintDismissListener listener) {
        if (dismissListeners != null) {
            dismissListeners.remove(listener);
        }
    }

    private float dpToPx(float dp) {
        // Reads the default display's metrics on each call: 4dp at density 2.625 gives 10.5px.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return dp * displayMetrics.density;
    }

    private void setupOutline() {
        CalloutOutlineProvider outlineProvider = new CalloutOutlineProvider();
        callout.setOutlineProvider(outlineProvider);
        setOutlineProvider(outlineProvider);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listens on the root view, so any layout in the window repositions the hint until dismiss
        // removes it.
        getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
}
