package com.garrobex.tasksnotes.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garrobex.common.ui.licensing.LicenseUtils;
import com.garrobex.tasksnotes.ui.TasksNotesResources;

/**
 * Base activity for popup activities.  Implements
 * all of the enter/exit animations when the activity starts/stops.
 */
public abstract class PopupActivity extends Activity {

    // True if the activity was started with a shared element transition.
    private boolean startedWithSharedElement = false;
    // True if the activity was restored from saved state.
    private boolean restoredFromState = false;
    // True if we're being paused (in the background or exiting).
    private boolean paused = false;
    // True if we've started the finish method and are waiting
    // for an exit transition to complete.
    private boolean exitStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra leaves the flag false, so the popup animation is used.
        if (intent != null &&
                intent.hasExtra("key_extra_started_with_shared_element_transition")) {
            startedWithSharedElement = intent.getBooleanExtra(
                    "key_extra_started_with_shared_element_transition", false);
        }
        restoredFromState = savedInstanceState != null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If we got started with a shared element transition, the transition
        // animates us in, so don't run a popup animation.
        if (!isEnterTransitionPending()) {
            runEnterAnimation();
        }
    }

    private void runEnterAnimation() {
        // Cancel any default animated transition;
        overridePendingTransition(0, 0);
        // Do an animated transition.
        Animation open = AnimationUtils.loadAnimation(this.getApplicationContext(),
                TasksNotesResources.anim.tasksnotesui_popup_enter);
        // getAnimatedView must already return a view by onStart.
        getAnimatedView().startAnimation(open);
    }

    /**
     * The result is only set when the exit animation ends, and the activity stays open until then.
     */
    private void runExitAnimation(final int resultCode, final Intent resultIntent) {
        Animation close = AnimationUtils.loadAnimation(this.getApplicationContext(),
                TasksNotesResources.anim.tasksnotesui_popup_exit);
        close.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Set the resultCode and resultIntent, then finish the activity.
                setResult(resultCode, resultIntent);
                // Calls the superclass finish directly, because this class's finish would start
                // the exit logic again.
                PopupActivity.super.finish();
                // Clear any exit animation.
                overridePendingTransition(0, 0);
            }
        });
        getAnimatedView().startAnimation(close);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once paused, both transitions are skipped and finish closes the activity immediately.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void finish() {
        // finish always reports RESULT_OK with the launching intent as the result.
        finishWithResult(Activity.RESULT_OK, getIntent());
    }

    /**
     * With a shared element start, a fresh activity runs the reverse transition and a restored one
     * runs the popup exit. Without one, or while paused, it closes at once without animation.
     */
    private void finishWithResult(final int resultCode, final Intent resultIntent) {
        // If we started with a shared element transition,
        // we can finish after an exit transition.
        if (isEnterTransitionPending()) {
            // A second finish while the exit transition is still running closes the activity at
            // once.
            if (exitStarted) {
                // Already waiting for a exit scene transition to finish.
                super.finish();
            } else {
                exitStarted = true;
                setResult(resultCode, resultIntent);
                finishAfterTransition();
            }
        } else if (shouldRunExitAnimation()) {
            runExitAnimation(resultCode, resultIntent);
        } else {
            // Set the resultCode and resultIntent, then finish the activity.
            setResult(resultCode, resultIntent);
            super.finish();
            // Disable the default animated transition back to the calling activity.
            overridePendingTransition(0, 0);
        }
    }

    // True if we started with a shared element transition
    // but haven't been restored from saved state.
    private boolean isEnterTransitionPending() {
        return startedWithSharedElement && !restoredFromState && !paused;
    }

    // We should play a popup exit animation if we started with a shared element
    // transition, but are being restored from saved state.
    private boolean shouldRunExitAnimation() {
        return startedWithSharedElement && restoredFromState && !paused;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle any licensing activity finished
        if (requestCode == 1024) {
            LicenseUtils.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * @return The content view that should be animated.
     */
    protected abstract View getAnimatedView();
}
