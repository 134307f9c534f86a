package com.garrobex.profile;

/**
 * Something that belongs to a profile.
 */
public interface ProfileAware {

    ProfileValue getProfile();

    /**
     * Reads the profile again from wherever it comes from.
     */
    default void refreshProfile() {
    }
}
