/*
 * Supplies TextLinkifier with the platform email pattern and turns each matched address into a
 * mailto: link target.
 */
package com.garrobex.common.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Links email addresses with mailto: links.
 */
public class EmailLinker implements TextLinkifier.Linker {
    @Override
    public Pattern getPattern() {
        return Patterns.EMAIL_ADDRESS;
    }

    @Override
    public String getHref(String match) {
        return "mailto:" + match;
    }
}
