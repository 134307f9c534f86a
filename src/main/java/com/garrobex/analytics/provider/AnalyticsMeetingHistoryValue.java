/*
 * Holds one meeting history record as twelve public string fields, and carries it across a Parcel
 * by turning those fields into ContentValues. writeToParcel writes the result of toContentValues,
 * and the Parcel constructor reads it back through setValues, so both methods must use identical
 * key strings. equals compares all twelve fields, and hashCode adds up their hashes, which keeps
 * the two consistent.
 */
package com.garrobex.analytics.provider;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class AnalyticsMeetingHistoryValue implements Parcelable
{
    /**
     * Every field is a String, including timestamp, sequence and dtEnd, so ordering or arithmetic
     * on them needs parsing by the caller.
     */
    public String uid;
    public String recurrenceId;
    public String timestamp;
    public String accountName;
    public String accountType;
    public String accountId;
    public String uri;
    public String actionType;
    public String sourceType;
    public String sequence;
    public String additionalText;
    public String dtEnd;

    public AnalyticsMeetingHistoryValue() {}

    /**
     * Expects the parcel to be positioned at a ContentValues block such as the one writeToParcel
     * writes.
     */
    public AnalyticsMeetingHistoryValue(Parcel in)
    {
        setValues(ContentValues.CREATOR.createFromParcel(in));
    }

    /**
     * createFromParcel builds a new value from the parcel; newArray gives an array of nulls of the
     * requested size.
     */
    public static final Parcelable.Creator<AnalyticsMeetingHistoryValue> CREATOR = new Parcelable.Creator<AnalyticsMeetingHistoryValue>()
    {
        @Override
        public AnalyticsMeetingHistoryValue createFromParcel(Parcel in)
        {
            return readHistory(in);
        }

        public AnalyticsMeetingHistoryValue readHistory(Parcel in)
        {
            return new AnalyticsMeetingHistoryValue(in);
        }

        @Override
        public AnalyticsMeetingHistoryValue[] newArray(int size)
        {
            return newHistoryArray(size);
        }

        public AnalyticsMeetingHistoryValue[] newHistoryArray(int size)
        {
            return new AnalyticsMeetingHistoryValue[size];
        }
    };

    /**
     * Keys are read exactly as written, including the upper-case "UID" and the spelling
     * "reccurence_id", and must match toContentValues character for character. A missing key
     * leaves its field null, and a non-string entry is turned into its string form by getAsString.
     */
    private void setValues(ContentValues cv)
    {
        uid = cv.getAsString("UID");
        recurrenceId = cv.getAsString("reccurence_id");
        timestamp = cv.getAsString("timestamp");
        accountName = cv.getAsString("account_name");
        accountType = cv.getAsString("account_type");
        accountId = cv.getAsString("account_id");
        uri = cv.getAsString("uri");
        actionType = cv.getAsString("action_type");
        sourceType = cv.getAsString("source_type");
        sequence = cv.getAsString("sequence");
        additionalText = cv.getAsString("additional_text");
        dtEnd = cv.getAsString("dtend");
    }

    public ContentValues toContentValues()
    {
        // Null fields are still put under their keys, so every one of the twelve keys is present
        // in the result.
        final ContentValues ret = new ContentValues();
        ret.put("UID", uid);
        ret.put("reccurence_id", recurrenceId);
        ret.put("timestamp", timestamp);
        ret.put("account_name", accountName);
        ret.put("account_type", accountType);
        ret.put("account_id", accountId);
        ret.put("uri", uri);
        ret.put("action_type", actionType);
        ret.put("source_type", sourceType);
        ret.put("sequence", sequence);
        ret.put("additional_text", additionalText);
        ret.put("dtend", dtEnd);
        return ret;
    }

    @Override
    public String toString()
    {
        // Lists eleven of the twelve fields; accountName is not included, so two values that
        // differ only in account name print the same.
        return "(" + uid + ", " + recurrenceId + ", " + timestamp + ", " + accountType + ", "
                + accountId + ", " + uri + ", " + actionType + ", " + sourceType + ", "
                + sequence + ", " + additionalText + ", " + dtEnd + ")";
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a field that is null on both sides counts as
     * a match.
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
        if (!(o instanceof AnalyticsMeetingHistoryValue))
        {
            return false;
        }

        // Analytics object to compare with
        final AnalyticsMeetingHistoryValue mh = (AnalyticsMeetingHistoryValue) o;

        // Compare all of the data in a value. All must be exact matches.
        return !(!TextUtils.equals(uid, mh.uid)
                || !TextUtils.equals(recurrenceId, mh.recurrenceId)
                || !TextUtils.equals(timestamp, mh.timestamp)
                || !TextUtils.equals(accountName, mh.accountName)
                || !TextUtils.equals(accountType, mh.accountType)
                || !TextUtils.equals(accountId, mh.accountId)
                || !TextUtils.equals(uri, mh.uri)
                || !TextUtils.equals(actionType, mh.actionType)
                || !TextUtils.equals(sourceType, mh.sourceType)
                || !TextUtils.equals(sequence, mh.sequence)
                || !TextUtils.equals(additionalText, mh.additionalText) || !TextUtils.equals(
                dtEnd, mh.dtEnd));
    }

    @Override
    public int hashCode()
    {
        // Sums the hashes of the non-null fields with wrapping int addition, and an all-null value
        // gives 0. Because the sum ignores which field holds which string, swapping two fields'
        // values leaves the hash unchanged, while equals still tells them apart.
        int hashCode = 0;
        if (uid != null)
        {
            hashCode += uid.hashCode();
        }

        if (recurrenceId != null)
        {
            hashCode += recurrenceId.hashCode();
        }

        if (timestamp != null)
        {
            hashCode += timestamp.hashCode();
        }
        if (accountName != null)
        {
            hashCode += accountName.hashCode();
        }

        if (accountType != null)
        {
            hashCode += accountType.hashCode();
        }

        if (accountId != null)
        {
            hashCode += accountId.hashCode();
        }

        if (uri != null)
        {
            hashCode += uri.hashCode();
        }

        if (actionType != null)
        {
            hashCode += actionType.hashCode();
        }

        if (sourceType != null)
        {
            hashCode += sourceType.hashCode();
        }

        if (sequence != null)
        {
            hashCode += sequence.hashCode();
        }
        if (additionalText != null)
        {
            hashCode += additionalText.hashCode();
        }
        if (dtEnd != null)
        {
            hashCode += dtEnd.hashCode();
        }
        if (hashCode == 0)
        {
            return 0;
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
        // Writes the ContentValues built from all twelve fields, which the Parcel constructor
        // reads back under the same keys.
        toContentValues().writeToParcel(out, flags);
    }
}
