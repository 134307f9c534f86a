package com.garrobex.analytics.provider;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A NotificationValue is an object which represents the notification settings
 * of a rule, along with a method to convert the contents to ContentValues.
 * 
 */
public class NotificationValue implements Parcelable {
    /** The id of a specific notification */
    public long id = -1;

    /** The id of the parent rule */
    public long ruleId;

    public String mName;

    /** true if this rule is enabled, false otherwise */
    public boolean enabled = true;

    /**
     * The URI of the ringtone to play when notification is received.
     */
    public String notificationUri = "content://settings/system/notification_sound";

    /** Heads-up setting */
    public int headsUp = 0;

    /** Vibrate setting */
    public int vibrate = 1;

    /** Stores a representation of the color of light to display */
    public int ledColor = -52429;

    /** Stores whether rule will trigger alerts for level1 email */
    public boolean isLevelOne = false;

    /** Stores whether the notification is intrusive */
    public boolean intrusive = false;

    /**
     * This is the only constructor, so instances come from a parcel. The field defaults above
     * apply to any key the parcel lacks.
     */
    public NotificationValue(Parcel in) {
        setValues(ContentValues.CREATOR.createFromParcel(in));
    }

    /**
     * Needed by Parcel to rebuild instances; it delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<NotificationValue> CREATOR = new Parcelable.Creator<NotificationValue>() {
        @Override
        public NotificationValue createFromParcel(Parcel in) {
            return readNotification(in);
        }

        public NotificationValue readNotification(Parcel in) {
            return new NotificationValue(in);
        }

        @Override
        public NotificationValue[] newArray(int size) {
            return newNotificationArray(size);
        }

        public NotificationValue[] newNotificationArray(int size) {
            return new NotificationValue[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are stored as Boolean values and read back with getAsBoolean in setValues. Passing
     * keepPrivate as true leaves out "_id", so the current id is kept on read.
     */
    public ContentValues toContentValues(boolean keepPrivate) {
        ContentValues ret = new ContentValues();
        if (!keepPrivate) {
            ret.put("_id", id);
        }
        ret.put("rule_id", ruleId);
        ret.put("name", mName);
        ret.put("enabled", enabled);
        ret.put("notification_uri", notificationUri);
        ret.put("heads_up", headsUp);
        ret.put("vibrate", vibrate);
        ret.put("led_color", ledColor);
        ret.put("is_level_one", isLevelOne);
        ret.put("intrusive", intrusive);
        return (ret);
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        // Includes "_id", so the parcel carries every field and the id survives the round trip.
        toContentValues(false).writeToParcel(out, flag);
    }

    /**
     * Each field changes only when its key is present, so missing keys keep the current value. A
     * key that is present but holds null throws NullPointerException when it is unboxed into a
     * primitive field.
     */
    public void setValues(ContentValues cv) {
        if (cv.containsKey("_id")) {
            id = cv.getAsLong("_id");
        }

        if (cv.containsKey("rule_id")) {
            ruleId = cv.getAsLong("rule_id");
        }

        if (cv.containsKey("name")) {
            mName = cv.getAsString("name");
        }

        if (cv.containsKey("enabled")) {
            enabled = cv.getAsBoolean("enabled");
        }

        if (cv.containsKey("notification_uri")) {
            notificationUri = cv.getAsString("notification_uri");
        }

        if (cv.containsKey("heads_up")) {
            headsUp = cv.getAsInteger("heads_up");
        }

        if (cv.containsKey("vibrate")) {
            vibrate = cv.getAsInteger("vibrate");
        }

        if (cv.containsKey("led_color")) {
            ledColor = cv.getAsInteger("led_color");
        }

        if (cv.containsKey("is_level_one")) {
            isLevelOne = cv.getAsBoolean("is_level_one");
        }

        if (cv.containsKey("intrusive")) {
            intrusive = cv.getAsBoolean("intrusive");
        }
    }
}
