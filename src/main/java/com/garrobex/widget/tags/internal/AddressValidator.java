package com.garrobex.widget.tags.internal;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks the form of addresses typed into a contact field.
 */
public final class AddressValidator {

    private AddressValidator() {
    }

    /**
     * @param address the address to check, may be null
     * @return true if the address has the form of an email address
     */
    public static boolean isValidEmailAddress(String address) {
        return !TextUtils.isEmpty(address) && Patterns.EMAIL_ADDRESS.matcher(address.trim()).matches();
    }
}
