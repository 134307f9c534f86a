package com.garrobex.concierge;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable result for a permission check query from managed apps to API Concierge.
 */
public final class ConciergePermissionCheckResult implements Parcelable {

    /**
     * Boolean variable indicating whether all permissions are granted.
     */
    protected boolean allGranted;

    /**
     * Constructor for this Parcelable object.
     *
     * @param hasAllPermissions     if all permissions are granted
     */
    public ConciergePermissionCheckResult(boolean hasAllPermissions) {
        allGranted = hasAllPermissions;
    }

    /**
     * Returns whether all permissions are granted.
     *
     * @return  true if and only if all permissions are held
     */
    public boolean hasAllPermissions() {
        return allGranted;
    }

    @SuppressWarnings("unused")
    public static final Creator CREATOR = new Creator() {
        @Override
        public ConciergePermissionCheckResult createFromParcel(Parcel in) {
            return readFromParcel(in);
        }

        @Override
        public ConciergePermissionCheckResult[] newArray(int size) {
            return newResultArray(size);
        }

        public ConciergePermissionCheckResult readFromParcel(Parcel in) {
            return new ConciergePermissionCheckResult(in);
        }

        public ConciergePermissionCheckResult[] newResultArray(int size) {
            return new ConciergePermissionCheckResult[size];
        }
    };

    public ConciergePermissionCheckResult(Parcel in) {
        super();
        Bundle bConciergeResult = in.readBundle(this.getClass().getClassLoader());
        allGranted = bConciergeResult.getBoolean("com.garrobex.concierge.BUNDLE_HAS_ALL_PERMISSIONS", false);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bConciergeResult = new Bundle();
        bConciergeResult.putBoolean("com.garrobex.concierge.BUNDLE_HAS_ALL_PERMISSIONS", allGranted);
        dest.writeBundle(bConciergeResult);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
