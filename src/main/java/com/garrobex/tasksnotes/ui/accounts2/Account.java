package com.garrobex.tasksnotes.ui.accounts2;

import com.garrobex.profile.ProfileValue;

/**
 * Class to represent an Profile account.
 */
public class Account {

    public final ProfileValue profile;

    public final long accountId;

    public final String displayName;

    public final int color;

    /**
     * Constructor without a color.
     *
     * @param profile the ProfileValue associated
     * @param accountId the ID of the account
     * @param displayName the name of the profile to display
     */
    public Account(ProfileValue profile, long accountId, String displayName) {
        // The default color is the resource ID android.R.color.transparent, not a color value.
        this(profile, accountId, displayName, android.R.color.transparent);
    }

    /**
     * Constructor with all fields.
     *
     * @param profile the ProfileValue associated
     * @param accountId the ID of the account
     * @param displayName the name of the profile to display
     * @param color value
     */
    public Account(ProfileValue profile, long accountId, String displayName, int color) {
        this.profile = profile;
        this.accountId = accountId;
        this.displayName = displayName;
        this.color = color;
    }

    @Override
    public boolean equals(Object anObject) {
        if (anObject == null) {
            return false;
        }

        // if the two objects are not the same type, they can't be equal.
        if (!this.getClass().equals(anObject.getClass())) {
            return false;
        } else {
            Account guts = (Account) anObject;
            // Two accounts are equal only when profile, id, display name and color all match, with
            // nulls equal to each other.
            if (profile == null ? (guts.profile != null) : !profile.equals(guts.profile)) {
                return false;
            } else if (accountId != guts.accountId) {
                return false;
            } else if (displayName == null ? (guts.displayName != null) : !displayName.equals(guts.displayName)) {
                return false;
            } else {
                return color == guts.color;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal accounts get equal hashes.
        int hash = 3;
        hash = 53 * hash + (this.profile != null ? this.profile.hashCode() : 0);
        hash = 53 * hash + Long.valueOf(this.accountId).hashCode();
        hash = 53 * hash + (this.displayName != null ? this.displayName.hashCode() : 0);
        hash = 53 * hash + Integer.valueOf(this.color).hashCode();
        return hash;
    }
}
