/*
 * An immutable value holding one long, which the private constructor copies into all three public
 * fields. Each of the four factories and the parcel creator goes through that constructor, so
 * values built from the same number by any route are interchangeable.
 */
package com.garrobex.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A profile: the serial number of an Android user. Callers read the one number under the names
 * id, serialNumber and profileId.
 */
public final class ProfileValue implements Parcelable {

    public final long serialNumber;
    public final long id;
    public final long profileId;

    private ProfileValue(long serialNumber) {
        this.serialNumber = serialNumber;
        this.id = serialNumber;
        this.profileId = serialNumber;
    }

    public static ProfileValue fromSerialNumber(long serialNumber) {
        return new ProfileValue(serialNumber);
    }

    public static ProfileValue fromId(long id) {
        return new ProfileValue(id);
    }

    public static ProfileValue valueOf(long id) {
        return new ProfileValue(id);
    }

    public static ProfileValue create(long id) {
        return new ProfileValue(id);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash use only serialNumber, so fromId(5) and fromSerialNumber(5) are
        // equal and hash alike.
        return o instanceof ProfileValue && ((ProfileValue) o).serialNumber == serialNumber;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(serialNumber).hashCode();
    }

    @Override
    public String toString() {
        return "ProfileValue(" + serialNumber + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds just this one long, which createFromParcel reads back into a new value.
        dest.writeLong(serialNumber);
    }

    public static final Creator<ProfileValue> CREATOR = new Creator<ProfileValue>() {
        @Override
        public ProfileValue createFromParcel(Parcel source) {
            return new ProfileValue(source.readLong());
        }

        @Override
        public ProfileValue[] newArray(int size) {
            return new ProfileValue[size];
        }
    };
}
