/*
 * Carries one folder row (its identity, hierarchy links, remote ids, sync columns and timestamps)
 * and converts it to and from ContentValues. An object can be built from a cursor row, from a
 * Parcel, or field by field; the cursor and Parcel paths both end in setValues. writeToParcel
 * stores the map from toContentValues(false), so a parcel holds the same column keys as the table.
 * Uri fields are stored as their string form and parsed back on read.
 */
package com.garrobex.folder.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * Holds the values of a folder row and converts them to and from {@link ContentValues}.
 */

public class FolderValue implements Parcelable {
	public Long id = -1L;
	/**
	 * Kept as a Uri in memory but written as its string; a null Uri writes no key at all.
	 */
	public Uri entityUri;
	public String mimeType;
	public String name;
	public String description;
	public int type;
	public long accountId;
	public Uri parentEntityUri;
	public String remoteId;
	public String parentRemoteId;
	public int capabilities;
    public long timestamp;
	public long creationTimestamp;
	public String state;
	public String sync1;
	public String sync2;
	public String sync3;
	public String sync4;
	public String sync5;
	public int dirty;
	public long lastSyncTimestamp;
	public int syncEnabled;
    public long syncOnDemandInvokedTimestamp;

	public FolderValue() {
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

	public static final Creator<FolderValue> CREATOR = new Creator<FolderValue>() {

		public FolderValue createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		public FolderValue readFromParcel(Parcel in) {
			return new FolderValue(in);
		}

		public FolderValue[] newArray(int size) {
			return createArray(size);
		}

		public FolderValue[] createArray(int size) {
			return new FolderValue[size];
		}
	};

	public FolderValue(Parcel in) {
		setValues(ContentValues.CREATOR.createFromParcel(in));
	}

	/**
	 * Reads the folder at the cursor's current row.
	 */
	public FolderValue(Cursor cursor) {
		// Copies every column of the current row into the map, so the cursor must already be
		// positioned on a row. Non-blob values arrive as strings, which getAsLong and getAsInteger
		// parse back to numbers. Columns missing from the query leave the string fields null and
		// the primitive fields at 0.
		final ContentValues val = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, val);
		setValues(val);
	}

	/**
	 * With true, "_id" is left out; every other column is written, except the two Uri columns,
	 * which appear only when their Uri is non-null.
	 */
	public ContentValues toContentValues(boolean ignoreInvalidValues) {
		final ContentValues val = new ContentValues();

		if (!ignoreInvalidValues) {
			val.put("_id", id);
		}
		if (entityUri != null) {
			val.put("entity_uri", entityUri.toString());
		}
		val.put("mime_type", mimeType);
		val.put("name", name);
		val.put("description", description);
		val.put("type", type);
		val.put("account_id", accountId);
		if (parentEntityUri != null) {
			val.put("parent_entity_uri", parentEntityUri.toString());
		}
		val.put("remote_id", remoteId);
		val.put("parent_remote_id", parentRemoteId);
		val.put("capabilities", capabilities);
        val.put("timestamp", timestamp);
		val.put("creation_timestamp", creationTimestamp);
		val.put("state", state);
		val.put("sync1", sync1);
		val.put("sync2", sync2);
		val.put("sync3", sync3);
		val.put("sync4", sync4);
		val.put("sync5", sync5);
		val.put("dirty", dirty);
		val.put("last_sync_timestamp", lastSyncTimestamp);
		val.put("sync_enabled", syncEnabled);
		val.put("sync_on_demand_invoked_timestamp", syncOnDemandInvokedTimestamp);

		return val;
	}

	/**
	 * String fields and id are always overwritten: a missing key sets them to null. For
	 * example, values from toContentValues(true) have no "_id", so id becomes null, not -1.
	 * Primitive fields change only when their key is present.
	 */
	public void setValues(ContentValues vals) {
		this.id = vals.getAsLong("_id");

		String uri = vals.getAsString("entity_uri");
		// An empty or missing string gives null, so a row whose "entity_uri" is "" reads back with
		// entityUri null, and writing it out again omits the key.
		this.entityUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);

		this.mimeType = vals.getAsString("mime_type");
		this.name = vals.getAsString("name");
		this.description = vals.getAsString("description");
		this.remoteId = vals.getAsString("remote_id");
		this.parentRemoteId = vals.getAsString("parent_remote_id");
		if (vals.containsKey("timestamp")) {
			this.timestamp = vals.getAsLong("timestamp");
		}
		if (vals.containsKey("creation_timestamp")) {
			this.creationTimestamp = vals.getAsLong("creation_timestamp");
		}
		this.sync1 = vals.getAsString("sync1");
		this.sync2 = vals.getAsString("sync2");
		this.sync3 = vals.getAsString("sync3");
		this.sync4 = vals.getAsString("sync4");
		this.sync5 = vals.getAsString("sync5");

		uri = vals.getAsString("parent_entity_uri");
		this.parentEntityUri = TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
		// Primitive fields keep their current value when the key is absent, so a new object built
		// from a partial map keeps 0 for them.
		if (vals.containsKey("account_id")) {
			this.accountId = vals.getAsLong("account_id");
		}
		if (vals.containsKey("type")) {
			this.type = vals.getAsInteger("type");
		}
		// Unlike the other string fields, state keeps its current value when its key is missing.
		if (vals.containsKey("state")) {
			this.state = vals.getAsString("state");
		}
		if (vals.containsKey("capabilities")) {
			this.capabilities = vals.getAsInteger("capabilities");
		}
		if (vals.containsKey("dirty")) {
			this.dirty = vals.getAsInteger("dirty");
		}
		if (vals.containsKey("last_sync_timestamp")) {
			this.lastSyncTimestamp = vals.getAsLong("last_sync_timestamp");
		}
		if (vals.containsKey("sync_enabled")) {
			this.syncEnabled = vals.getAsInteger("sync_enabled");
		}
		if (vals.containsKey("sync_on_demand_invoked_timestamp")) {
			this.syncOnDemandInvokedTimestamp = vals.getAsLong("sync_on_demand_invoked_timestamp");
		}
	}

}
