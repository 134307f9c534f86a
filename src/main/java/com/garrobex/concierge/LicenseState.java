package com.garrobex.concierge;

/**
 * State of the license
 */
public enum LicenseState {
    /** initializing state */
    INIT(0),

    /** trial state */
    TRIAL(1),

    /** paid state */
    PAID(2),

    /** not paid state */
    NOT_PAID(3);

    private int code;

    private LicenseState(int code) {
        this.code = code;
    }
}
