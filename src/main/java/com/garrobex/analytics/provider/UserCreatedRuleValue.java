package com.garrobex.analytics.provider;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A UserCreatedRuleValue is an object which represents a user created rule,
 * along with a method to convert the contents to ContentValues.
 * 
 */
public class UserCreatedRuleValue implements Parcelable
{
    /**
     * @return a String containing the values separated by semicolons
     */
    private static String joinWithSemicolons(String[] in)
    {
        // An entry that itself contains ';' comes back as several entries after splitSemicolons.
        return TextUtils.join(";", in);
    }

    /**
     * Splits a String back into individual values
     * 
     * @return the individual values in String array, or null for a blank String
     */
    private static String[] splitSemicolons(String in)
    {
        // Blank input gives null; otherwise String.split drops trailing empty entries. For
        // example, "a;b" gives ["a", "b"] and "a;;" gives ["a"]. Null input throws
        // NullPointerException.
        return (!in.trim().isEmpty() ? in.split(";") : null);
    }

    /** The id of a specific UserCreatedRuleValue */
    public long id = -1;
    /** The id of the account that owns this UserCreatedRuleValue */
    public long accountId;
    /** The account name of the user account that owns this rule */
    public String accountName;
    /** The name of an User Created Rule */
    public String mName;
    /** true if this rule is enabled, false otherwise */
    public boolean enabled = true;
    /** true if this rule is visible to the user */
    public boolean visible;
    /** true if this rule will trigger level-1 alerts */
    public boolean isLevel1;

    /** Specific to sender rules */
    public String[] sender;
    /** Specific to recipient rules */
    public String[] recipient;
    /** Specific to subject rules */
    public String subject;

    /** Specific to advanced rules */
    public long importance;
    public boolean sentDirectlyToMe;
    public boolean ccToMe;
    public boolean enterprise;
    public long folderId = -1;
    public boolean sentOnlyToMe;
    public boolean hasAttachment;
    public boolean treatAsPriority = true;

    public UserCreatedRuleValue()
    {
    }

    public UserCreatedRuleValue(Parcel in)
    {
        setValues(ContentValues.CREATOR.createFromParcel(in));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Passing keepPrivate as true leaves out "_id", so setValues keeps the receiver's current id.
     */
    public ContentValues toContentValues(boolean keepPrivate)
    {
        ContentValues ret = new ContentValues();
        if (!keepPrivate)
        {
            ret.put("_id", id);
        }
        ret.put("name", mName);
        ret.put("account_id", accountId);
        ret.put("account_name", accountName);
        ret.put("enabled", enabled);
        ret.put("visible", visible);
        ret.put("is_level_1", isLevel1);

        // A null or empty array is written as "", which setValues reads back as null. An empty
        // array therefore returns as null after a round trip.
        ret.put("sender", sender != null && sender.length > 0 ? joinWithSemicolons(sender) :
                "");
        ret.put("recipient", recipient != null && recipient.length > 0
                ? joinWithSemicolons(recipient)
                : "");
        // A null subject is written as "" and comes back as "", not null.
        ret.put("subject", subject != null ? subject : "");

        ret.put("importance", importance);
        ret.put("sent_directly_to_me", sentDirectlyToMe);
        ret.put("cc_to_me", ccToMe);
        ret.put("enterprise", enterprise);
        ret.put("folder_id", folderId);
        ret.put("sent_only_to_me", sentOnlyToMe);
        ret.put("has_attachment", hasAttachment);
        ret.put("treat_as_priority", treatAsPriority);

        return (ret);
    }

    @Override
    public void writeToParcel(Parcel out, int flag)
    {
        // Includes "_id", so a parceled copy keeps the same id.
        toContentValues(false).writeToParcel(out, flag);
    }

    public void setValues(ContentValues cv)
    {
        if (cv.containsKey("_id"))
        {
            id = cv.getAsLong("_id");
        }
        // name and account_name are always overwritten and become null when absent.
        mName = cv.getAsString("name");
        // account_id is read without a containsKey check. It must be present and non-null, or
        // unboxing it throws NullPointerException.
        accountId = cv.getAsLong("account_id");
        accountName = cv.getAsString("account_name");

        // From here on, each field changes only when its key is present. A present key holding
        // null throws NullPointerException when it is unboxed into a primitive.
        if (cv.containsKey("enabled"))
        {
            enabled = cv.getAsBoolean("enabled");
        }

        if (cv.containsKey("visible"))
        {
            visible = cv.getAsBoolean("visible");
        }

        if (cv.containsKey("is_level_1"))
        {
            isLevel1 = cv.getAsBoolean("is_level_1");
        }

        // A blank stored string leaves sender as null rather than an empty array.
        if (cv.containsKey("sender"))
        {
            sender = splitSemicolons(cv.getAsString("sender"));
        }

        if (cv.containsKey("recipient"))
        {
            recipient = splitSemicolons(cv.getAsString("recipient"));
        }

        if (cv.containsKey("subject"))
        {
            subject = cv.getAsString("subject");
        }

        if (cv.containsKey("importance"))
        {
            importance = cv.getAsLong("importance");
        }

        if (cv.containsKey("sent_directly_to_me"))
        {
            sentDirectlyToMe = cv.getAsBoolean("sent_directly_to_me");
        }

        if (cv.containsKey("cc_to_me"))
        {
            ccToMe = cv.getAsBoolean("cc_to_me");
        }

        if (cv.containsKey("enterprise"))
        {
            enterprise = cv.getAsBoolean("enterprise");
        }

        if (cv.containsKey("folder_id"))
        {
            folderId = cv.getAsLong("folder_id");
        }

        if (cv.containsKey("sent_only_to_me"))
        {
            sentOnlyToMe = cv.getAsBoolean("sent_only_to_me");
        }

        if (cv.containsKey("has_attachment"))
        {
            hasAttachment = cv.getAsBoolean("has_attachment");
        }

        if (cv.containsKey("treat_as_priority"))
        {
            treatAsPriority = cv.getAsBoolean("treat_as_priority");
        }
    }

    /**
     * Needed by Parcel to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<UserCreatedRuleValue> CREATOR = new Parcelable.Creator<UserCreatedRuleValue>()
    {
        @Override
        public UserCreatedRuleValue createFromParcel(Parcel in)
        {
            return readRule(in);
        }

        public UserCreatedRuleValue readRule(Parcel in)
        {
            return new UserCreatedRuleValue(in);
        }

        @Override
        public UserCreatedRuleValue[] newArray(int size)
        {
            return newRuleArray(size);
        }

        public UserCreatedRuleValue[] newRuleArray(int size)
        {
            return new UserCreatedRuleValue[size];
        }
    };
}
