package com.garrobex.notes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuBuilder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garrobex.stubs.ShadowPageEngine;
import com.garrobex.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The start runner (not a test): does the phone's part under Robolectric. It registers the
 * stand-in providers, inserts the rows of the file -Dstart.seed into them as another app would,
 * starts the app from its manifest's launcher activity as a launcher would, then runs the steps of
 * -Dstart.steps (see README.md). After each step it follows the activities that were started or
 * finished, lets the screen settle, prints the activity that shows with the texts of its window
 * and of the windows in front of it (dialogs, drop-downs) and the toasts of the step, and writes
 * the screen to target/start-N.png (the last one also to target/start.png;
 * -Dstart.out names another folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPageEngine.class)
public class StartRunner {

    private final Context context = RuntimeEnvironment.getApplication();
    /** The activities on the back stack, the shown one first, with the intents that started them. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> requests = new ArrayDeque<>();
    /** Whether each of them was started for a result. */
    private final Deque<Boolean> forResults = new ArrayDeque<>();
    /** The ones that another covers, stopped as the system stops them. */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private int shots;
    private int toasts;
    /** What the step sent to other apps, printed under the step. */
    private final List<Intent> outside = new ArrayList<>();

    @Test
    public void start() throws Exception {
        StandIns.install();
        String seed = System.getProperty("start.seed", "");
        if (!seed.isEmpty()) {
            seed(new File(seed));
        }
        step("launch");
        for (String step : System.getProperty("start.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                step(step.trim());
            }
        }
    }

    /**
     * One step: launch | tap:TEXT | longtap:TEXT | type:TEXT | key:NAME | page:TEXT | link:URL |
     * menu:TITLE | back | send:ACTION [type=MIME] [data=URI] [extra=value|extra=value].
     */
    private void step(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "launch":
                start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), false);
                break;
            case "send":
                start(intentOf(arg), false);
                break;
            case "tap":
                touch(find(arg));
                break;
            case "longtap":
                View pressed = find(arg);
                while (!pressed.isLongClickable() && pressed.getParent() instanceof View) {
                    pressed = (View) pressed.getParent();
                }
                pressed.performLongClick();
                break;
            case "type":
                type(arg.replace("\\n", "\n"));
                break;
            case "key":
                key(window(), KeyEvent.keyCodeFromString("KEYCODE_" + arg));
                break;
            case "page":
                // The finger goes into the page first, which focuses it.
                webView(window()).requestFocus();
                ShadowPageEngine.of(webView(window())).type(arg.replace("\\n", "\n"));
                break;
            case "link":
                webView(window()).requestFocus();
                ShadowPageEngine.of(webView(window())).tapLink(arg);
                break;
            case "menu":
                if (!menu(arg)) {
                    throw new AssertionError("No menu item \"" + arg + "\"");
                }
                break;
            case "back":
                // The window in front takes it: a drop-down or a dialog closes, else the activity
                key(front(), KeyEvent.KEYCODE_BACK);
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
        follow();
        report(step);
    }

    /**
     * Lines of "content-uri column=value|column=value": each is inserted as another app would.
     */
    private void seed(File file) throws Exception {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            int space = line.indexOf(' ');
            ContentValues values = new ContentValues();
            for (String pair : line.substring(space + 1).split("\\|")) {
                int eq = pair.indexOf('=');
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
            System.out.println("seeded " + context.getContentResolver().insert(Uri.parse(line.substring(0, space)), values));
        }
    }

    /**
     * "ACTION type=MIME data=URI extra=value|extra=value": an intent another app sends.
     */
    private static Intent intentOf(String spec) {
        String[] parts = spec.trim().split(" ");
        Intent intent = new Intent(parts[0]);
        String type = null;
        Uri data = null;
        for (int i = 1; i < parts.length; i++) {
            for (String pair : parts[i].split("\\|")) {
                int eq = pair.indexOf('=');
                String key = pair.substring(0, eq);
                String value = pair.substring(eq + 1).replace('+', ' ');
                if (key.equals("type")) {
                    type = value;
                } else if (key.equals("data")) {
                    data = Uri.parse(value);
                } else if (value.matches("-?\\d+") && key.endsWith("_id")) {
                    intent.putExtra(key, Long.parseLong(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        intent.setDataAndType(data, type);
        return intent;
    }

    private Activity top() {
        return stack.peek().get();
    }

    /**
     * Starts an activity of the app as the system would: the shown one pauses, the new one comes
     * up, the old one stops.
     */
    private void start(Intent intent, boolean forResult) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
            outside.add(intent);
            return;
        }
        ActivityController<? extends Activity> shown = stack.peek();
        // One that finished as it started this one goes away, as the system closes it
        boolean finished = shown != null && shown.get().isFinishing();
        if (finished) {
            stack.pop();
            requests.pop();
            forResults.pop();
        }
        if (shown != null) {
            shown.pause();
        }
        ActivityController<? extends Activity> next;
        try {
            // A copy: the controller sets its component, and the request must stay as it was sent
            next = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), new Intent(intent));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        final ShadowActivity shadow = shadowOf(next.get());
        if (forResult) {
            // One started for a result learns who called it
            shadow.setCallingPackage(context.getPackageName());
        }
        // The window's focus is the activity's current focus, as on a phone
        next.get().getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(
                (lost, gained) -> shadow.setCurrentFocus(gained));
        stack.push(next.setup());
        shadow.setCurrentFocus(next.get().getWindow().getDecorView().findFocus());
        requests.push(intent);
        forResults.push(forResult);
        if (finished) {
            shown.stop().destroy();
        } else if (shown != null && !next.get().getWindow().isFloating()) {
            // Covered, it stops and saves its state; one under a dialog only pauses
            shown.stop().saveInstanceState(new Bundle());
            stopped.add(shown);
        }
        BackgroundWork.settle();
    }

    /**
     * Follows what the shown activities did: starts the activities they started, and closes the
     * ones that finished, handing their result back to the one below.
     */
    private void follow() {
        for (int guard = 0; guard < 30; guard++) {
            BackgroundWork.settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ShadowActivity.IntentForResult request = stack.isEmpty() ? null
                        : shadowOf(top()).peekNextStartedActivityForResult();
                if (request != null && request.intent.filterEquals(next)) {
                    shadowOf(top()).getNextStartedActivityForResult();
                }
                boolean forResult = request != null && request.intent.filterEquals(next)
                        && request.requestCode >= 0;
                start(next, forResult);
                continue;
            }
            ActivityController<? extends Activity> shown = stack.peek();
            if (shown == null || !shown.get().isFinishing()) {
                return;
            }
            stack.pop();
            Intent request = requests.pop();
            boolean forResult = forResults.pop();
            shown.pause();
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null && !below.get().isFinishing()) {
                if (forResult) {
                    shadowOf(below.get()).receiveResult(request, shadowOf(shown.get()).getResultCode(),
                            shadowOf(shown.get()).getResultIntent());
                }
                if (stopped.remove(below)) {
                    below.restart();
                }
                below.resume();
            }
            shown.stop().destroy();
        }
    }

    /**
     * The roots of the windows that show: the shown activity's, a dialog over it, and the
     * drop-downs (popup windows) over those, the one in front last.
     */
    private List<View> windows() {
        List<View> all = ((ShadowWindowManagerImpl) Shadow.extract(
                context.getSystemService(Context.WINDOW_SERVICE))).getViews();
        List<View> shown = new ArrayList<>();
        shown.add(top().getWindow().getDecorView());
        for (View root : all.subList(all.indexOf(shown.get(0)) + 1, all.size())) {
            if (root.isShown() && !isPopup(root)) {
                shown.clear();
            }
            if (root.isShown()) {
                shown.add(root);
            }
        }
        return shown;
    }

    private static boolean isPopup(View root) {
        int type = ((WindowManager.LayoutParams) root.getLayoutParams()).type;
        return type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW
                && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW;
    }

    /** The root of the window in front. */
    private View front() {
        List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    /** The root of the window that takes the keys: a dialog over the activity, or the activity. */
    private View window() {
        return windows().get(0);
    }

    /** The view that shows the text in the window in front, or in a window behind a drop-down. */
    private View find(String text) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = find(windows.get(i), text);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("No view shows \"" + text + "\"");
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))
                || view instanceof TextView && text.contentEquals(String.valueOf(((TextView) view).getHint()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger down and up on the middle of the view, through its window: whatever is on top at
     * that place takes it. Drop-downs over that window that watch for touches outside them learn
     * of it.
     */
    private void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        List<View> windows = windows();
        for (View window : windows.subList(windows.indexOf(view.getRootView()) + 1, windows.size())) {
            if ((((WindowManager.LayoutParams) window.getLayoutParams()).flags
                    & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
            }
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A key pressed and let go, through the window: it reaches the focused view. */
    private static void key(View window, int code) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Types into the focused text field, as the keyboard would. */
    private void type(String text) {
        View focused = window().findFocus();
        if (!(focused instanceof EditText)) {
            throw new AssertionError("No text field has the focus: " + focused);
        }
        ((EditText) focused).getText().insert(((EditText) focused).getSelectionEnd(), text);
    }

    /** The web view on the screen, whose page the stand-in page engine plays. */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the options menu item with the title, as a tap on it in the app bar would. */
    private boolean menu(String title) {
        Menu menu = new MenuBuilder(top());
        top().onCreateOptionsMenu(menu);
        top().onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                return top().onOptionsItemSelected(item);
            }
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                if (title.contentEquals(item.getSubMenu().getItem(j).getTitle())) {
                    return top().onOptionsItemSelected(item.getSubMenu().getItem(j));
                }
            }
        }
        return false;
    }

    private void report(String step) throws Exception {
        // What moves (an opening drawer) moves on as frames are drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 6; i++) {
            for (View window : windows()) {
                window.draw(frame);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        System.out.println("== " + step + ": showing " + top().getClass().getName());
        for (View window : windows()) {
            if (isPopup(window)) {
                System.out.println("   -- drop-down:");
            }
            print(window, "   ");
        }
        for (Intent intent : outside) {
            System.out.println("   started outside the app: " + intent);
        }
        outside.clear();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
        shots++;
        String out = System.getProperty("start.out", "target");
        shot(new File(out, "start-" + shots + ".png"));
        shot(new File(out, "start.png"));
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println(indent + "[page] " + ShadowPageEngine.of((WebView) view).getBodyHtml());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    /** The window of the activity or dialog, with its drop-downs drawn where they show. */
    private void shot(File file) throws Exception {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            canvas.save();
            canvas.translate(window == root ? 0 : params.x, window == root ? 0 : params.y);
            window.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
