package com.garrobex.common.ui.check;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.a.b.a.a;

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
        a.Z(obj);
    }

    /**
     * Checks whether obj is not null.
     *
     * @param obj Object
     * @param errorMessage Message to use when the check fails
     */
    public static void checkNotNullWithMessage(@Nullable Object obj, @NonNull Object errorMessage) {
        a.h(obj, errorMessage);
    }

    /**
     * Checks whether str is not null or empty.
     *
     * @param str Object
     */
    public static void checkNotEmpty(@Nullable String str) {
        // TextUtils.isEmpty is true for both null and "", so both fail this check.
        a.cb(!TextUtils.isEmpty(str));
    }
}
