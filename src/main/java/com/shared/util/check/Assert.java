package com.shared.util.check;

/**
 * Argument checks.
 */
public final class Assert {

    private Assert() {
    }

    /**
     * @throws NullPointerException when obj is null
     */
    public static void that(Object obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
    }
}
