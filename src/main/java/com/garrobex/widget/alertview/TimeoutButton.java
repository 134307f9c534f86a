package com.garrobex.widget.alertview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.widget.ImageButton;

/**
 * Dismiss button that draws the time its alert has left as a shrinking ring, and clicks itself
 * when the time is up, so the alert is dismissed as if it had been pressed (ButtonBinder then
 * reports BUTTON_TIMEOUT first). An auto-started button counts from when it is shown; a tap on
 * the alert starts the count again.
 */
@SuppressLint("ViewConstructor")
final class TimeoutButton extends ImageButton {

    private final long duration;
    private final boolean autoStart;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();

    /**
     * Uptime when the count started; -1 while it is not counting.
     */
    private long startTime = -1;

    private final Runnable expire = new Runnable() {
        @Override
        public void run() {
            performClick();
        }
    };

    TimeoutButton(Context context, int color, long duration, boolean autoStart) {
        super(context);
        this.duration = duration;
        this.autoStart = autoStart;
        ringPaint.setColor(color);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    boolean hasTimedOut() {
        return startTime >= 0 && SystemClock.uptimeMillis() - startTime >= duration;
    }

    void onAlertTapped() {
        if (startTime >= 0) {
            start();
        }
    }

    private void start() {
        startTime = SystemClock.uptimeMillis();
        removeCallbacks(expire);
        postDelayed(expire, duration);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(expire);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime >= 0 && !hasTimedOut()) {
            final float left = 1f - (SystemClock.uptimeMillis() - startTime) / (float) duration;
            final float inset = ringPaint.getStrokeWidth();
            ringBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawArc(ringBounds, -90f, 360f * left, false, ringPaint);
            postInvalidateOnAnimation();
        }
    }
}
