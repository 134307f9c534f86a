package com.garrobex.common.log;

/**
 * Log tags named after the calling class.
 */
public final class Tags {

    private Tags() {
    }

    /**
     * @return the simple name of the class that calls this method
     */
    public static String getTag() {
        String name = new Throwable().getStackTrace()[1].getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
