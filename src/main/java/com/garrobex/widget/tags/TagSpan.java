package com.garrobex.widget.tags;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws a {@link BaseTag} in place of the text it covers. The drawable is the one the tag rendered
 * last; it sits on the bottom of the line like an image span.
 */
public class TagSpan extends ReplacementSpan {

  private final BaseTag tag;

  private Drawable drawable;

  public TagSpan(BaseTag tag) {
    this.tag = tag;
    this.drawable = tag.getDrawable();
  }

  public BaseTag getTag() {
    return tag;
  }

  public Drawable getDrawable() {
    return drawable;
  }

  /**
   * Renders the tag again, e.g. after its data or cached bitmap changed.
   */
  public void updateDrawable() {
    drawable = tag.getDrawable();
  }

  /**
   * Gives the tag a new maximum width.
   *
   * @param maxWidth
   *          the width, in pixels, the tag may occupy
   * @return true if the tag was rendered again and its size may have changed
   */
  public boolean updateMaxWidth(int maxWidth) {
    if (tag.updateWidth(maxWidth)) {
      updateDrawable();
      return true;
    }
    return false;
  }

  @Override
  public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
    Rect bounds = drawable.getBounds();
    if (fm != null) {
      fm.ascent = -bounds.bottom;
      fm.descent = 0;
      fm.top = fm.ascent;
      fm.bottom = 0;
    }
    return bounds.right;
  }

  @Override
  public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
      int bottom, Paint paint) {
    canvas.save();
    canvas.translate(x, bottom - drawable.getBounds().bottom);
    drawable.draw(canvas);
    canvas.restore();
  }
}
