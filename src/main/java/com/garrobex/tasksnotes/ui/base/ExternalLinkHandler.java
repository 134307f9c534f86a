/*
 * Intercepts view intents that this app built for editor links, and opens one shortly afterwards
 * only if the focused editor's cursor sits inside a link. It then forces the soft keyboard visible
 * when that same activity resumes. createViewIntent tags intents with the app's package,
 * handleLink recognises that tag and posts the cursor check to a Handler, and the lifecycle
 * callbacks apply and clear the keyboard flag. The flag is shared between the posted task and the
 * callbacks, survives instance-state saves, and every callback ignores activities other than the
 * one passed in.
 */
package com.garrobex.tasksnotes.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garrobex.common.ui.check.DeviceUtils;
import com.garrobex.common.ui.editablewebview.EditableWebView;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.TasksNotesResources;

/**
 * Opens links from the editor and shows the soft keyboard again when the activity resumes.
 */
public class ExternalLinkHandler implements Application.ActivityLifecycleCallbacks {
    /**
     * Put on the forwarded copy; an intent already carrying it as true is not claimed again by
     * handleLink.
     */
    private static final String LINK_HANDLED_KEY = "LinkHelper.LINK_HANDLED_KEY";
    /**
     * Used both when reading the flag in the constructor and when writing it in
     * onActivitySaveInstanceState.
     */
    private static final String SHOW_KEYBOARD_ON_START_KEY = "LinkHelper.SHOW_KEYBOARD_ON_START_KEY";

    private final Activity activity;
    private final ProfileValue profileValue;
    /**
     * Bound to the looper of the thread that builds this object, so posted checks run on that
     * thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set when a link launch is attempted and cleared once the owning activity resumes.
     */
    private boolean showKeyboardOnStart = false;

    public ExternalLinkHandler(Activity activity, ProfileValue profileValue, Bundle savedInstanceState) {
        this.activity = activity;
        this.profileValue = profileValue;

        if (savedInstanceState != null) {
            showKeyboardOnStart = savedInstanceState.getBoolean(SHOW_KEYBOARD_ON_START_KEY);
        }
    }

    /**
     * The package name stored under EXTRA_APPLICATION_ID is what handleLink compares against to
     * decide that a link came from this app.
     */
    public static Intent createViewIntent(Context context, Uri uri) {
        final Intent intent =  new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                        | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    public boolean handleLink(final Intent intent) {
        final boolean handled = intent.getBooleanExtra(LINK_HANDLED_KEY, false);
        final String src = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID);

        // Only handle this link if it was not handled yet and if we originated the link
        if (!handled
                && TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)
                && TextUtils.equals(activity.getApplicationContext().getPackageName(), src)) {
            // The copy is marked as handled, and the caller's intent is left untouched.
            final Intent viewIntent = new Intent(intent);
            viewIntent.putExtra(LINK_HANDLED_KEY, true);

            // Open the link on the next event cycle, and only if the cursor is inside a link
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The cursor is checked when the posted task runs, not when startActivity was
                    // called.
                    if (isCursorInLink(activity.getCurrentFocus())) {
                        // Set before launching, so the flag is also raised when no viewer is
                        // found.
                        showKeyboardOnStart = true;
                        try {
                            ProfileManager.startActivity(activity, profileValue, viewIntent);
                        } catch (ActivityNotFoundException e) {
                            // The message shown depends on DeviceUtils.needsPermissionFlow().
                            Toast.makeText(activity,
                                    DeviceUtils.needsPermissionFlow()
                                            ? TasksNotesResources.string.tasksnotesui_no_viewer_available_china
                                            : TasksNotesResources.string.tasksnotesui_no_viewer_available,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });

            // Returns true even when the later cursor check opens nothing, so the caller skips its
            // own start either way.
            return true;
        }

        return false;
    }

    /**
     * Return whether the cursor is currently positioned so
     * that it selects text in a link.
     */
    private static boolean isCursorInLink(final View view) {
        if (view instanceof EditText) {
            final EditText editText = (EditText) view;
            final Editable editable = editText.getText();
            final int selectionEnd = editText.getSelectionEnd();
            // Counts a span only when the cursor is strictly inside it: for a span from 5 to 12, a
            // cursor at 8 matches, but a cursor at 5 or 12 does not.
            for (final URLSpan span : editable.getSpans(0, selectionEnd, URLSpan.class)) {
                if (selectionEnd > editable.getSpanStart(span)
                        && selectionEnd < editable.getSpanEnd(span)) {
                    return true;
                }
            }
        } else if (view instanceof EditableWebView) {
            // The cursor position inside an EditableWebView is not checked
            return true;
        }

        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Nothing to do here
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Nothing to do here
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Forces the keyboard once for the owning activity, then clears the flag so later resumes
        // leave it alone.
        if (activity == this.activity
                && showKeyboardOnStart) {
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            showKeyboardOnStart = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == this.activity) {
            // Resets the soft-input mode on pause so the forced-visible state does not persist.
            this.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Nothing to do here
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (activity == this.activity) {
            // Saved so a recreated activity still shows the keyboard on return; the constructor
            // reads it back.
            outState.putBoolean(SHOW_KEYBOARD_ON_START_KEY, showKeyboardOnStart);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Nothing to do here
    }
}
