package com.garrobex.tasksnotes.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.garrobex.common.ui.licensing.LicenseUtils;

/**
 * Base application of the tasks and notes apps. It runs the licence check for each activity that
 * comes to the foreground and answers the licence callbacks for it.
 */
public abstract class TasksNotesApplication extends Application
        implements LicenseUtils.LicenseCallbacks {

    /**
     * Number of activities of this app that are resumed now.
     */
    private int resumedActivities = 0;

    /**
     * Gets the names of the runtime permissions the app asks for.
     *
     * @return the permission names
     */
    protected abstract String[] getPermissionNames();

    /**
     * Gets the string resource that explains why the app needs a permission.
     *
     * @param permissionName one of {@link #getPermissionNames()}
     * @return the string resource
     */
    protected abstract int getPermissionDescriptionRes(String permissionName);

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivities++;
                LicenseUtils.checkState(activity, TasksNotesApplication.this);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumedActivities--;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public boolean isNagSuppressed() {
        return false;
    }

    @Override
    public boolean isNagEnabled() {
        return true;
    }

    @Override
    public boolean isForeground() {
        return resumedActivities > 0;
    }
}
