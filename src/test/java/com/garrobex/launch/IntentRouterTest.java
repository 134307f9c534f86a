/*
 * Checks how MenuItemDetails flagged to start as a service sends its intent. One for
 * com.garrobex.infrastructure's SyncService goes out as a broadcast to that package's
 * StartServiceReceiver, with the original intent in EXTRA_INTENT. One for another package is
 * started directly as a service. Both go through the same helper, so only the target component
 * differs between the two cases.
 */
package com.garrobex.launch;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.garrobex.menu.MenuItemDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentRouterTest {

    /**
     * Builds a fresh item for each call, so the flag set here is the only thing that makes it a
     * service start. Returns what execute reports.
     */
    private static boolean execute(Intent service) {
        MenuItemDetails item = new MenuItemDetails(service, 5);
        item.setStartAsService(true);
        return item.execute(RuntimeEnvironment.getApplication());
    }

    @Test
    public void infrastructureServicesGoThroughItsReceiverOthersAreStarted() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        Intent sync = new Intent().setComponent(
                new ComponentName("com.garrobex.infrastructure", "com.garrobex.infrastructure.SyncService"));
        assertTrue(execute(sync));

        // The sync case runs first, so its broadcast is the first one the application recorded.
        Intent wrapper = shadow.getBroadcastIntents().get(0);
        assertEquals("com.garrobex.infrastructure.receiver.StartServiceReceiver", wrapper.getComponent().getClassName());
        // Only components are compared, so the wrapped intent need not be the same object.
        assertEquals(sync.getComponent(), ((Intent) wrapper.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent());

        Intent other = new Intent().setComponent(new ComponentName("com.example.mail", "com.example.mail.SendService"));
        assertTrue(execute(other));
        // The second intent never becomes a broadcast; it shows up in the queue of started
        // services.
        assertEquals(other.getComponent(), shadow.getNextStartedService().getComponent());
    }
}
