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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrobex.stubs.ShadowPageEngine;
import com.garrobex.stubs.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start runner (not a test): does the phone's part under Robolectric. It registers the
 * stand-in providers, puts the rows of -Dstart.seed into them, starts the app from its manifest's
 * launcher activity as a launcher would (-Dstart.launches times), sends -Dstart.send as another app
 * would, taps the views whose text is listed in -Dstart.clicks, follows the activities that are
 * started, prints the activity that shows with the texts on its screen, and writes the window to
 * target/start.png. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPageEngine.class)
public class StartRunner {

    private final Context context = RuntimeEnvironment.getApplication();
    private Activity shown;

    @Test
    public void start() throws Exception {
        StandIns.install();
        String seed = System.getProperty("start.seed");
        if (seed != null && !seed.isEmpty()) {
            seed(new File(seed));
        }
        int launches = Integer.getInteger("start.launches", 1);
        for (int i = 1; i <= launches; i++) {
            follow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            report("launch " + i);
        }
        String send = System.getProperty("start.send");
        if (send != null && !send.isEmpty()) {
            follow(intentOf(send));
            report("sent " + send);
        }
        String clicks = System.getProperty("start.clicks");
        if (clicks != null && !clicks.isEmpty()) {
            for (String text : clicks.split(",")) {
                View view = find(shown.getWindow().getDecorView(), text.trim());
                if (view == null) {
                    throw new AssertionError("No view shows \"" + text + "\"");
                }
                view.performClick();
                ShadowLooper.idleMainLooper();
                follow(null);
                report("tapped " + text);
            }
        }
        shot(new File("target/start.png"));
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
            Uri row = context.getContentResolver().insert(Uri.parse(line.substring(0, space)), values);
            System.out.println("seeded " + row);
        }
    }

    /**
     * "action extra=value|extra=value": an intent another app sends.
     */
    private static Intent intentOf(String spec) {
        String[] parts = spec.split(" ", 2);
        Intent intent = new Intent(parts[0]);
        if (parts.length > 1) {
            for (String pair : parts[1].split("\\|")) {
                int eq = pair.indexOf('=');
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    /**
     * Starts the intent (if any), then every activity that the shown ones start, as the system
     * would, until none is started any more.
     */
    private void follow(Intent intent) {
        for (int guard = 0; guard < 20; guard++) {
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (intent == null) {
                    return;
                }
            }
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !context.getPackageName().equals(info.activityInfo.packageName)) {
                System.out.println("started outside the app: " + intent);
                intent = null;
                continue;
            }
            try {
                Class<? extends Activity> type =
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, intent).setup().visible().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
            intent = null;
        }
    }

    private void report(String step) {
        System.out.println("== " + step + ": showing " + shown.getClass().getName()
                + (shown.isFinishing() ? " (finishing)" : ""));
        print(shown.getWindow().getDecorView(), "   ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(String.valueOf(view.getContentDescription()))) {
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

    private void shot(File file) throws Exception {
        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file.getAbsolutePath());
    }
}
