package com.garrobex.common.ui.check;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Simple checks for common preconditions.
 */
public final class Preconditions {

    /**
     * Checks whether obj is not null.
     *
     * @param obj Object
     */
    public static void checkNotNull(@Nullable Object obj) {
        com.google.common.base.Preconditions.checkNotNull(obj);
    }

    /**
     * Checks whether obj is not null.
     *
     * @param obj Object
     * @param errorMessage Message to use when the check fails
     */
    public static void checkNotNullWithMessage(@Nullable Object obj, @NonNull Object errorMessage) {
        com.google.common.base.Preconditions.checkNotNull(obj, errorMessage);
    }

    /**
     * Checks whether str is not null or empty.
     *
     * @param str Object
     */
    public static void checkNotEmpty(@Nullable String str) {
        // TextUtils.isEmpty is true for both null and "", so both fail this check.
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(str));
    }
}
