/*
 * Turns a drawable into a spinning loading image. start wraps it in a RotateDrawable and runs an
 * ObjectAnimator that sweeps its level from 0 to 10000 every 1200 ms, repeating forever with
 * linear timing. On each frame the listener receives a fresh bitmap of the rotated drawable. stop
 * ends the animation and drops the RotateDrawable, after which getBitmap returns null. When
 * several listeners are added, they are merged into a CompositeBitmapListener.
 */
package com.garrobex.widget.tags;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;

public class TagLoadingSpinner {
    Drawable drawable;
    RotateDrawable spinnerDrawable;
    BitmapUpdateListener listener;
    ObjectAnimator rotateAnimator;

    public TagLoadingSpinner(Drawable d, BitmapUpdateListener listener){
        this.drawable = d;
        this.listener = listener;
    }

    public void start(){
        // Returns early while already spinning, so repeated calls keep a single animator.
        if(spinnerDrawable != null)
            return;

        spinnerDrawable = new RotateDrawable();

        // Relative pivots of 0.5 rotate about the drawable's center; levels 0 to 10000 map onto 0
        // to 360 degrees.
        spinnerDrawable.setPivotXRelative(true);
        spinnerDrawable.setPivotX(0.5f);
        spinnerDrawable.setPivotYRelative(true);
        spinnerDrawable.setPivotY(0.5f);
        spinnerDrawable.setFromDegrees(0);
        spinnerDrawable.setToDegrees(360);
        spinnerDrawable.setDrawable(drawable);

        rotateAnimator =
            ObjectAnimator.ofInt(spinnerDrawable, "level", 0, 10000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.addUpdateListener(frameListener);
        rotateAnimator.setDuration(1200);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    public void stop(){
        if(spinnerDrawable == null)
            return;

        // Cleared before end(), so the final update that end() delivers sees no spinner and passes
        // null to the listener.
        this.spinnerDrawable = null;
        this.rotateAnimator.end();
        this.rotateAnimator = null;
    }

    Bitmap getBitmap(){
        if(spinnerDrawable == null || spinnerDrawable.getDrawable() == null)
            return null;

        // A drawable without an intrinsic size reports zero or less here, and a bitmap needs a
        // positive width and height.
        if(spinnerDrawable.getIntrinsicWidth() <= 0 || spinnerDrawable.getIntrinsicHeight() <= 0)
            return null;

        // A new bitmap is allocated on every call, so each frame gives listeners a separate
        // bitmap.
        Bitmap b = Bitmap.createBitmap(spinnerDrawable.getIntrinsicWidth(), spinnerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        spinnerDrawable.setBounds(0, 0, c.getWidth(), c.getHeight());
        spinnerDrawable.draw(c);
        return b;
    }

    ValueAnimator.AnimatorUpdateListener frameListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            if(listener != null)
                listener.onBitmapUpdated(getBitmap());
        }
    };

    /**
     * Null is ignored. The first listener is stored directly, and a second different one wraps
     * both in a composite that skips duplicates. Adding A, then B, then A leaves a composite of A
     * and B.
     */
    public void addListener(BitmapUpdateListener listener) {
        if(listener == null)
            return;

        if(this.listener == null)
            this.listener = listener;
        else if(this.listener instanceof CompositeBitmapListener){
            ((CompositeBitmapListener)this.listener).addListener(listener);
        }
        else if(listener == this.listener)
            return;
        else{
            CompositeBitmapListener composite = new CompositeBitmapListener();
            composite.addListener(this.listener);
            composite.addListener(listener);
            this.listener = composite;
        }
    }

    public interface BitmapUpdateListener {
        public void onBitmapUpdated(Bitmap b);
    }

    class CompositeBitmapListener implements BitmapUpdateListener {
        private ArrayList<BitmapUpdateListener> listeners;

        public CompositeBitmapListener() {
            listeners = new ArrayList<>();
        }

        @Override
        public void onBitmapUpdated(Bitmap b){
            // Listeners are called in the order they were added.
            for(BitmapUpdateListener l : listeners)
                l.onBitmapUpdated(b);
        }

        public void addListener(BitmapUpdateListener listener){
            if(!listeners.contains(listener))
                listeners.add(listener);
        }


    }
}
