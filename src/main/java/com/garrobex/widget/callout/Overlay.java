package com.garrobex.widget.callout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrobex.widget.callout.OverlayView.HighlightShape;

import java.util.ArrayList;

/**
 * Overlay is responsible for the display of a tooltip and highlight (or
 * multiple highlights) over Android Views.
 */
class Overlay extends RelativeLayout
    implements View.OnClickListener, View.OnHoverListener, View.OnKeyListener,
    ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Default shape used to render highlights.
   */
  private static final HighlightShape DEFAULT_SHAPE = HighlightShape.CIRCLE;

  /**
   * The tooltip displayed on screen by the overlay.
   */
  HintLayout tooltip = null;

  /**
   * Index in the {@code highlights} list of the highlight used as the Anchor
   * Point for the displayed tool tip.
   */
  int anchorIndex = -1;

  /**
   * Point used to anchor the tooltip.
   */
  Point anchorPoint = null;

  /**
   * Contains a list of HighlightShapeView instances for each highlight in the view.
   * Each layer is rendered under the default (text) view layer.
   */
  ArrayList<HighlightShapeView> highlights = null;

  /**
   * Interface called when the overlay is dismissed and a reason is given.
   */
  interface DismissListener {
    void onDismissed(OverlayDismissListener.DismissReason reason);
  }

  /**
   * Button drawn on top of the overlay to allow the user to dismiss the
   * tooltip.
   */
  private Button dismissButton = null;

  /**
   * Listener notified when this Overlay is closed.
   */
  private DismissListener listener = null;

  /**
   * Stores whether the reveal animation when the tooltip is shown has been
   * run yet. Tracked to setup the overlay on the first layout pass.
   */
  private boolean animated = false;

  /**
   * Stores whether the overlay dismiss button is visible.
   */
  private boolean showButton = false;

  /**
   * Stores whether this Overlay should animate when it is shown.
   */
  private boolean animate = false;

  /**
   * Local buffer used to render the dimmed background of the Overlay.
   */
  Bitmap buffer = null;

  /**
   * Paint used to clear the whole buffer using PorterDuff CLEAR mode before
   * the dimmed background is drawn again.
   */
  Paint clearPaint = null;

  /**
   * Paint used to draw the dimmed background; a mostly solid object that has
   * its alpha property explicitly set.
   */
  Paint backgroundPaint;

  /**
   * Padding to offset the edges of the highlight relative to the edges of the
   * view.
   */
  int highlightPadding = 10;

  /**
   * Title text shown in the tooltip, along with {@code text}.
   */
  CharSequence title;

  /**
   * Main text/body content for the tooltip.
   */
  CharSequence text;

  /**
   * Local buffer used to convert on-screen coordinates to local coordinates
   * for the overlay.
   */
  private int[] location;

  /**
   * Creates an Overlay with default layout.
   * @param context Context in which to create the Overlay.
   */
  @SuppressWarnings("unchecked")
  public Overlay(Context context) {
    super(context);

    // Instantiate the HintLayout to show the tooltip with + highlight.
    tooltip = new HintLayout(context, new ArrayList<HintDismissListener>());
    // Touches are handled by this overlay's onTouchEvent instead, which decides the dismiss
    // reason.
    tooltip.setDismissOnTouch(false);

    // Initialize the list of highlights
    highlights = new ArrayList<>();
    location = new int[2];

    // Setup the dismiss button
    dismissButton = new Button(context);
    dismissButton.setText(getResources().getText(android.R.string.ok));
    dismissButton.setAlpha(1f);
    LayoutParams params = new LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    params.addRule(RelativeLayout.ALIGN_PARENT_END);
    params.setMargins(0, 0,
        (int)getResources().getDimension(ResourceIds.Dimens.overlay_button_right_margin),
        (int)getResources().getDimension(ResourceIds.Dimens.overlay_button_bottom_margin));
    dismissButton.setLayoutParams(params);
    dismissButton.setOnClickListener(this);
    dismissButton.setOnKeyListener(this);

    // Setup the clear paint and background paint
    clearPaint = new Paint();
    clearPaint.setAntiAlias(true);
    clearPaint.setColor(0xc0FFFFFF);
    // Under CLEAR the paint colour has no effect; every pixel becomes transparent.
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    backgroundPaint = new Paint();
    backgroundPaint.setAntiAlias(true);
    // Fully opaque until setOverlayAlpha() lowers the alpha.
    backgroundPaint.setColor(Color.BLACK);

    // Setup overlay to draw behind positioned views, add hover listener to
    // intercept synthetic hover events coming from movement on a touch device.
    setWillNotDraw(false);
    setOnHoverListener(this);

    // Listen for global layout changes to re-calculate positions of highlights
    // Registered on the root view's tree. tearDown() removes it; without that, layout changes keep
    // calling updatePositions().
    getRootView().getViewTreeObserver().addOnGlobalLayoutListener(this);
  }

  /**
   * Callback invoked when the global layout on the screen is changing.
   */
  @Override
  public void onGlobalLayout() {
    // Update tool tip and highlight positions
    updatePositions();
  }

  void logWarning(String message) {
    Log.w("uihints.Overlay", message);
  }

  void setDismissListener(DismissListener listener) {
    this.listener = listener;
  }

  /**
   * Called when the layout of this element changes.  We can use this to
   * update the position of the anchor point.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    // Ignore any re-layout of this view or its children unless it changes
    // the size or position of this view.
    if (!changed) {
      // Only size or position changes move the highlights and anchor.
      return;
    }

    // Update the position of highlights, anchor point
    updatePositions();
  }

  /**
   * Update positional tracking information: locations of anchor points,
   * highlights, etc.  Called when initializing the overlay before it is
   * displayed, or when the overlay is moved on screen.
   */
  private void updatePositions() {

    // Cascade calls to each HighlightShapeView - the view calls update() on
    // each view which extends HighlightShapeView such that each can update
    // their highlight shape which determines the final rendering of the
    // overlay.
    for (HighlightShapeView highlight : highlights) {
      highlight.update();
    }

    // Cache the onscreen location of the view.
    getLocationOnScreen(location);

    // Offset the status bar height to align View position versus coordinates.
    if (tooltip != null) {
      // Must follow getLocationOnScreen() above, since location[1] is refreshed there.
      tooltip.setStatusBarOffset(location[1]);
    }

    // Update the anchor point of the highlight.
    updateTooltipAnchor();

    // Run the reveal on the first layout pass only
    if (!animated) {
      // Only the first pass reveals. Later layout passes just reposition.
      revealOverlay(animate);
      animated = true;
    }
  }

  /**
   * Updates the anchor point on which the tooltip is showing. Called when
   * either the highlight is moved/re-positioned, or when switching
   * highlights.
   */
  protected void updateTooltipAnchor() {
    // anchorPoint is null before show() and after tearDown(), so layout passes outside that window
    // leave the tooltip alone. An anchorIndex of -1 means no highlight was chosen as anchor.
    if ((anchorPoint != null) && (anchorIndex > -1)
        && (anchorIndex < highlights.size())) {
      // If anchoring is based on a highlight, update the anchor and HintLayout
      // with the position of that highlight.
      HighlightShapeView current = highlights.get(anchorIndex);
      Point position = current.getPosition();
      Rect highlightBounds = current.getBounds();
      // Overlay-local centre of the anchor highlight. With the highlight at screen (100, 400),
      // bounds centre (60, 60) and the overlay at (0, 72), the anchor is (160, 388).
      anchorPoint.set(
          (position.x - location[0]) + highlightBounds.centerX(),
          (position.y - location[1]) + highlightBounds.centerY());

      // Update the underlying tooltip with the new anchor point.
      tooltip.setAnchor(anchorPoint.x, anchorPoint.y);

      // Set the tooltip offset so the arrow avoids overlapping with the
      // actual highlight. Offset is set in DIP.
      int tooltipOffsetDp = 7;
      // 7 dp to pixels, rounded: at a scaled density of 2.0 this is 14.5, giving 14.
      int offset = (int)((tooltipOffsetDp
          * getResources().getDisplayMetrics().scaledDensity) + 0.5f);
      int radius = current.getBounds().height() / 2;
      // Half the highlight height plus the gap keeps the arrow tip outside the shape: 100 px
      // bounds with a 14 px gap gives 64.
      tooltip.setOffset(radius + offset);
    }
  }

  /**
   * Called on creation or resizing of the onscreen 2D canvas used to draw the
   * overlay. Used to re-create a new bitmap to draw the dimmed background.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    // Recreate the bitmap and canvas used to render the overlay on a resize
    if ((w != oldw) || (h != oldh)) {
      if (buffer != null) {
        buffer.recycle();
        buffer = null;
      }
      // ARGB_8888 keeps an alpha channel, which the dimming and cut-outs need. The old bitmap is
      // recycled first.
      buffer = Bitmap.createBitmap(getWidth(), getHeight(),
          Bitmap.Config.ARGB_8888);
      buffer.eraseColor(Color.TRANSPARENT);
    }
  }

  /**
   * Sets the opacity of the overlay. Limits the minimum opacity to 40% and the
   * maximum opacity to 80%.
   *
   * @param opacity value to set the opacity of the overlay. Valid values range
   *                between 0.0f and 1.0f, inclusive.
   */
  public void setOverlayAlpha(float opacity) {
    // Clamps to 0.40..0.80 before scaling, and the cast truncates: 1.0 gives 204, 0.1 gives 102,
    // 0.5 gives 127 (from 127.5).
    int alpha = (int) (255 * Math.max(Math.min(opacity, 0.80f), 0.40f));
    backgroundPaint.setAlpha(alpha);
  }

  /**
   * Sets the highlight padding used to draw the margin around views.
   * @param padding Highlight padding to draw the overlay in DP.
   */
  public void setHighlightPadding(int padding) {
    highlightPadding = padding;

    // Apply the updated padding to all highlight shapes
    for (HighlightShapeView highlight : highlights) {
      if (highlight instanceof ViewHighlight) {
        ((ViewHighlight)(highlight)).setHighlightMargin(padding);
      }
    }
  }

  /**
   * Adds a highlight for a View within the overlay. Only one highlight
   * can be set as the anchor for the tooltip, calling addViewHighlight()
   * multiple times with anchor set to true will over-write the anchor.
   * @param view View to draw the highlight on.
   * @param anchor Whether to anchor the tooltip to this highlight.
   * @param shape Shape of the highlight.
   */
  public void addViewHighlight(View view, boolean anchor, HighlightShape shape) {
    if (view == null) {
      throw new IllegalArgumentException("Invalid View (null) passed to Overlay::addViewHighlight()");
    }

    // Disallow multiple calls to addViewHighlight() passing the same view.
    for (HighlightShapeView highlight : highlights) {
      // Duplicates are found by identity, not equals().
      if ((highlight instanceof ViewHighlight)
          && (view == ((ViewHighlight)highlight).getView())) {
        throw new IllegalArgumentException("Multiple calls to " +
            "Overlay::addViewHighlight() with the same View");
      }
    }

    // Create the view highlight (instance of View).
    ViewHighlight highlight = new ViewHighlight(getContext(), view, shape,
        getResources().getDisplayMetrics(), highlightPadding);
    highlights.add(highlight);

    // Add the highlight to the overlay if the highlighted view has no parent.
    if (view.getParent() == null) {
      addView(highlight);
    }

    // Set the index of this anchor point if it's set.
    if (anchor) {
      if (anchorIndex != -1) {
        logWarning("New anchor highlight created through Overlay::" +
            "addViewHighlight(), replacing old anchor");
      }
      // The new highlight is last in the list. An earlier anchor keeps its highlight but loses the
      // tooltip.
      anchorIndex = highlights.size() - 1;
    }
  }

  /**
   * Sets the title to show in the tooltip. The title is shown above the
   * {@link #setText(CharSequence) body}.
   * @param str Title of the tooltip annotation.
   */
  public void setTitle(CharSequence str) {
    title = str;
    tooltip.setTitle(str);
  }

  /**
   * Sets the body text to show in the tooltip. The body text appears below the
   * {@link #setTitle(CharSequence) title}.
   * @param str Main text to add to the tooltip.
   */
  public void setText(CharSequence str) {
    text = str;
    tooltip.setText(str);
  }

  /**
   * Gets the body text that is shown in the tooltip.
   * @return Tooltip body text.
   */
  public CharSequence getText() {
    return text;
  }

  /**
   * Makes the tooltip background transparent.
   */
  public void resetTooltip() {
    tooltip.makeBackgroundTransparent();
  }

  /**
   * Changes the visibility of the action bar, used to show tooltip messaging
   * and an arrow for forward navigation.
   * @param enable True, if the action bar is visible; False, otherwise.
   */
  public void setTooltipCancelable(boolean enable) {
    // Show the action bar at the bottom of the tooltip layout
    tooltip.setActionBarVisible(enable);
  }

  /**
   * Sets the message to show as a footer on the tooltip. This message is only
   * visible if the tooltip action bar is visible.
   * @param message Message to show in the tooltip footer.
   */
  public void setTooltipMessage(String message) {
    tooltip.setActionText(message);
  }

  /**
   * Changes visibility of the tooltip arrow to the right of the action message.
   * This arrow only shows if the tooltip action bar is visible.
   * @param visible True, if the tooltip arrow is visible; false, otherwise.
   */
  public void setTooltipArrowVisible(boolean visible) {
    tooltip.setActionVisible(visible);
  }

  /**
   * Registers a callback to be invoked when the tooltip is clicked.
   * @param listener Callback to be executed when the tooltip is clicked.
   */
  public void setTooltipClickListener(View.OnClickListener listener) {
    tooltip.setActionListener(listener);
  }

  /**
   * Display the overlay and the HintLayout (the popup layout used for showing
   * tooltip text).
   */
  public void show() {
    // Set the overall overlay visible
    setVisibility(VISIBLE);
    // A fresh point on each show() lets updateTooltipAnchor() act again.
    anchorPoint = new Point();

    // If the tooltip layout has been added, then make it visible.
    ViewParent parent = getParent();
    if ((parent != null) && (parent instanceof CalloutLayer)) {
      // When the callout layer is added to the window, ensure the tooltip
      // and dismiss buttons are added at the same time.
      if (tooltip.getParent() == null) {
        addView(tooltip);
        tooltip.setAlpha(1f);
      }

      if (showButton) {
        if (dismissButton.getParent() == null) {
          addView(dismissButton);
          dismissButton.setAlpha(1f);
          // Raises the button above highlight children added earlier.
          dismissButton.bringToFront();
        }

        if (!dismissButton.hasFocus()) {
          // The button needs focus to receive ENTER and ESC through onKey();
          // requestFocusFromTouch() also covers touch mode.
          dismissButton.requestFocus();
          dismissButton.requestFocusFromTouch();

        }
      }
    }
  }

  /**
   * Circular-reveal animation to show the view as it is shown.
   */
  private void revealOverlay(boolean animate) {

    // Not using a circular-reveal animation; show the tooltip instead.
    if (!animate) {
      // Initialize all characteristics of the highlight shapes.
      for (HighlightShapeView highlight : highlights) {
        // Puts each highlight straight into its final state, since no animation will get it there.
        highlight.completeAnimation();
      }
      showTooltip();
      return;
    }

    // Pick the center point of the reveal animation: either the anchor
    // point or the center of the overlay.
    int cx;
    int cy;
    if (highlights.size() > 0) {
      // Requires a valid anchorIndex whenever any highlight exists; get() throws for -1.
      HighlightShapeView anchor = highlights.get(anchorIndex);
      cx = anchor.getPosition().x + anchor.getBounds().centerX() - location[0];
      cy = anchor.getPosition().y + anchor.getBounds().centerY() - location[1];
    } else {
      cx = getMeasuredWidth() / 2;
      cy = getMeasuredHeight() / 2;
      // With no highlights there is nothing to point at, so the arrow is hidden.
      tooltip.setArrowVisible(false);
    }

    // Show and animate the reveal circle.
    Animator revealCircle = ViewAnimationUtils.createCircularReveal(this,
        cx, cy, 0, computeRevealRadius(cx, cy));
    revealCircle.setDuration(
        getResources().getInteger(android.R.integer.config_mediumAnimTime));

    revealCircle.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        // Animator calls onAnimationEnd after onAnimationCancel too, so the tooltip still appears
        // if the reveal is cancelled.
        showTooltip();
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
        super.onAnimationRepeat(animator);
      }

      @Override
      public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
      }

      @Override
      public void onAnimationPause(Animator animation) {
        super.onAnimationPause(animation);
      }

      @Override
      public void onAnimationResume(Animator animation) {
        super.onAnimationResume(animation);
      }
    });

    // Animate highlights.
    for (HighlightShapeView highlight : highlights) {
      // Highlights grow alongside the reveal circle, not after it.
      highlight.animateIn(300);
    }

    // Kickoff the animation(s).
    revealCircle.start();
  }

  /**
   * Shows the tooltip on the overlay.
   */
  private void showTooltip() {

    // Show the tooltip with a brief animation of the alpha property.
    tooltip.show(getResources().getInteger(android.R.integer.config_shortAnimTime));
    // Reapplies the anchor once the tooltip is showing, so it uses the current highlight position.
    updateTooltipAnchor();
    tooltip.bringToFront();
  }

  /**
   * Given a point on the screen, computes the overall reveal radius to
   * hide/show the overlay. Take the distance from the reveal points to each
   * corner of the screen, and return the maximum of all four values.
   */
  private int computeRevealRadius(int x, int y) {
    // Uses the display size, not the view size. On 1080x1920 with the point at (540, 960), every
    // corner is sqrt(540² + 960²) away, giving 1101.
    int widthPixels = getResources().getDisplayMetrics().widthPixels;
    int heightPixels = getResources().getDisplayMetrics().heightPixels;

    // Determine the distance of the reveal point to each corner.
    double r1 = Math.pow(x, 2) + Math.pow(y, 2);
    double r2 = Math.pow((widthPixels - x), 2) + Math.pow(y, 2);
    double r3 = Math.pow(x, 2) + Math.pow((heightPixels - y), 2);
    double r4 = Math.pow((widthPixels - x), 2) + Math.pow((heightPixels - y), 2);

    // Return the maximum value as the circular reveal radius.
    return (int)Math.round(Math.sqrt(Math.max(Math.max(r1, r2), Math.max(r3, r4))));
  }

  /**
   * Renders the display for the Overlay: a local buffer is subtracted out of
   * the display to render a dimmed background with highlight shapes. The
   * tooltip is then rendered on top of the dimmed background buffer.
   * @param canvas Display canvas to render the overlay on.
   */
  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);
    if (buffer != null) {
      Canvas bufferCanvas = new Canvas(buffer);
      // CLEAR wipes the previous frame, including the old highlight cut-outs, so shapes that moved
      // or shrank leave nothing behind. The dim fill then goes over a fully transparent bitmap.
      bufferCanvas.drawPaint(clearPaint);
      bufferCanvas.drawPaint(backgroundPaint);
      // Highlight positions are in screen coordinates and the buffer is overlay-local. With the
      // overlay at screen (0, 72), a highlight at screen y 300 lands at buffer y 228.
      bufferCanvas.translate(-location[0], -location[1]);

      // Support for multiple highlight types, subtracting highlight shapes
      // from the overlay buffer.
      if (highlights.size() > 0) {
        for (HighlightShapeView highlight : highlights) {
          // Draw highlight point after it has been converted to the local
          // coordinate frame of the passed Canvas.
          int count = bufferCanvas.save();
          bufferCanvas.translate(highlight.getX(), highlight.getY());
          // Scales by the highlight's progress about its bounds centre, so an animating shape
          // grows from its own middle rather than from its corner.
          bufferCanvas.scale(
              highlight.getProgress(), highlight.getProgress(),
              highlight.getBounds().centerX(), highlight.getBounds().centerY());
          highlight.draw(bufferCanvas);
          // Undoes this highlight's translate and scale so they don't pile up on the next one in
          // the loop.
          bufferCanvas.restoreToCount(count);
        }
      }

      // Copy the entire buffer onto the screen
      canvas.drawBitmap(buffer, 0.0f, 0.0f, null);
    }

    // Draw the tooltip and dismiss button on top of the dimmed background.
    drawChild(canvas, tooltip, 0);
    drawChild(canvas, dismissButton, 0);
  }

  /**
   * Finds highlight shape views containing a specific point.
   * @param x Screen X coordinate.
   * @param y Screen Y coordinate.
   * @return Index of a highlight containing the point; -1, if no highlight
   * contains the specified point.
   */
  protected int findHighlightAt(int x, int y) {
    // Returns the first match in list order when highlights overlap.
    int count = 0;
    for (HighlightShapeView highlight : highlights) {
      if (highlight.containsPoint(x, y)) {
        return count;
      }
      count++;
    }
    return -1;
  }

  /**
   * Tears down the overlay: stops listening for global layout changes, hides
   * the overlay, dismisses the tooltip and releases the background buffer.
   */
  private void tearDown() {
    // Stop listening for global layout changes
    getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

    // Hide this tooltip, and the HintLayout to show the tooltip message.
    setVisibility(View.GONE);
    tooltip.dismiss();
    // Stops updateTooltipAnchor() from acting until the next show().
    anchorPoint = null;

    // De-allocate buffers
    if (buffer != null) {
      buffer.recycle();
      buffer = null;
    }
  }

  /**
   * Nicely hide the callout and tear down the overlay.
   */
  public void dismiss() {
    // tearDown() never notifies. Each caller reports its own reason.
    tearDown();

    // Notify the dismiss listener of the way in which the overlay was dismissed.
    if (listener != null) {
      listener.onDismissed(OverlayDismissListener.DismissReason.PROGRAMMATIC);
    }
  }

  /**
   * Handles touches on the screen. Used to dismiss highlight layers.
   * @param event Touch event on the screen.
   * @return False, if a touch on a highlight dismissed the overlay; true,
   * otherwise.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Without the dismiss button, any touch dismisses the entire overlay.
    if (showButton) {
      // Dismiss the overlay only if the user has touched one of the
      // highlights.
      if (findHighlightAt((int)event.getRawX(), (int)event.getRawY()) != -1) {
        tearDown();
        if (listener != null) {
          listener.onDismissed(OverlayDismissListener.DismissReason.HIGHLIGHT_INTERACTION);
        }
        // Returns false so the overlay does not claim the rest of this gesture.
        return false;
      }
    } else {
      // Tear down on "touch" (UP) to the overlay's visible space,
      // from a user (e.g. not including dismissButton).
      if (event.getAction() == MotionEvent.ACTION_UP) {
        tearDown();
        if (listener != null) {
          listener.onDismissed(OverlayDismissListener.DismissReason.DISMISS_BUTTON);
        }
      }
    }
    return true;
  }

  /**
   * Handles the key event on the dismiss button; triggered for hardware event
   * keys (e.g. not alpha keys). Tearing down the layout is done regardless of
   * event source, catching ENTER and ESC events so the overlay is guaranteed
   * to tear down.
   */
  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_ESCAPE)) {
      if (event.getAction() != KeyEvent.ACTION_UP) {
        return true;
      }
      tearDown();
      if (listener != null) {
        listener.onDismissed(OverlayDismissListener.DismissReason.DISMISS_BUTTON);
      }
      // ENTER and ESC are consumed, so the button does not also click.
      return true;
    }
    return false;
  }

  /**
   * Handles click events.  Used for the dismiss button.
   */
  @Override
   public void onClick(View v) {
    tearDown();
    if (listener != null) {
      listener.onDismissed(OverlayDismissListener.DismissReason.DISMISS_BUTTON);
    }
  }

  /**
   * Consumes hover events for views outside of the dismiss button, generally
   * used for accessibility focus of views.
   */
  @Override
  public boolean onHover(View v, MotionEvent event) {
    Rect buttonFrame = new Rect(dismissButton.getLeft(), dismissButton.getTop(),
        dismissButton.getRight(), dismissButton.getBottom());
    // The button edges are relative to this overlay, as are the event's x and y. Hovers outside
    // the button are consumed.
    return !buttonFrame.contains((int)event.getX(), (int)event.getY());
  }
}
