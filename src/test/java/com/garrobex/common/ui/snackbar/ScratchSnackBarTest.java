package com.garrobex.common.ui.snackbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.tasksnotes.ui.list.a.AlertUndoHandler;
import com.garrobex.widget.alertview.SnackBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchSnackBarTest {
    public static class Host extends SnackBarActivity {
        SnackBarView view;
        @Override protected void onCreate(Bundle b) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(b);
            view = new SnackBarView(this, null);
            setContentView(view);
        }
        @Override protected SnackBarView getSnackBarView() { return view; }
    }
    static class H extends AlertUndoHandler {
        final List<String> log;
        H(Host h, List<String> log) { super(h, h); this.log = log; }
        @Override protected void applyCriterion() { log.add("apply"); }
        @Override protected void onConfirmed() { log.add("confirmed"); }
        @Override protected void performAction() { log.add("perform"); }
        @Override protected void clearCriterion(boolean d) { log.add("clear" + d); }
        @Override public void saveState(Bundle b) { }
    }

    private static Button find(View v) {
        if (v instanceof Button) return (Button) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { Button b = find(((ViewGroup) v).getChildAt(i)); if (b != null) return b; }
        return null;
    }

    @Test
    public void all() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<String> log = new ArrayList<>();
        host.showSnackBar("2 items deleted", "Undo", new H(host, log));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("[apply]", log.toString());
        assertTrue(host.view.isAlertShowing());
        Button undo = find(host.view);
        assertEquals("Undo", undo.getText().toString());
        undo.performClick();
        assertEquals("[apply, clearfalse]", log.toString());
        assertFalse(host.view.isAlertShowing());

        log.clear();
        host.showSnackBar("x", "Undo", new H(host, log));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[apply, confirmed, perform, cleartrue]", log.toString());

        // replace
        log.clear();
        List<String> log2 = new ArrayList<>();
        host.showSnackBar("x", "Undo", new H(host, log));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        host.view.setCurrentAlert(new com.garrobex.widget.alertview.PredefinedAlert.Builder().setMessage("y").addListener(new H(host, log2)).build());
        assertEquals("[apply, confirmed, perform, cleartrue]", log.toString());
        assertEquals("[apply]", log2.toString());
        host.view.clearAlert();

        // swipe
        log.clear();
        host.showSnackBar("x", "Undo", new H(host, log));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View msg = host.view.getChildAt(0);
        System.out.println("size " + host.view.getWidth() + "x" + host.view.getHeight() + " child " + msg.getWidth() + " bg " + msg.getBackground());
        long t = SystemClock.uptimeMillis();
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 12, 0));
        host.view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, 14, 0));
        assertEquals("[apply, confirmed, perform, cleartrue]", log.toString());
    }
}
