/*
 * Draws a circle or rectangle with a clearing transfer mode at a screen rectangle passed in, and
 * animates a progress value from 0 to 1 while invalidating its parent on each frame. The rectangle
 * is split into size-only bounds at the origin and a separate position applied through setX and
 * setY, and hit tests translate points back into those bounds.
 */
package com.garrobex.widget.callout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * View that can display a shape by a user set canvas height and width and canvas (x,y) position. Uses shape drawable
 * rather than custom drawing to show the shape. The shape is painted with a clearing transfer mode.
 *
 * @see com.garrobex.widget.callout.OverlayView
 */
class HighlightShapeView extends View {

    private ShapeDrawable shapeDrawable;
    private Rect bounds = null;
    private Point position;
    private OverlayView.HighlightShape shape;
    DisplayMetrics metrics = null;
    private float progress = 0.0f;

    HighlightShapeView(Context context) {
        super(context);
    }

    HighlightShapeView(Context context, Rect location, OverlayView.HighlightShape shape, DisplayMetrics metrics) {
        this(context);

        this.metrics = metrics;
        this.shape = shape;

        // Bounds are kept relative to the view origin: location (100,200,150,240) gives bounds
        // (0,0,50,40) and position (100,200).
        bounds = (new Rect(0, 0, location.width(), location.height()));
        position = (new Point(location.left, location.top));

        // Only the two listed shapes are accepted; any other value, including null, throws, so the
        // drawable is never left unset.
        if (shape == OverlayView.HighlightShape.CIRCLE) {
            this.shapeDrawable = new ShapeDrawable(new OvalShape());
        } else if (shape == OverlayView.HighlightShape.RECTANGLE) {
            this.shapeDrawable = new ShapeDrawable(new RectShape());
        } else {
            throw new UnsupportedOperationException("This shape is not supported");
        }
        this.shapeDrawable.setBounds(bounds);

        Paint paint = this.shapeDrawable.getPaint();
        paint.setAntiAlias(true);

        paint.setColor(0xc0ffffff);
        // With CLEAR, drawing the shape clears the covered pixels instead of blending the set
        // color into them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setX(location.left);
        setY(location.top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size comes from the bounds alone, whatever the parent's measure specs request.
        setMeasuredDimension(bounds.width(), bounds.height());
    }

    protected final void setBounds(int left, int top, int right, int bottom)
    {
        bounds.set(left, top, right, bottom);
        shapeDrawable.setBounds(bounds);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds are reset only when the layout actually changed, using the coordinates the parent
        // assigned.
        if (changed) {
            setBounds(left, top, right, bottom);
        }
    }

    protected final void setPosition(int x, int y)
    {
        position.set(x, y);
        setX(x);
        setY(y);
    }

    public void animateIn(int delay) {
        ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        anim.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        // The overshoot interpolator carries progress slightly past 1.0 before it settles back at
        // 1.0.
        anim.setInterpolator(new OvershootInterpolator());
        anim.setStartDelay(delay);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                View parent = (View)getParent();
                // The parent, not this view, is invalidated on each frame, and nothing is
                // invalidated while the view has no parent.
                if (parent != null)
                    parent.invalidate();
            }
        });
        anim.start();
    }

    public void update()
    {

    }

    public void completeAnimation() {
        // Jumps straight to the final value; an animator still running keeps overwriting progress
        // on its later frames.
        progress = 1.0f;
    }

    public float getProgress() {
        return progress;
    }

    public Rect getBounds() {
        return bounds;
    }

    public OverlayView.HighlightShape getShape() {
        return shape;
    }

    public final Point getPosition() {
        return position;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        shapeDrawable.draw(canvas);
    }

    boolean containsPoint(int x, int y) {
        // Converts the point into the view's own frame before testing: with position (100,200) and
        // bounds (0,0,50,40), point (120,230) becomes (20,30) and is inside.
        x = x - position.x;
        y = y - position.y;
        return bounds.contains(x, y);
    }

}
