package com.garrobex.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.garrobex.common.util.ComponentUtils;
import com.garrobex.common.util.ServiceLauncher;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * <p>IntentRouter handles service intents differently depending on whether the destination
 * is in the 'infrastructure' app or not.</p>
 * <h3>Implementation details</h3>
 * <p>By default the router just starts the intent. However, if the component name specified
 * refers to the 'infrastructure' then the intent is wrapped as an extra in an additional intent
 * which is broadcast to the infrastructure's StartServiceReceiver.</p>
 */
public final class IntentRouter {

    /**
     * Used to route an intent to the correct application. If a profile is given, the intent is
     * sent or started in that profile.
     *
     * @param context
     * @param profileId the profile, or null to use the current context
     * @param intent
     */
    public static void route(final Context context, final ProfileValue profileId,
                             final Intent intent) {
        com.google.common.base.Preconditions.checkNotNull(context);
        com.google.common.base.Preconditions.checkNotNull(intent);

        final ComponentName component = intent.getComponent();

        // We handle our specific one
        if (component != null && "com.garrobex.infrastructure".equals(
          component.getPackageName()) && ComponentUtils.isServiceComponent(component)) {
            final Intent sendToComponent = wrapForInfrastructure(intent);

            if (profileId != null) {
                ProfileManager.sendBroadcast(context, profileId, sendToComponent,
                  "com.garrobex.pim.permission.INTERNAL");
            } else {
                context.sendBroadcast(sendToComponent, "com.garrobex.pim.permission.INTERNAL");
            }
        } else {
            // We don't interfere with it
            if (profileId != null) {
                ProfileManager.startForegroundService(context, profileId, intent);
            } else {
                ServiceLauncher.start(context, intent);
            }
        }
    }

    /**
     * Wraps the intent in another one addressed to the Infrastructure's StartServiceReceiver,
     * which will open the correct component.
     *
     * @param intent
     * @return
     */
    private static Intent wrapForInfrastructure(final Intent intent) {
        final Intent sendToComponent = new Intent();
        sendToComponent.setComponent(new ComponentName("com.garrobex.infrastructure",
          "com.garrobex.infrastructure.receiver.StartServiceReceiver"));

        sendToComponent.putExtra(Intent.EXTRA_INTENT, intent);

        return sendToComponent;
    }
}
