package com.garrobex.tasksnotes.ui.accounts;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.provider.ProviderContract;
import com.garrobex.stubs.StandIns;
import com.garrobex.tasksnotes.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchShotTest {
    @Test
    public void shot() throws Exception {
        StandIns.install();
        android.content.ContentResolver r = RuntimeEnvironment.getApplication().getContentResolver();
        for (String n : new String[] {"Work", "Home"}) {
            ContentValues v = new ContentValues(); v.put("display_name", n); v.put("capabilities", 32); v.put("color", 0xFF2196F3);
            r.insert(ProviderContract.Accounts.CONTENT_URI, v);
        }
        String[][] notes = {{"Plan", "1", "work;urgent"}, {"Essay", "1", "homework"}, {"Garden", "2", "work"}, {"Shopping", "0", null}};
        for (String[] n : notes) {
            ContentValues v = new ContentValues(); v.put("subject", n[0]); v.put("body", n[0]); v.put("account_id", Long.parseLong(n[1])); v.put("tags", n[2]);
            r.insert(NotesUris.CONTENT_URI, v);
        }
        NotesMainListActivity a = Robolectric.buildActivity(NotesMainListActivity.class).setup().get();
        for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START);
        for (int i = 0; i < 100; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); Thread.sleep(5); }
        save(a.getWindow().getDecorView(), "/tmp/c_drawer.png");
        ((DrawerLayout) a.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        for (int i = 0; i < 50; i++) { ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); }
        save(a.getWindow().getDecorView(), "/tmp/c_list.png");
    }
    private static void save(View root, String f) throws Exception {
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
