/*
 * A Drawable that paints a bitmap clipped to an oval by filling the oval with a BitmapShader, with
 * an optional stroked grey border. Construction scales the bitmap to the given bounds and installs
 * the shader; each bounds change maps the bitmap onto the new bounds through the shader's matrix
 * and recomputes the oval rectangle. Enabling the border or changing its width insets the oval by
 * half the stroke so the stroke stays inside the bounds.
 */
package com.garrobex.widget.tags.internal;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as an oval, with an optional border.
 */
public class CircleImageDrawable extends Drawable {
    /**
     * Current drawable bounds; the shader matrix maps the bitmap onto this rectangle.
     */
    private RectF baseBounds;
    private final Paint fillPaint = new Paint();
    private boolean borderEnabled = false;
    private RectF ovalBounds;
    private final Paint borderPaint = new Paint();
    private Bitmap bitmap;

    /**
     * @param res   The resources to load the image data from
     * @param resId The resource ID of the image to load
     */
    public CircleImageDrawable(Resources res, int resId) {
        initFromBitmap(BitmapFactory.decodeResource(res, resId));
    }

    public CircleImageDrawable(Bitmap bitmap) {
        initFromBitmap(bitmap);
    }

    public CircleImageDrawable(Bitmap bitmap, Rect bounds) {
        configure(bitmap, bounds);
    }

    private void initFromBitmap(Bitmap bitmap) {
        // Without explicit bounds the drawable takes the bitmap's own size.
        Rect bounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        configure(bitmap, bounds);
    }

    private void configure(Bitmap bitmap, Rect bounds) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xFF989897);
        borderPaint.setAntiAlias(true);

        // baseBounds must exist before setBounds, because a change from the default empty bounds
        // runs onBoundsChange, which writes into baseBounds and sets ovalBounds.
        baseBounds = new RectF(bounds);
        this.setBounds(bounds);

        // Scaling without filtering makes the intrinsic size equal the construction bounds; for
        // example a 400x400 bitmap given 100x100 bounds reports 100 for both.
        this.bitmap = Bitmap.createScaledBitmap(bitmap, bounds.width(), bounds.height(), false);

        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setShader(new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The onBoundsChange triggered above ran before the shader was set and so returned early;
        // the matrix is set here once the shader exists.
        updateShaderMatrix();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(ovalBounds, fillPaint);

        if (borderEnabled) {
            canvas.drawOval(ovalBounds, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter apply only to the fill, not the border stroke.
        if (fillPaint.getAlpha() != alpha) {
            fillPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        fillPaint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return fillPaint.getAlpha();
    }

    @Override
    public int getOpacity() {
        // Areas outside the oval are left transparent, so the drawable is never opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        baseBounds.set(bounds);
        ovalBounds = computeOvalBounds();
        updateShaderMatrix();
        super.onBoundsChange(bounds);
    }

    private void updateShaderMatrix() {
        Shader shader = fillPaint.getShader();
        if (shader == null || bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        // FILL scales each axis separately; for example a 100x100 bitmap on bounds 0,0,200,100 is
        // stretched twice as wide and kept at its height.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), baseBounds,
                Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
    }

    public void setBorderEnabled(boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
        ovalBounds = computeOvalBounds();
    }

    /**
     * Returns the bounds of the oval, inset by half the border width when the border is drawn.
     */
    private RectF computeOvalBounds() {
        // Without a border the oval shares the baseBounds object itself, so later bounds changes
        // move it too; with a border a separate inset copy is made.
        if (!borderEnabled) {
            return baseBounds;
        }

        ovalBounds = new RectF(baseBounds);
        // For example bounds 0,0,100,100 with a stroke width of 4 give an oval of 2,2,98,98,
        // keeping the whole stroke inside the bounds.
        ovalBounds.inset(borderPaint.getStrokeWidth() / 2, borderPaint.getStrokeWidth() / 2);
        return ovalBounds;
    }

    public void setBorderWidth(float borderWidth) {
        borderPaint.setStrokeWidth(borderWidth);
        ovalBounds = computeOvalBounds();
    }
}
