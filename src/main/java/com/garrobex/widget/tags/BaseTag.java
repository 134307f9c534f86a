package com.garrobex.widget.tags;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.garrobex.widget.tags.internal.CircleImageDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for tags. Subclasses supply the tag's data, label and images.
 * <p>
 * getDrawable() renders the collapsed form of the tag from its image and label, and getLabel()
 * resolves the tag's text. Data that implements {@link com.garrobex.widget.tags.BaseTagData}
 * can report changes back to the tag.
 */

public class BaseTag {

  private boolean readOnly = false;

  private Object data;

  Context mContext;

  private boolean pending = false;

  int width;

  TextPaint textPaint;

  private int preferredWidth = -1;

  private boolean truncated = false;

  TagStyle style;

  private OnTagClickListener clickListener = null;

  Bitmap cachedBitmap;

  /**
   * A single listener instance, so setData can detach exactly the object it attached. Any data
   * change is passed to the click listener.
   */
  private final BaseTagData.DataListener dataCallback = new BaseTagData.DataListener() {
    @Override
    public void onDataChanged() {
      notifyClickListener();
    }
  };

  /**
   * A listener notified when the delete control of a tag is clicked.
   */
  public static interface DeleteClickListener {
  }

  public static interface DeleteClickable {
    /**
     * Sets a DeleteClickListener that is used to notify when the "x" in the tag is clicked.
     *
     * @param listener
     *          the DeleteClickListener to set for this tag
     */
    public void setOnDeleteClickListener(DeleteClickListener listener);
  }

  /**
   * An interface for listening to a click event on a tag.
   */
  public static interface TagClickListener {
    void onClick();
  }

  /**
   * Initializes this base tag.
   *
   * @param c  the {@link android.content.Context} for this tag
   * @param data  the data object that is used to resolve the contents of this tag
   * @param paint  the TextPaint to use when drawing this tag
   * @param width  the width, in pixels, that this tag may occupy
   * @param style  the style used to draw this tag
   */
  public void initialize(Context c, Object data, TextPaint paint, int width, TagStyle style) {
    mContext = c;
    this.setData(data);
    // Work on a copy so the text size and colour set later do not alter the caller's paint.
    if (paint == null) {
      textPaint = new TextPaint();
    } else {
      textPaint = new TextPaint(paint);
    }
    if (style != null) {
      textPaint.setTextSize(style.textSize);
    }
    this.width = width;
    this.style = style;
  }

  /**
   * Returns the {@link android.content.Context} associated with this tag.
   *
   * @return this tag's context
   */
  public Context getContext() {
    return this.mContext;
  }

  /**
   * Sets the data object by which this tag resolves its visual and raw representations.
   *
   * @param d
   */
  public void setData(Object d) {
    // Detach from the old data first so it stops notifying this tag. Passing the same object
    // detaches it and then reattaches it.
    if(this.data != null && this.data instanceof BaseTagData)
      ((BaseTagData) this.data).setDataListener(null);

    this.data = d;
    if (this.data != null && this.data instanceof BaseTagData)
      ((BaseTagData) this.data).setDataListener(dataCallback);
  }

  /**
   * Returns the data associated with this tag.
   *
   * @return this tag's associated data
   */
  public Object getData() {
    return data;
  }

  /**
   * Gets the text baseline given a text paint and the height of the containing area. The baseline
   * will be set so that the text is vertically centered in the target area.
   *
   * @param p
   *          The text paint that will be used to draw the text
   * @param height
   *          The height of the target area in which the text will be located
   * @return The y-coordinate of the baseline used to draw the text
   */
  protected static float getTextBaseline(TextPaint p, int height) {
    // Example: height 40 and an "a" whose bounds run from -10 to 0 give a glyph height of 10 and
    // padding of 15. The baseline is then 25, so the glyph sits from 15 to 25.
    Rect r = new Rect();
    p.getTextBounds("a", 0, 1, r);
    int padding = (height - (r.bottom - r.top)) / 2;
    return height - padding;
  }

  /**
   * Returns a drawable representing this tag, composited from its image and label.
   *
   * @return a composited drawable of the tag
   */
  public Drawable getDrawable() {
    int height = style.height;
    int leftPadding = style.paddingLeft;
    int rightPadding = style.paddingRight;

    Bitmap b = loadBitmap(height);

    // Work out the image section first
    int imageWidth = 0;
    // The image is square, as wide as the tag is high, and takes no room when there is no bitmap.
    if (b != null) {
      imageWidth = height;
    }

    // Get the size of a space in the current font
    float[] widths = new float[1];
    textPaint.getTextWidths(" ", widths);
    int space = Math.round(widths[0]);

    // The width in which the text can fit
    int availableTextWidth = width - (imageWidth + (space * 2) + leftPadding + rightPadding);

    // Now ellipsize the text
    String string = getLabel();
    CharSequence text = TextUtils.ellipsize(string, textPaint, availableTextWidth,
        TextUtils.TruncateAt.END);

    // Determine the width of the text section
    float ftw = textPaint.measureText(text, 0, text.length());
    int textWidth = (int) Math.floor(ftw);

    // Determine the width of the entire tag
    int minWidth = (int)(50 * getContext().getResources().getDisplayMetrics().density + 0.5f);
    int tagWidth = Math.max(minWidth, textWidth + leftPadding + rightPadding + imageWidth
        + (space * 2));

    // True when ellipsizing changed the label. updateWidth relies on this.
    truncated = !string.contentEquals(text);

    // Preferred width is what we would like to display the whole string plus spacing
    if (truncated) {
      ftw = textPaint.measureText(string);
      int preferredTextWidth = (int) Math.floor(ftw);
      preferredWidth = Math.max(minWidth, preferredTextWidth + leftPadding + rightPadding
          + imageWidth + (space * 2));
    } else {
      preferredWidth = tagWidth;
    }

    return drawTag(tagWidth, b, text, space);
  }

  /**
   * Loads a bitmap object that will be associated with the tag. While the tag's data is busy the
   * cached bitmap is returned; otherwise a bitmap from {@link #loadCachedBitmap(int, int)} is used,
   * falling back to the placeholder image from {@link #getPlaceholderUri()}.
   *
   * @param height
   *          The preferred height (and width) of the bitmap to return
   * @return the bitmap to draw for the tag, or null if there is none
   */
  protected Bitmap loadBitmap(int height){

    // While the data is busy the cached bitmap is returned as is, even when it is null. The
    // placeholder is not tried.
    if(isDataBusy())
      return getCachedBitmap();

    Bitmap b = loadCachedBitmap(height, height);

    if (b == null)
      b = loadBitmapFromUri(getPlaceholderUri());

    return b;
  }

  /**
   * Gets a bitmap URI used as a placeholder image for the tag. The default returns null.
   *
   * @return The bitmap URI representing a placeholding image.
   */
  protected Uri getPlaceholderUri() {
    return null;
  }

  /**
   * Loads a bitmap that should be constrained by the specified width and height. Subclasses may
   * override this; the default returns null. See also {@link #loadBitmap(int)}.
   *
   * @param width
   *          The desired maximum width of the bitmap to load
   * @param height
   *          The desired maximum height of the bitmap to load
   * @return A bitmap that meets the constraints
   */
  protected Bitmap loadCachedBitmap(int width, int height) {
    return null;
  }

  /**
   * Draws the tag in to a bitmap that represents the tag in its collapsed form.
   *
   * @param width  the width of the tag
   * @param b  the tag's bitmap
   * @param text  the tag's text representation
   * @param spaceWidth  the width of a single space
   * @return a Drawable object representing the tag
   */
  private Drawable drawTag(int width, Bitmap b, CharSequence text, int spaceWidth) {
    // Craft the tag stack
    boolean rightToLeft = style.layoutDirection == View.LAYOUT_DIRECTION_RTL;

    int height = style.height;
    int leftPadding = style.paddingLeft;
    int verticalPadding = style.spacing;
    // The spacing is added above and below the style height.
    int finalheight = height + (2 * verticalPadding);

    Bitmap bitmap = Bitmap.createBitmap(width, finalheight, Bitmap.Config.ARGB_8888);
    Drawable resultDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
    resultDrawable.setBounds(0, 0, width, finalheight);
    Canvas c = new Canvas(bitmap);

    // Nominal background for the main tag
    int rightSide = width - spaceWidth;
    int bottom = finalheight - verticalPadding;
    int backgroundRes = getBackgroundResource();

    // Only a positive resource id draws a background. Otherwise the bitmap stays transparent.
    if (backgroundRes > 0) {
      Drawable background = getContext().getResources().getDrawable(backgroundRes);
      background.setBounds(spaceWidth, verticalPadding, rightSide, bottom);
      background.draw(c);
    }

    int textLeft;
    if (b != null) {
      int hOffset = 0;
      // In RTL, shift so the image's right edge lands at width - spaceWidth, flush with the
      // background's right side.
      if (rightToLeft)
        hOffset = width - bottom - spaceWidth;
      c.translate(hOffset, 0);

      // A bitmap was included
      Rect target = new Rect(0, 0, finalheight, finalheight);
      CircleImageDrawable imgdraw = new CircleImageDrawable(b, target);

      // The image bounds run from spaceWidth to bottom (height + spacing) horizontally, between
      // the vertical paddings.
      imgdraw.setBounds(spaceWidth, verticalPadding, bottom, bottom);
      imgdraw.draw(c);

      // Undo the shift so the text is not offset.
      c.translate(-hOffset, 0);
    }

    float textBaseline = getTextBaseline(textPaint, finalheight);

    if (b != null) {
      // Show it next to the image
      textLeft = leftPadding + spaceWidth;
      // In LTR the text starts after the image. In RTL the image sits on the right, so the text
      // starts at the left padding.
      if (!rightToLeft)
        textLeft += height;
    } else {
      // Show centered in the tag
      float ftw = textPaint.measureText(text, 0, text.length());
      int textWidth = (int) Math.floor(ftw);
      textLeft = (width - textWidth) / 2;
    }

    // This changes textPaint, which is this tag's own copy.
    textPaint.setColor(getContext().getResources().getColor(getTextColor()));
    c.drawText(text, 0, text.length(), textLeft, textBaseline, textPaint);
    return resultDrawable;
  }

  /**
   * Loads a bitmap file given the URI of the bitmap image.
   *
   * @param uri  the uri of the bitmap file
   * @return the bitmap object
   */
  protected Bitmap loadBitmapFromUri(Uri uri) {
    // A null URI, such as the default placeholder, yields no bitmap.
    if (uri == null)
      return null;
    InputStream is;
    try {
      is = getContext().getContentResolver().openInputStream(uri);
    } catch (FileNotFoundException e) {
      Log.e("BaseTag", "Failed to load bitmap", e);
      return null;
    }
    Bitmap b;
    try {
      // decodeStream may return null for undecodable content. The stream is closed in either case.
      b = BitmapFactory.decodeStream(is);
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          // Nothing to do if closing the stream fails
        }
      }
    }
    return b;
  }

  /**
   * Enable/disable the ability to edit the tag.
   *
   * @param enable
   *          true if the tag should be read only, false otherwise
   */
  public void setReadOnly(boolean enable) {
    this.readOnly = enable;
  }

  /**
   * Returns the label of this tag's data. The default uses the data's string form.
   *
   * @return  the label text that is associated with this tag's data
   */
  protected String getLabel() {
    Object o = this.getData();
    // Null data gives an empty label, not "null".
    if (o == null)
      return "";
    return o.toString();
  }

  /**
   * Returns the string that will be represented in the edit text for this tag while it is in edit
   * mode.
   *
   * @return the text that will appear in the text field while the tag is editable
   */
  protected String getText() {
    return getLabel();
  }

  /**
   * Checks to see if this tag refers to a valid piece of data. This should be overridden by
   * sub-classes to return true if the tag refers to a valid item and false if not.
   *
   * @return true if the tag is valid, false if not.
   */
  protected boolean isValid() {
    return this.getData() != null;
  }

  /**
   * Return the resource id of the color to use for the tag's text.
   *
   * @return the resource ID of the color to be used for the tag's text
   */
  public int getTextColor() {
    return TagsResources.color.tags_basetag_text_color;
  }

  /**
   * Returns the resource id of the backgound to use for the tag.
   *
   * @return the resource ID of the tag's background
   */
  public int getBackgroundResource() {
    // A null style falls back to the light background.
    if (style != null && style.dark)
      return TagsResources.drawable.tags_tag_dark_background;
    else
      return TagsResources.drawable.tags_tag_background;
  }

  /**
   * Returns the view that should be displayed as an accessory item.
   *
   * @return the view to be used as an accessory view for the tag, or {@code null} if an accessory
   *         view is not necessary.
   */
  public View getAccessoryView() {
    return null;
  }

  /**
   * Returns the bitmap that is displayed as an image for the tag while its data is busy.
   *
   * @return the bitmap associated with the tag
   */
  Bitmap getCachedBitmap() {
    return cachedBitmap;
  }

  void setCachedBitmap(Bitmap b) {
    this.cachedBitmap = b;
  }

  /**
   * Notifies the listener, for example when the tag's data changes.
   *
   */
  protected void notifyClickListener() {
    if (clickListener != null)
      clickListener.onTagClicked(this);
  }

  /**
   * Updates the width of the tag.
   *
   * @param newWidth
   *          An integer providing the width of the tag
   * @return True if the tag needs to be redrawn as a result of the width change
   */
  public boolean updateWidth(int newWidth) {
    // Returns true when a truncated label may now fit better, or when the new width is below the
    // full-label width. Before the first getDrawable, preferredWidth is -1 and truncated is false,
    // so this returns false.
    if (newWidth == width)
      return false;

    width = newWidth;
    if (truncated)
      return true;
    return newWidth < preferredWidth;
  }

  /**
   * Interface by which a tag notifies a listener.
   *
   */
  public interface OnTagClickListener {
    /**
     * Called when the tag notifies its listener
     *
     * @param t
     *          The tag that notified the listener
     */
    public void onTagClicked(BaseTag t);
  }

  /**
   * Sets an {@link com.garrobex.widget.tags.BaseTag.OnTagClickListener} that is notified by
   * this tag.
   *
   * @param l
   *          The listener to notify
   */
  protected void setClickListener(OnTagClickListener l) {
    clickListener = l;
  }

  /**
   * Checks whether this tag's data is busy.
   */
  boolean isDataBusy() {
    // Data that is not BaseTagData is never busy.
    if (data != null && data instanceof BaseTagData) {
      return ((BaseTagData) data).isBusy();
    }
    return false;
  }

  /**
   * Gets the text that is used for accessibility purposes.
   *
   * @return The accessibility text
   */
  public CharSequence getAccessibilityText() {
    CharSequence text = null;
    if (data instanceof BaseTagData) {
      text = ((BaseTagData) data).getAccessibilityText(getContext());
    }
    // Falls back to the label when the data gives null or empty text.
    if (TextUtils.isEmpty(text)) {
      text = getLabel();
    }
    return text;
  }

  /**
   * Sizes are in pixels. textSize goes to TextPaint.setTextSize, and layoutDirection is compared
   * with View.LAYOUT_DIRECTION_RTL.
   */
  public static class TagStyle {

    public boolean dark;
    public int height;
    public int paddingLeft;
    public int paddingRight;
    public int spacing;
    public int layoutDirection;
    public float textSize;

  }


}
