package com.garrobex.account;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A GlobalAccountAttributeValue is an object which represents a named account
 * attribute, along with a method to convert the contents to ContentValues.
 * 
 */
public class GlobalAccountAttributeValue implements Parcelable
{
    /** Row id */
    private long id = -1;
    /** Attribute name */
    private String mName = null;
    /** Attribute value */
    private byte[] value = null;

    public GlobalAccountAttributeValue()
    {
    }

    public GlobalAccountAttributeValue(Parcel in)
    {
        // The parcel holds a ContentValues written by writeToParcel, so the keys read here must
        // match the keys written there.
        setValues(ContentValues.CREATOR.createFromParcel(in));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        // The row id is included (keepPrivate false), so a parceled copy keeps the same id.
        toContentValues(false).writeToParcel(out, flag);
    }

    /**
     * Generate a ContentValues object from the values contained within this
     * object.
     * 
     * @param keepPrivate
     *            if true, the row id is left out.
     * @return the ContentValues object representing the contents of this
     *         object.
     */
    public ContentValues toContentValues(boolean keepPrivate)
    {
        // Keys are the provider column names "_id", "name" and "value"; setValues reads the same
        // keys back.
        ContentValues ret = new ContentValues();
        if (!keepPrivate)
        {
            ret.put("_id", id);
        }
        ret.put("name", mName);
        ret.put("value", value);
        return (ret);
    }

    /**
     * Take the values in the provider and assign them to the internal value
     * variables.
     * 
     * @param cv
     *            the contentValues retrieved from the provider.
     */
    public void setValues(ContentValues cv)
    {
        // The id is assigned only when the key is present, so a value without a row keeps -1.
        if (cv.containsKey("_id"))
        {
            id = cv.getAsLong("_id");
        }

        // The name is always overwritten and becomes null when the key is absent, unlike id and
        // value, which keep their current contents.
        mName = cv.getAsString("name");

        if (cv.containsKey("value"))
        {
            value = cv.getAsByteArray("value");
        }
    }

    /**
     * Needed by Parcel to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<GlobalAccountAttributeValue> CREATOR = new Parcelable.Creator<GlobalAccountAttributeValue>()
    {
        @Override
        public GlobalAccountAttributeValue createFromParcel(Parcel in)
        {
            return readFromParcel(in);
        }

        public GlobalAccountAttributeValue readFromParcel(Parcel in)
        {
            return (new GlobalAccountAttributeValue(in));
        }

        @Override
        public GlobalAccountAttributeValue[] newArray(int size)
        {
            return newArrayOf(size);
        }

        public GlobalAccountAttributeValue[] newArrayOf(int size)
        {
            return (new GlobalAccountAttributeValue[size]);
        }
    };
}
