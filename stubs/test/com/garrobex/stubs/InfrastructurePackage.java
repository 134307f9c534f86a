/*
 * Stands for the platform services package (com.garrobex.infrastructure) as a phone would have it
 * installed: the settings screen shows its label and version under the app's version.
 */
package com.garrobex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

public final class InfrastructurePackage {

    private InfrastructurePackage() {
    }

    /** Installs the package in the Robolectric package manager. */
    public static void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.garrobex.infrastructure";
        info.versionName = "1.0.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Services";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
