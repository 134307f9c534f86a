/*
 * Animates the color of a Paint for a TagItemView. Callers set the colors with setIntValues and a
 * duration, then call start. On each frame the update listener copies the animated color into the
 * paint and invalidates the owner, so the owner redraws using getPaint().
 */
package com.garrobex.widget.tags;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Paint;

/**
 * Animates the color of a paint and invalidates the owning view on each frame.
 * 
 */
public class TagColorAnimator {

  private Paint paint;
  private ValueAnimator animator;
  private TagItemView owner;

  public TagColorAnimator(int color, TagItemView owner) {
    this.owner = owner;
    paint = new Paint();
    paint.setColor(color);
    animator = ValueAnimator.ofObject(new ArgbEvaluator(), 0, 0);
    animator.addUpdateListener(new ColorUpdateListener());
  }

  public Paint getPaint() {
    return paint;
  }

  public int getColor() {
    return paint.getColor();
  }

  /**
   * Changes the paint directly; while the animator runs, its next frame overwrites this color.
   */
  public void setColor(int color) {
    paint.setColor(color);
  }

  public boolean isStarted() {
    return animator.isStarted();
  }

  public void start() {
    animator.start();
  }

  public void cancel() {
    animator.cancel();
  }

  public void setIntValues(int... values) {
    animator.setIntValues(values);
  }

  /**
   * Returns the animator itself, so further ValueAnimator calls can be chained on the result.
   */
  public ValueAnimator setDuration(long duration) {
    return animator.setDuration(duration);
  }

  private class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      paint.setColor((int) animation.getAnimatedValue());
      owner.invalidate();
    }
  }

}
