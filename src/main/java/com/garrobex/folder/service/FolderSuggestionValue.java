/*
 * Carries one folder suggestion (account, folder, folder name and type, suggestion strategy) and
 * converts it to and from ContentValues. writeToParcel stores the full map from toContentValues,
 * and the Parcel constructor rebuilds the object through setValues, so the parcel holds exactly
 * the five column keys.
 */
package com.garrobex.folder.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the values of a folder suggestion row and converts them to and from {@link ContentValues}.
 */
public class FolderSuggestionValue implements Parcelable {
    /**
     * Both ids start at -1 and keep that value when a map given to setValues lacks their key.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Long accountId = -1L;

    @SuppressWarnings("UnusedDeclaration")
    public Long folderId = -1L;

    public String folderName;
    public int folderType;
    public int suggestionStrategy;

    public FolderSuggestionValue() {
        super();
    }

    protected FolderSuggestionValue(final Parcel in) {
        setValues(ContentValues.CREATOR.createFromParcel(in));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        toContentValues().writeToParcel(out, flags);
    }

    /**
     * Fields change only for keys present in vals, so a partial map updates just those columns;
     * for example a map holding only "folder_type" = 2 leaves both ids and the other fields as
     * they were and sets folderType to 2.
     */
    public void setValues(final ContentValues vals) {

        if (vals.containsKey("account_id")) {
            this.accountId = vals.getAsLong("account_id");
        }

        if (vals.containsKey("folder_id")) {
            this.folderId = vals.getAsLong("folder_id");
        }

        if (vals.containsKey("folder_name")) {
            this.folderName = vals.getAsString("folder_name");
        }

        if (vals.containsKey("folder_type")) {
            this.folderType = vals.getAsInteger("folder_type");
        }

        if (vals.containsKey("suggestion_strategy")) {
            this.suggestionStrategy = vals.getAsInteger("suggestion_strategy");
        }
    }

    /**
     * Unlike the other value classes, there is no flag here: all five keys are always written,
     * including both ids.
     */
    public ContentValues toContentValues() {
        final ContentValues val = new ContentValues();

        val.put("account_id", accountId);
        val.put("folder_id", folderId);
        val.put("folder_name", folderName);
        val.put("folder_type", folderType);
        val.put("suggestion_strategy", suggestionStrategy);

        return val;
    }

    public static final Creator<FolderSuggestionValue> CREATOR = new Creator<FolderSuggestionValue>() {

        @Override
        public FolderSuggestionValue createFromParcel(final Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public FolderSuggestionValue[] newArray(final int size) {
            return createArray(size);
        }

        public FolderSuggestionValue readFromParcel(final Parcel in) {
            return new FolderSuggestionValue(in);
        }

        public FolderSuggestionValue[] createArray(final int size) {
            return new FolderSuggestionValue[size];
        }
    };
}
