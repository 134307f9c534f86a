package com.garrobex.common.ui.snackbar;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.garrobex.widget.alertview.PredefinedAlert;
import com.garrobex.widget.alertview.SnackBarView;

/**
 * Activity base class that inherits from {@link android.support.v7.app.AppCompatActivity} and will dismiss any showing snack bar when going into the stopped state.
 */
public abstract class SnackBarActivity extends AppCompatActivity implements SnackBarHost{

    /**
     * Remembers the message, title and listener of the last alert requested, so
     * onSaveInstanceState can store them.
     */
    private static class PendingAlert {
        final String message;
        final String title;
        final SnackBarAlertListener listener;

        PendingAlert(String message, String title, SnackBarAlertListener listener) {
            this.message = message;
            this.title = title;
            this.listener = listener;
        }
    }

    private PendingAlert pendingAlert;
    private Handler mHandler = new Handler();
    // The delayed show until it runs, and one that onStop cancelled, for onStart to post again.
    private Runnable showTask;
    private Runnable stoppedShowTask;
    private PendingAlert stoppedAlert;

    @Override
    public void showSnackBar(final String message, final String title, final SnackBarAlertListener listener) {
        showSnackBarWithSubtext(message, title, null, listener);
    }

    public void showSnackBarWithSubtext(final String message, final String title, final String subtext, final SnackBarAlertListener listener) {

        com.google.common.base.Preconditions.checkArgument(message != null);

        // Without a snack bar view nothing is shown, and the previous pending alert is left as it
        // was.
        final SnackBarView snackBarView = getSnackBarView();
        if (snackBarView == null) {
            return;
        }

        // The current alert is dismissed before pendingAlert is replaced with the new one.
        dismissSnackBar();
        pendingAlert = new PendingAlert(message, title, listener);

        // The alert is built and shown 100 ms later on the handler and lasts 10 seconds. A null or
        // empty subtext is treated as no subtext.
        mHandler.postDelayed(showTask = new Runnable() {
            @Override
            public void run() {
                showTask = null;
                PredefinedAlert.Builder builder;
                if (subtext == null || subtext.isEmpty()) {
                    builder = new PredefinedAlert.Builder().setMessage(message).setDuration(10000L);
                } else {
                    builder = new PredefinedAlert.Builder().setMessage(message).setSecondaryText(subtext).setDuration(10000L);
                }
                if (title != null) {
                    builder.setPrimaryText(title);
                }
                if (listener != null) {
                    builder.addListener(listener);
                }
                snackBarView.setCurrentAlert(builder.build());
            }
        }, 100);

    }

    @Override
    public void dismissSnackBar() {
        mHandler.removeCallbacksAndMessages(null);
        showTask = null;
        if (getSnackBarView() != null) {
            getSnackBarView().dismissAlert();
        }

        pendingAlert = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving needs a showing alert and shouldSaveAlertState to return true. pendingAlert is
        // read without a null check, so it must be set whenever an alert is showing; a null
        // listener is skipped.
        if (getSnackBarView() != null && getSnackBarView().isAlertShowing() && shouldSaveAlertState()) {
            Bundle alertBundle = new Bundle();
            alertBundle.putString("asa_snackbar_message", pendingAlert.message);
            alertBundle.putString("asa_snackbar_title", pendingAlert.title);
            if (pendingAlert.listener != null) {
                pendingAlert.listener.saveState(alertBundle);
            }
            outState.putBundle("asa_snackbar_alert_state", alertBundle);

            // Once its state is saved, the listener is detached from the alert that is still
            // showing.
            if (pendingAlert.listener != null) {
                getSnackBarView().getCurrentAlert().removeListener(pendingAlert.listener);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // restoreSnackBar is only called when the saved state holds an alert bundle.
        Bundle alertBundle = savedInstanceState.getBundle("asa_snackbar_alert_state");
        if (alertBundle != null) {
            restoreSnackBar(alertBundle.getString("asa_snackbar_message"),
                    alertBundle.getString("asa_snackbar_title"), alertBundle);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An alert whose show onStop cancelled is shown again.
        if (stoppedShowTask != null) {
            pendingAlert = stoppedAlert;
            mHandler.postDelayed(showTask = stoppedShowTask, 100);
            stoppedShowTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Going into the stopped state always dismisses the alert and clears pendingAlert; an
        // alert not shown yet is kept for onStart.
        stoppedShowTask = showTask;
        stoppedAlert = pendingAlert;
        dismissSnackBar();
    }

    /**
     * Hook for subclasses to show a saved alert again; it does nothing by default.
     */
    public void restoreSnackBar(String message, String title, Bundle alertBundle) {
    }

    protected abstract SnackBarView getSnackBarView();

    /**
     * Whether the state of a showing alert is saved with the instance state. False by default.
     * 
     * @return true to save the alert state.
     */
    public boolean shouldSaveAlertState() {
        return false;
    }

}
