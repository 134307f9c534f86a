package com.garrobex.widget.alertview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Shows one {@link Alert} at a time. The alert is realized into a view whose clicks a
 * {@link ButtonBinder} reports to the alert's listeners; the view fades in through the alert's
 * {@link Animatable} target. Listeners hear onShow once the view is in place, and onDismiss when
 * the alert is cleared, replaced by another, or its duration runs out.
 */
public abstract class AlertBaseView extends FrameLayout {

    /**
     * Style resource per predefined appearance, indexed by ordinal as AlertLayout reads it; every
     * appearance starts with its own style.
     */
    final int[] defaultAppearances = new int[AlertAppearance.CUSTOM.ordinal()];

    private Alert currentAlert;
    private View currentView;
    private ButtonBinder binder;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            clearAlert();
        }
    };

    /**
     * Does not apply a style: subclasses call applyStyle once their own fields are set.
     */
    public AlertBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (int i = 0; i < defaultAppearances.length; ++i) {
            defaultAppearances[i] = AlertAppearance.values()[i].getStyle();
        }
    }

    /**
     * Reads the appearance attributes of the AlertView styleable. SNACKBAR's attribute belongs to
     * the SnackBarView styleable, so it keeps its style here.
     */
    void applyStyle(TypedArray a) {
        for (int i = 0; i < defaultAppearances.length; ++i) {
            final AlertAppearance appearance = AlertAppearance.values()[i];
            if (appearance != AlertAppearance.SNACKBAR) {
                defaultAppearances[i] = a.getResourceId(appearance.getAppearance(), appearance.getStyle());
            }
        }
    }

    /**
     * Shows the alert in place of the current one, which is dismissed as REPLACED. Null only
     * replaces the current alert.
     */
    public void setCurrentAlert(Alert alert) {
        removeAlert(AlertListener.DismissReason.REPLACED);
        if (alert == null) {
            return;
        }

        final ButtonBinder alertBinder = new ButtonBinder(alert, new ButtonBinder.DismissListener() {
            @Override
            public void onDismiss(Alert dismissed) {
                // A dismissing button of an alert that is no longer shown does nothing.
                if (dismissed == currentAlert) {
                    clearAlert();
                }
            }
        });
        final View view = alert.createView(getContext(), this, alertBinder, defaultAppearances);
        currentAlert = alert;
        currentView = view;
        binder = alertBinder;
        addView(view);
        animateIn(alert.getTarget());
        alertBinder.dispatchShow();

        if (alert.getDuration() > 0) {
            postDelayed(timeout, alert.getDuration());
        }
    }

    /**
     * Removes the current alert, if any, and reports it DISMISSED.
     */
    public void clearAlert() {
        removeAlert(AlertListener.DismissReason.DISMISSED);
    }

    public boolean isAlertShowing() {
        return currentAlert != null;
    }

    public Alert getCurrentAlert() {
        return currentAlert;
    }

    /**
     * The fields are cleared before the listeners hear of it, so a listener may show or dismiss
     * alerts from onDismiss.
     */
    private void removeAlert(AlertListener.DismissReason reason) {
        if (currentAlert == null) {
            return;
        }
        removeCallbacks(timeout);
        removeView(currentView);
        final ButtonBinder dismissed = binder;
        currentAlert = null;
        currentView = null;
        binder = null;
        dismissed.dispatchDismiss(reason);
    }

    private void animateIn(final Animatable target) {
        if (target == null) {
            return;
        }
        final Animatable.AnimationFrame frame = new Animatable.AnimationFrame();
        frame.setProgress(0f);
        target.applyFrame(frame);
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                frame.setProgress((Float) animation.getAnimatedValue());
                target.applyFrame(frame);
            }
        });
        animator.start();
    }
}
