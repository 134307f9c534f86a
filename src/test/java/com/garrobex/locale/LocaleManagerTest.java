/*
 * Checks that LocaleManager, after init on the application, takes the current input method
 * subtype's locale when ACTION_LOCALE_CHANGED arrives. With the keyboard subtype set to fr_FR, its
 * private currentLocale ends as Locale.FRANCE.
 */
package com.garrobex.locale;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocaleManagerTest {

    @Test
    public void theSystemsLocaleChangeMakesItFollowTheInputLanguage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        LocaleManager.init(app);

        // The subtype is set before the broadcast, because the manager reads it when the broadcast
        // is handled.
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setCurrentInputMethodSubtype(
                new InputMethodSubtype.InputMethodSubtypeBuilder().setSubtypeLocale("fr_FR").build());
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The broadcast is delivered on the main looper, so nothing changes until it runs.
        shadowOf(Looper.getMainLooper()).idle();

        // Read by reflection, so renaming the field breaks this test.
        Field current = LocaleManager.class.getDeclaredField("currentLocale");
        current.setAccessible(true);
        assertEquals(Locale.FRANCE, current.get(LocaleManager.getInstance()));
    }
}
