package com.garrobex.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts components in a profile other than the current one. Only the cross-profile agent can
 * reach another profile, and this build has none, so activities and broadcasts for another profile
 * are refused with IllegalArgumentException and services are reported as not started.
 */
final class CrossProfileDispatcher {

    static final CrossProfileDispatcher dispatcher = new CrossProfileDispatcher();

    private CrossProfileDispatcher() {
    }

    void startActivityForResult(Activity caller, ProfileValue profile, Intent intent, int requestCode,
            Bundle options) {
        throw new IllegalArgumentException("Profile not reachable: " + profile);
    }

    void startActivity(Context caller, ProfileValue profile, Intent intent) {
        throw new IllegalArgumentException("Profile not reachable: " + profile);
    }

    void sendBroadcast(Context caller, ProfileValue profile, Intent intent, String receiverPermission) {
        throw new IllegalArgumentException("Profile not reachable: " + profile);
    }

    boolean startService(Context caller, ProfileValue profile, Intent service) {
        return false;
    }

    boolean startForegroundService(Context caller, ProfileValue profile, Intent service) {
        return false;
    }
}
