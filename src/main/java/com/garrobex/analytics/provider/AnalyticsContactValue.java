/*
 * Holds one contact's address, address category, display name and URI as public string fields, and
 * carries them across a Parcel by turning them into ContentValues. writeToParcel writes the result
 * of toContentValues, and the Parcel constructor reads that ContentValues back through setValues,
 * so both sides must use the same four keys. equals and hashCode both work over the same four
 * fields.
 */
package com.garrobex.analytics.provider;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.common.log.Logger;
import com.garrobex.common.log.Tags;

public class AnalyticsContactValue implements Parcelable
{
    /**
     * TAG is passed to the Logger formatting calls in toString.
     */
    private static final String TAG = Tags.getTag();

    public String address;
    public String addressCategory;
    public String displayName;
    public String uri;

    public AnalyticsContactValue() {}

    /**
     * Reads the ContentValues block that writeToParcel wrote, so the parcel's read position must
     * be at the start of that block.
     */
    public AnalyticsContactValue(Parcel in)
    {
        setValues(ContentValues.CREATOR.createFromParcel(in));
    }

    /**
     * createFromParcel goes through the Parcel constructor; newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Parcelable.Creator<AnalyticsContactValue> CREATOR = new Parcelable.Creator<AnalyticsContactValue>()
    {
        @Override
        public AnalyticsContactValue createFromParcel(Parcel in)
        {
            return readContact(in);
        }

        public AnalyticsContactValue readContact(Parcel in)
        {
            return new AnalyticsContactValue(in);
        }

        @Override
        public AnalyticsContactValue[] newArray(int size)
        {
            return newContactArray(size);
        }

        public AnalyticsContactValue[] newContactArray(int size)
        {
            return new AnalyticsContactValue[size];
        }
    };

    /**
     * Any key missing from cv sets its field to null, because getAsString returns null for an
     * absent key, so a partial ContentValues clears the fields it lacks.
     */
    private void setValues(ContentValues cv)
    {
        address = cv.getAsString("address");
        addressCategory = cv.getAsString("address_category");
        displayName = cv.getAsString("display_name");
        uri = cv.getAsString("uri");
    }

    /**
     * Null fields are stored as null entries under their keys, so a round trip through setValues
     * gives null back.
     */
    public ContentValues toContentValues()
    {
        final ContentValues ret = new ContentValues();
        ret.put("address", address);
        ret.put("address_category", addressCategory);
        ret.put("display_name", displayName);
        ret.put("uri", uri);
        return ret;
    }

    @Override
    public String toString()
    {
        // The name and address go through Logger formatting with this class's tag, while the
        // category and URI are appended unchanged.
        return "(" + Logger.formatName(TAG, displayName) + ", " + Logger.formatAddress(TAG, address) + ", "
                + addressCategory + ", " + uri + ")";
    }

    /**
     * TextUtils.equals counts two nulls as equal, so two new, empty values compare equal.
     */
    @Override
    public boolean equals(Object o)
    {
        // Check if same object
        if (this == o)
        {
            return true;
        }

        // Check if instanceof this class
        if (!(o instanceof AnalyticsContactValue))
        {
            return false;
        }

        // Analytics object to compare with
        final AnalyticsContactValue av = (AnalyticsContactValue) o;

        // Compare each of the address, address category, display name, and uri.
        // Return only true if all the fields are exact matches.
        return !(!TextUtils.equals(address, av.address)
                || !TextUtils.equals(addressCategory, av.addressCategory)
                || !TextUtils.equals(displayName, av.displayName)
                || !TextUtils.equals(uri, av.uri));
    }

    @Override
    public int hashCode()
    {
        // Adds the hashes of the non-null fields and lets int overflow wrap around, so equal
        // objects always get equal sums and an all-null value hashes to 0. Addition ignores order,
        // so a value with its address and URI swapped gets the same hash.
        int hashCode = 0;

        if (address != null)
        {
            hashCode += address.hashCode();
        }

        if (addressCategory != null)
        {
            hashCode += addressCategory.hashCode();
        }

        if (displayName != null)
        {
            hashCode += displayName.hashCode();
        }

        if (uri != null)
        {
            hashCode += uri.hashCode();
        }

        if (hashCode == 0)
        {
            return hashCode;
        }
        else
        {
            return hashCode;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        // Writes the same four keys that setValues reads back in the Parcel constructor.
        toContentValues().writeToParcel(out, flags);
    }
}
