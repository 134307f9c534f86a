package com.garrobex.common;

/**
 * Facts about the variant of this build.
 */
public final class BuildVariant {
    private BuildVariant() {
    }

    /**
     * Returns whether this build may run without a licence. This build is the licensed variant, so
     * the licence state is always honoured.
     */
    public static boolean isLicenseFree() {
        return false;
    }
}
