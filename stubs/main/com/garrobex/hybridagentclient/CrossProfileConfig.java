/*
 * Stand-in for the cross-profile agent's client library (another program): see CrossProfileState.
 */
package com.garrobex.hybridagentclient;

import android.content.Context;

public final class CrossProfileConfig {

    private CrossProfileConfig() {
    }

    /**
     * @return the id of the profile on the other side; there is none here, so -1
     */
    public static int getCrossProfileId(Context context) {
        return -1;
    }
}
