package com.garrobex.menu;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.profile.ProfileValue;

public class RequestedItem implements Parcelable {
    public static final Parcelable.Creator<RequestedItem> CREATOR = new Parcelable.Creator<RequestedItem>() {

        public RequestedItem[] newArray(int size) {
            return createArray(size);
        }

        public RequestedItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        /*package*/ RequestedItem createItem(Parcel in) {
            return new RequestedItem(in);
        }

        /*package*/ RequestedItem[] createArray(int size) {
            return new RequestedItem[size];
        }
    };

    private Uri item;
    private String mimeType;
    private long state;
    private long accountId = -1;
    private Bundle extras;
    private ProfileValue profile;

    public RequestedItem(Uri item, String mime, long state, ProfileValue profile) {
        if (item == null || TextUtils.isEmpty(mime)) {
            throw new IllegalArgumentException("Item and MIME must not be null or empty.");
        }

        this.item = item;
        this.mimeType = mime;
        this.state = state;
        this.profile = profile;
    }

    public Uri getItem() {
        return item;
    }

    public String getMimeType() {
        return mimeType;
    }

    public ProfileValue getProfile() {
        if (profile == null)
            return null;
        return ProfileValue.valueOf(profile.id);
    }

    protected RequestedItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Write the RequestedItem and its properties into the Parcel.
     *
     * @param dest      The Parcel in which the object should be written.
     * @param flags     Additional flags about how the object should be written.
     *                  May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putString("ITEM", item.toString());
        b.putString("MIME", mimeType);
        b.putLong("STATE", state);
        b.putLong("ACCOUNT_ID", accountId);

        if (profile == null) {
            b.putBoolean("HAS_PROFILE", false);
        } else {
            b.putBoolean("HAS_PROFILE", true);
            b.putLong("PROFILE", profile.id);
        }

        b.putBundle("EXTRA", extras);
        dest.writeBundle(b);
    }

    /**
     * Read from Parcel.
     *
     * @param in The Parcel containing the previously written RequestedItem,
     *           positioned at the location in the buffer where it was written.
     */
    public void readFromParcel(Parcel in) {
        Bundle b = in.readBundle(getClass().getClassLoader());

        item = Uri.parse(b.getString("ITEM"));
        mimeType = b.getString("MIME");
        state = b.getLong("STATE");
        accountId = b.getLong("ACCOUNT_ID", -1);

        if (b.getBoolean("HAS_PROFILE", false)) {
            profile = ProfileValue.valueOf(b.getLong("PROFILE", 0));
        } else {
            profile = null;
        }

        extras = b.getBundle("EXTRA");
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
