package com.garrobex.widget.callout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.garrobex.widget.callout.OverlayView.HighlightShape;

/**
 * ViewHighlight is the View-specific instance of the HighlightShapeView which
 * allows an Overlay to render a X-Y anchored shape to highlight a View.
 */
@SuppressLint("ViewConstructor")
class ViewHighlight extends HighlightShapeView {

  /**
   * View displayed on top of (rendered with a highlight layer) in the
   * Overlay.
   */
  private View view = null;

  /**
   * Padding to outset the highlight shape beyond the edges of the View.
   */
  private int highlightPadding = 0;

  ViewHighlight(Context context, View view, HighlightShape shape,
                DisplayMetrics displayMetrics, int highlightPadding) {
    super(context, new Rect(), shape, displayMetrics);
    this.highlightPadding = highlightPadding;
    this.view = view;
    // Before the view is laid out its size is 0, so the bounds hold only the padding until
    // update() or a layout change recomputes them.
    updateBounds();
  }

  /**
   * Updates the bounds of this shape layer, and the position of the underlying
   * view.
   */
  private void updateBounds() {
    // Update the size of the shape based on the underlying view's size
    int padding = (int)((highlightPadding
        * metrics.scaledDensity) + 0.5f);
    int width = view.getWidth();
    int height = view.getHeight();

    switch(getShape()) {
      case CIRCLE:
        // Circle centred on the view, with a radius of half the longer side plus padding. For a
        // 200x100 view with 20 px padding the radius is 120 and the bounds are (-20, -70, 220,
        // 170).
        int radius = Math.max(width, height) / 2 + padding;
        int cx = view.getWidth() / 2;
        int cy = view.getHeight() / 2;
        setBounds(cx - radius, cy - radius, cx + radius, cy + radius);
        break;
      case RECTANGLE:
        // Outset by the padding on every side. Bounds are relative to the view's top-left, so they
        // can be negative.
        int o = 0 - padding;
        setBounds(o, o, width + padding, height + padding);
        break;
      default:
        throw new UnsupportedOperationException("Unhandled highlight shape type");
    }

    // Get the on-screen location of the view; update the position of the
    // highlight.
    int[] location = new int[2];
    // Stored in screen coordinates; Overlay subtracts its own screen location.
    view.getLocationOnScreen(location);
    setPosition(location[0], location[1]);
  }

  /**
   * Changes the layout geometry of this View (e.g. the Canvas of shapes used
   * to render the underlying view's highlight shapes).
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (changed) {
      updateBounds();
    }
  }

  /**
   * Sets the size of this View, e.g. the Canvas of shapes used to render the
   * underlying view's highlight shapes.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Compute the overall width and height of the ViewHighlight based on the
    // highlighted shape's bounds.
    setMeasuredDimension(getBounds().width(), getBounds().height());
  }

  /**
   * Update the bounds of this view (corresponding to the bounds of the
   * highlighted shape).
   */
  @Override
  public void update() {
    super.update();
    updateBounds();
  }

  /**
   * Gets the rectangular bounds which should contain the entire shape.
   */
  @Override
  public Rect getBounds() { return super.getBounds(); }

  /**
   * Exposes the underlying View highlighted by this layer.
   * @return The underlying View on which shapes are drawn on this view.
   */
  public View getView() { return view; }

  /**
   * Sets the padding used to position the highlight around views.
   * @param highlightPadding Padding between the view and the highlight layer.
   */
  public void setHighlightMargin(int highlightPadding) {
    // Stored only. It takes effect on the next updateBounds(), from update() or a changed layout.
    this.highlightPadding = highlightPadding;
  }
}
