package com.garrobex.runtimepermissions;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A permission to ask the user for, with the reason shown to the user.
 */
public final class RuntimePermission implements Parcelable {

    private final String name;
    private final String reason;
    private final boolean mandatory;
    private final boolean alwaysShown;

    private RuntimePermission(String name, String reason, boolean mandatory, boolean alwaysShown) {
        this.name = name;
        this.reason = reason;
        this.mandatory = mandatory;
        this.alwaysShown = alwaysShown;
    }

    /** @return the Android permission name */
    public String getName() {
        return name;
    }

    /** @return the text telling the user why the app needs the permission, or null */
    String getReason() {
        return reason;
    }

    /** @return whether the request fails when this permission is denied */
    boolean isMandatory() {
        return mandatory;
    }

    /** @return whether the user is asked even when the system already grants the permission */
    boolean isAlwaysShown() {
        return alwaysShown;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(reason);
        dest.writeInt(mandatory ? 1 : 0);
        dest.writeInt(alwaysShown ? 1 : 0);
    }

    public static final Creator<RuntimePermission> CREATOR = new Creator<RuntimePermission>() {
        @Override
        public RuntimePermission createFromParcel(Parcel in) {
            return new RuntimePermission(in.readString(), in.readString(), in.readInt() != 0, in.readInt() != 0);
        }

        @Override
        public RuntimePermission[] newArray(int size) {
            return new RuntimePermission[size];
        }
    };

    /**
     * Builds a {@link RuntimePermission}.
     */
    public static final class RuntimePermissionBuilder {
        private final String name;
        private String reason;
        private boolean mandatory;
        private boolean alwaysShown;

        /**
         * @param name the Android permission name
         */
        public RuntimePermissionBuilder(String name) {
            this.name = name;
        }

        public RuntimePermissionBuilder setReason(String reason) {
            this.reason = reason;
            return this;
        }

        public RuntimePermissionBuilder setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        public RuntimePermissionBuilder setAlwaysShown(boolean alwaysShown) {
            this.alwaysShown = alwaysShown;
            return this;
        }

        public RuntimePermission build() {
            return new RuntimePermission(name, reason, mandatory, alwaysShown);
        }
    }
}
