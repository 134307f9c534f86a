package com.garrobex.runtimepermissions;

import android.app.Activity;

import java.util.ArrayList;

/**
 * A request for permissions made from an activity, answered through its {@link PermissionListener}.
 */
public final class PermissionRequest {

    private final Activity activity;
    private final ArrayList<RuntimePermission> permissions;
    private final PermissionListener listener;
    private final boolean requireAll;
    private final boolean showLearnMore;
    private final boolean bbciOnly;
    private final boolean showUpgradeRationale;

    private PermissionRequest(PermissionRequestBuilder builder) {
        activity = builder.activity;
        permissions = builder.permissions;
        listener = builder.listener;
        requireAll = builder.requireAll;
        showLearnMore = builder.showLearnMore;
        bbciOnly = builder.bbciOnly;
        showUpgradeRationale = builder.showUpgradeRationale;
    }

    Activity getActivity() {
        return activity;
    }

    ArrayList<RuntimePermission> getPermissions() {
        return permissions;
    }

    PermissionListener getListener() {
        return listener;
    }

    /** @return whether the denial of any permission fails the request */
    boolean isRequireAll() {
        return requireAll;
    }

    /** @return whether the reasons offer a link to {@link LearnMoreActivity} */
    boolean isShowLearnMore() {
        return showLearnMore;
    }

    /**
     * @return whether the essential permissions of the platform are asked for: denying a mandatory
     * one shows {@link BbciSkullAndCrossbonesActivity}
     */
    boolean isBbciOnly() {
        return bbciOnly;
    }

    /** @return whether the reasons are introduced as needed by an update of the app */
    boolean isShowUpgradeRationale() {
        return showUpgradeRationale;
    }

    /**
     * Builds a {@link PermissionRequest}.
     */
    public static final class PermissionRequestBuilder {
        private final Activity activity;
        private final ArrayList<RuntimePermission> permissions;
        private final PermissionListener listener;
        private boolean requireAll;
        private boolean showLearnMore;
        private boolean bbciOnly;
        private boolean showUpgradeRationale;

        /**
         * @param activity    the activity asking
         * @param permissions the permissions to ask for
         * @param listener    the listener of the outcome
         */
        public PermissionRequestBuilder(Activity activity, ArrayList<RuntimePermission> permissions,
                PermissionListener listener) {
            this.activity = activity;
            this.permissions = permissions;
            this.listener = listener;
        }

        public PermissionRequestBuilder setRequireAll(boolean requireAll) {
            this.requireAll = requireAll;
            return this;
        }

        public PermissionRequestBuilder setShowLearnMore(boolean showLearnMore) {
            this.showLearnMore = showLearnMore;
            return this;
        }

        public PermissionRequestBuilder setBbciOnly(boolean bbciOnly) {
            this.bbciOnly = bbciOnly;
            return this;
        }

        public PermissionRequestBuilder setShowUpgradeRationale(boolean showUpgradeRationale) {
            this.showUpgradeRationale = showUpgradeRationale;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
