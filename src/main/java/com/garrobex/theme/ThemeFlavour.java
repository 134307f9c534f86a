package com.garrobex.theme;

import static com.google.common.base.Preconditions.checkArgument;

import android.text.TextUtils;

/**
 * An immutable representation of all the data for a single theme flavour.
 */
public class ThemeFlavour {
    /**
     * Fields are written only by ThemeFlavourBuilder.build() and never changed afterwards.
     */
    private String key = "";
    private int styleRes;
    private int noActionBarStyleRes;

    /**
     * Gets the unique key of this flavour.
     *
     * @return the flavour key
     */
    public String getKey() {
        return key;
    }

    /**
     * Gets the theme style that does not show the action bar.
     *
     * @return Android style resource
     */
    public int getNoActionBarStyleRes() {
        return noActionBarStyleRes;
    }

    /**
     * Gets the default theme style.
     *
     * @return Android style resource
     */
    public int getStyleRes() {
        return styleRes;
    }

    /**
     * Private, so instances can come only from the builder.
     */
    private ThemeFlavour() {
    }

    /**
     * Builder for {@link ThemeFlavour} component which helps with the set up of the object.
     */
    public static class ThemeFlavourBuilder {
        private final String key;
        private final int styleRes;
        /**
         * 0 means no separate style is set; selectStyleRes then always uses styleRes.
         */
        private int noActionBarStyleRes = 0;

        /**
         * Creates a new builder with the mandatory member variables.
         * @param key the unique theme flavour key.
         * @param res the theme style resource.
         */
        public ThemeFlavourBuilder(String key, int res) {
            // An empty key or a zero style resource throws IllegalArgumentException, so every
            // built flavour has both.
            checkArgument(!TextUtils.isEmpty(key));
            checkArgument(res != 0);
            this.key = key;
            this.styleRes = res;
        }

        /**
         * Creates a new theme flavour instance.
         * @return the built theme flavour.
         */
        public ThemeFlavour build() {
            ThemeFlavour flavour = new ThemeFlavour();
            flavour.key = key;
            flavour.styleRes = styleRes;
            flavour.noActionBarStyleRes = noActionBarStyleRes;

            return flavour;
        }

        /**
         * Optionally sets the Style Resource that does not show the action bar when loading (a
         * seamless load without bar appearing then disappearing).
         * @param res the Style Resource.
         * @return same instance of builder for easy chaining.
         */
        public ThemeFlavourBuilder setNoActionBarStyleRes(int res) {
            // Zero is rejected because 0 is reserved to mean "not set".
            checkArgument(res != 0);
            this.noActionBarStyleRes = res;
            return this;
        }
    }
}
