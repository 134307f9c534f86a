package com.garrobex.tasksnotes.ui.list;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * The ItemInfo class is a lightweight class used to represent items in MultiSelectHandler.
 */
public class ItemInfo implements Parcelable
{
    /**
     * Create a Creator object used to create ItemInfo objects from Parcel objects.
     */
    public static final Parcelable.Creator<ItemInfo> CREATOR = new Creator<ItemInfo>()
    {
        @Override
        public ItemInfo createFromParcel(final Parcel parcel)
        {
            // Delegates to the Parcel constructor, which must read fields in the same order and
            // types that writeToParcel writes them.
            return new ItemInfo(parcel);
        }

        @Override
        public ItemInfo[] newArray(final int count)
        {
            return new ItemInfo[count];
        }
    };

    /**
     * An item's identity is all four fields together. equals and hashCode use every one, so two
     * rows with the same ID but different text or account are different items.
     */
    public final ProfileValue profile;
    public final long accountId;
    public final long id;
    public final String primaryText;

    /**
     * Creates a new ItemInfo from given parameters.
     *
     * @param profile owner of item (this cannot be null).
     * @param accountId account ID of item.
     * @param id item ID.
     * @param primaryText primary displayed text of the item.
     */
    public ItemInfo(final ProfileValue profile, final long accountId, final long id, final String primaryText)
    {
        // Profile must be non-null because toString, equals and hashCode dereference it without a
        // check.
        Preconditions.checkNotNullWithMessage(profile, "Profile value cannot be null.");

        this.profile = profile;
        this.accountId = accountId;
        this.id = id;
        this.primaryText = primaryText;
    }

    /**
     * Creates an ItemInfo from an {@code android.os.Parcel} object.
     *
     * @param parcel Parcel object to create from.
     */
    private ItemInfo(final Parcel parcel)
    {
        Preconditions.checkNotNullWithMessage(parcel, "Parcel cannot be null.");

        // The profile's own class loader lets readParcelable find the ProfileValue class.
        final ClassLoader classLoader = ProfileValue.class.getClassLoader();

        // Read order must match writeToParcel exactly: profile, accountId, id, primaryText.
        this.profile = parcel.readParcelable(classLoader);
        this.accountId = parcel.readLong();
        this.id = parcel.readLong();
        this.primaryText = parcel.readString();
    }

    /**
     * Creates an ItemInfo from a {@code android.database.Cursor}.
     *
     * This creates an {@code ItemInfo} from the currently selected row of the cursor specified.
     *
     * @param cursor Cursor object to create from.
     */
    private ItemInfo(final Cursor cursor, final Context context)
    {
        Preconditions.checkNotNullWithMessage(cursor, "Cursor cannot be null.");
        Preconditions.checkNotNullWithMessage(context, "Context cannot be null.");

        // getColumnIndex returns -1 for an absent column, and each of these three columns is read
        // below.
        com.google.common.base.Preconditions.checkArgument(cursor.getColumnIndex("account_id") != -1);
        com.google.common.base.Preconditions.checkArgument(cursor.getColumnIndex("uri") != -1);
        com.google.common.base.Preconditions.checkArgument(cursor.getColumnIndex("primary_text") != -1);

        this.profile = ProfileManager.getProfileFromCursor(context, cursor);
        this.accountId = cursor.getLong(cursor.getColumnIndex("account_id"));
        // The item ID is the last path segment of the row's uri, so ".../items/42" gives 42. A
        // non-numeric last segment throws.
        this.id = ContentUris.parseId(Uri.parse(cursor.getString(cursor.getColumnIndex("uri"))));
        this.primaryText = cursor.getString(cursor.getColumnIndex("primary_text"));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags)
    {
        parcel.writeParcelable(this.profile, flags);
        parcel.writeLong(this.accountId);
        parcel.writeLong(this.id);
        parcel.writeString(this.primaryText);
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public String toString()
    {
        return new StringBuilder().append("{")
                                  .append(this.profile.toString()).append(", ")
                                  .append(this.accountId).append(", ")
                                  .append(this.id).append(", ")
                                  .append(this.primaryText != null ? this.primaryText : "")
                                  .append("}")
                                  .toString();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean equals(final Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (!this.getClass().equals(object.getClass()))
        {
            return false;
        }

        final ItemInfo that = (ItemInfo) object;

        if (!this.profile.equals(that.profile))
        {
            return false;
        }
        if (this.accountId != that.accountId)
        {
            return false;
        }
        if (this.id != that.id)
        {
            return false;
        }
        // TextUtils.equals treats two null texts as equal, matching hashCode's use of 0 for null
        // text.
        if (!TextUtils.equals(this.primaryText, that.primaryText))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines the same four fields as equals, so equal items hash equally. Overflow during
        // the multiply simply wraps around.
        int result = 3;
        final int multiplier = 53;

        result = multiplier * result + this.profile.hashCode();
        result = multiplier * result + Long.valueOf(this.accountId).hashCode();
        result = multiplier * result + Long.valueOf(this.id).hashCode();
        result = multiplier * result + (this.primaryText != null ? this.primaryText.hashCode() : 0);
        return result;
    }

    /**
     * This creates an {@code ItemInfo} from the currently selected row of the cursor specified.
     *
     * @param cursor Cursor object to create from.
     */
    public static ItemInfo fromCursor(final Cursor cursor, final Context context)
    {
        // Reads only the cursor's current row, so the cursor must already be positioned on a valid
        // row.
        return new ItemInfo(cursor, context);
    }
}
