package com.garrobex.concierge;

import android.Manifest;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.garrobex.runtimepermissions.LearnMoreActivity;

/**
 * Constants and other definitions used for interaction with the API Concierge service.
 */
public final class ConciergeContract {

    /**
     * Array of permission identifiers for all runtime permissions associated with the app.
     */
    public static final String[] ALL_PERMISSIONS = new String[] {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_CALENDAR,
    };

    /**
     * Array of permission identifiers for the phone permission.
     */
    public static final String[] PHONE_PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Array of permission identifiers for the location permissions.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Array of rationale resource identifiers for all runtime permissions that the app
     * requires, in the same sequence that they appear in the ALL_PERMISSIONS array.
     */
    public static final int[] ALL_RATIONALE_IDS = new int[] {
            R.string.apiconcierge_needs_calendar,
            R.string.apiconcierge_needs_contacts,
            R.string.apiconcierge_needs_contacts,
            R.string.apiconcierge_needs_contacts,
            R.string.apiconcierge_needs_phone,
            R.string.apiconcierge_needs_phone,
            R.string.apiconcierge_needs_storage,
            R.string.apiconcierge_needs_storage,
            R.string.apiconcierge_needs_calendar,
    };

    /**
     * Array of rationale resource identifiers for the phone permission.
     */
    public static final int[] PHONE_CCL_RATIONALE_IDS = new int[] {
            R.string.apiconcierge_needs_phone_ccl,
    };

    /**
     * Array of rationale resource identifiers for the location permissions.
     */
    public static final int[] LOCATION_RATIONALE_IDS = new int[] {
            R.string.apiconcierge_needs_coarse_location,
            R.string.apiconcierge_needs_fine_location,
    };

    /**
     * Array of Learn More categories for the runtime permissions that the app requires.
     */
    public static final LearnMoreActivity.Category[] ALL_LEARN_MORE_CATEGORIES = new LearnMoreActivity.Category[] {
            LearnMoreActivity.Category.CALENDAR,
            LearnMoreActivity.Category.CONTACTS,
            LearnMoreActivity.Category.CONTACTS,
            LearnMoreActivity.Category.CONTACTS,
            LearnMoreActivity.Category.PHONE,
            LearnMoreActivity.Category.PHONE,
            LearnMoreActivity.Category.STORAGE,
            LearnMoreActivity.Category.STORAGE,
            LearnMoreActivity.Category.CALENDAR,
    };

    /**
     * Array of Learn More categories for the phone permission.
     */
    public static final LearnMoreActivity.Category[] PHONE_LEARN_MORE_CATEGORIES = new LearnMoreActivity.Category[] {
            LearnMoreActivity.Category.PHONE,
    };

    /**
     * Array of Learn More categories for the location permissions.
     */
    public static final LearnMoreActivity.Category[] LOCATION_LEARN_MORE_CATEGORIES = new LearnMoreActivity.Category[] {
            LearnMoreActivity.Category.LOCATION,
            LearnMoreActivity.Category.LOCATION,
    };

    /**
     * Class containing results information from an API Concierge license query.
     */
    public static final class ConciergeLicenseQueryResult implements Parcelable {

        /** The package name for which a license query result is valid. */
        public String packageName;

        /** State of license. */
        public LicenseState licenseState;

        public int daysRemaining;

        public boolean hasActiveLicense;

        public int seatCount;

        /**
         * Default constructor. Does not perform any initialization.
         */
        public ConciergeLicenseQueryResult() {
        }

        // Build from bundle.
        public static ConciergeLicenseQueryResult fromBundle(Bundle bundle) {
            return  (ConciergeLicenseQueryResult) bundle.getParcelable("com.garrobex.extra.EXTRA_RESULT");
        }

        // Construct in response to receiving a Parcel object.
        private ConciergeLicenseQueryResult(Parcel in) {
            // Recreate state from the parcel content.
            packageName = in.readString();
            licenseState = LicenseState.valueOf(in.readString());
            daysRemaining = in.readInt();
            hasActiveLicense = (in.readInt() != 0);
            seatCount = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order of operations here is critical - keep state consistent with the Parcel constructor.
            dest.writeString(packageName);
            dest.writeString(licenseState.toString());
            dest.writeInt(daysRemaining);
            dest.writeInt(hasActiveLicense ? 1 : 0);
            dest.writeInt(seatCount);
        }

        // Create creator instance, must use this exact name ("CREATOR"), and must be "Parcelable.Creator<>".
        public static final Parcelable.Creator<ConciergeLicenseQueryResult> CREATOR = new Parcelable.Creator<ConciergeLicenseQueryResult>() {

            @Override
            public ConciergeLicenseQueryResult createFromParcel(Parcel in) {
                return new ConciergeLicenseQueryResult(in);
            }

            @Override
            public ConciergeLicenseQueryResult[] newArray(int size) {
                return new ConciergeLicenseQueryResult[size];
            }
        };
    }

}
