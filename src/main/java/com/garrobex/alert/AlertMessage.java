package com.garrobex.alert;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * An alert message value for displaying alerts to the user. It carries a
 * priority, a category, the text to show, and an optional intent.
 * 
 */
public final class AlertMessage implements Parcelable
{
    private static final int[] CODES = {1, 5, 8, 14155};

    /**
     * Setting the priority state of the alert.
     */
    public enum Priority
    {
        /**
         * The ordinal is written to parcels as well, so the reader and writer must share the same
         * order. Appending at the end keeps existing parcels readable.
         */
        DEFAULT,
        COACH_MARK,
        HIGH_PRIORITY,
        CONFIRMATION,
        ATTENTION,
        IFTTT,
        CANCEL,
        DEFAULT_CENTERED
    }

    /**
     * Setting the alerting category. The ordinal is written to parcels, so new
     * entries must only be added at the END of the list; do not move, remove or
     * insert entries in the middle of the list.
     * 
     */
    public enum Category
    {
        REMOTE_SEARCH_NO_NETWORK,
        SEARCH,
        FILTER,
        EMAIL_FOLDER_SYNC_STATUS,
        SOCIAL_NOTIFICATION_ACCESS,
        EMAIL_ACCOUNT_SECURITY,
        EMAIL_ACCOUNT_ERROR,
        SNOOZE_CONNECTIVITY_REQUIRED,
        EMAIL_ACCOUNT_SYNCING,
        HUB_NAVIGATION_ALL,
        EMAIL_ACCOUNT_ALL,
        // Default
        UNSPECIFIED
    }

    private Priority priority = Priority.DEFAULT;
    private Category category = Category.UNSPECIFIED;
    private CharSequence text = "";
    private Intent intent;
    private int flags;
    private String sourcePackage = "com.garrobex.infrastructure";
    private String tag;

    /**
     * Instances are created only inside this class, here or from a parcel.
     */
    private AlertMessage()
    {

    }

    /**
     * Required for Parcelable support.
     */
    public static final Parcelable.Creator<AlertMessage> CREATOR = new Parcelable.Creator<AlertMessage>()
    {
        @Override
        public AlertMessage createFromParcel(Parcel in)
        {
            return readMessage(in);
        }

        @Override
        public AlertMessage[] newArray(int size)
        {
            return newMessageArray(size);
        }

        public AlertMessage readMessage(Parcel in)
        {
            return new AlertMessage(in);
        }

        public AlertMessage[] newMessageArray(int size)
        {
            return new AlertMessage[size];
        }
    };

    private AlertMessage(Parcel in)
    {
        // Fields are read in exactly the order writeToParcel writes them. An ordinal outside the
        // enum's range throws ArrayIndexOutOfBoundsException.
        priority = Priority.values()[in.readInt()];
        category = Category.values()[in.readInt()];
        text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // readValue restores a null intent as null, so the intent stays optional across a parcel.
        intent = (Intent) in.readValue(getClass().getClassLoader());
        sourcePackage = in.readString();
        tag = in.readString();
        flags = in.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(priority.ordinal());
        out.writeInt(category.ordinal());
        TextUtils.writeToParcel(text, out, flags);
        out.writeValue(intent);
        out.writeString(sourcePackage);
        // A null tag is written as an empty string, so a parceled copy carries "" where the
        // original had null.
        out.writeString(tag == null ? "" : tag);
        out.writeInt(this.flags);
    }

    @Override
    /**
     * Implements hashCode() so the equals() comparison will give correct results.
     */
    public int hashCode()
    {
        // Hashes only the text, which equals also compares. Equal messages therefore hash alike,
        // and messages that differ only in other fields share a hash.
        return toString().hashCode();
    }

    /**
     * filterEquals compares action, data, type, class and categories but ignores extras. Two null
     * intents count as equal, and a null against a non-null intent does not.
     */
    private boolean intentsEqual(Intent intent1, Intent intent2)
    {
        if (intent1 == null)
        {
            return (intent2 == null);
        }
        else
        {
            return intent1.filterEquals(intent2);
        }
    }

    @Override
    /**
     * Compares all the fields.
     * @return true if the alert messages are equal, otherwise returns false.
     */
    public boolean equals(Object o)
    {
        // Is it an alert?
        if (o instanceof AlertMessage)
        {
            AlertMessage rhs = (AlertMessage) o;

            // Priority match?
            if (rhs.priority != priority)
            {
                return false;
            }

            if (rhs.category != category)
            {
                return false;
            }

            // Text matches?
            if (!TextUtils.equals(rhs.text, text))
            {
                return false;
            }

            // Intent matches?
            if (!intentsEqual(rhs.intent, intent))
            {
                return false;
            }

            // Flags match?
            if (rhs.flags != flags)
            {
                return false;
            }

            // SourcePackage matches?
            if (!TextUtils.equals(rhs.sourcePackage, sourcePackage))
            {
                return false;
            }

            // Tag matches?
            return TextUtils.equals(rhs.tag, tag);
        }
        else
        {
            // Can only compare against another AlertMessage
            return false;
        }
    }

    @Override
    /**
     * @return a string representation of the alert message.
     */
    public String toString()
    {
        // hashCode depends on this returning the text alone.
        return text.toString();
    }
}
