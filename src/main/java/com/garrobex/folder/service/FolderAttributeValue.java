/*
 * Carries one folder attribute row (account, folder, name, value and row id) and moves it to and
 * from ContentValues. Parcelling writes toContentValues(false), so the parcel always holds "_id",
 * and the Parcel constructor reads that map back through setValues. Keys absent from a map leave
 * the matching field unchanged.
 */
package com.garrobex.folder.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the values of a folder attribute row and converts them to and from {@link ContentValues}.
 */
public class FolderAttributeValue implements Parcelable {
	public long accountId;
	public String mName;
	public String mValue;
	/**
	 * Starts at -1 and stays -1 after setValues on a map without "_id", such as one from
	 * toContentValues(true).
	 */
	public Long rowId = -1L;
	private Long folderId;

	public FolderAttributeValue() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		toContentValues(false).writeToParcel(out, flags);
	}

	public static final Creator<FolderAttributeValue> CREATOR = new Creator<FolderAttributeValue>() {

		public FolderAttributeValue createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public FolderAttributeValue readFromParcel(Parcel in) {
			return new FolderAttributeValue(in);
		}

		public FolderAttributeValue[] newArray(int size) {
			return createArray(size);
		}

		public FolderAttributeValue[] createArray(int size) {
			return new FolderAttributeValue[size];
		}
	};

	private FolderAttributeValue(Parcel in) {
		setValues(ContentValues.CREATOR.createFromParcel(in));
	}

	/**
	 * Passing true drops "_id", leaving only the four data columns; folderId is put even when it
	 * is null.
	 */
	public ContentValues toContentValues(boolean ignoreInvalidValues) {
		final ContentValues val = new ContentValues();

		if (!ignoreInvalidValues) {
			val.put("_id", rowId);
		}

		val.put("account_id", accountId);
		val.put("folder_id", folderId);
		val.put("name", mName);
		val.put("value", mValue);

		return val;
	}

	public void setValues(ContentValues vals) {
		if (vals.containsKey("_id")) {
			this.rowId = vals.getAsLong("_id");
		}

		if (vals.containsKey("account_id")) {
			this.accountId = vals.getAsLong("account_id");
		}

		if (vals.containsKey("folder_id")) {
			this.folderId = vals.getAsLong("folder_id");
		}

		if (vals.containsKey("name")) {
			this.mName = vals.getAsString("name");
		}

		if (vals.containsKey("value")) {
			this.mValue = vals.getAsString("value");
		}
	}

}
