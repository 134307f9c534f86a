package com.garrobex.common.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Links phone numbers with tel: links. A match with fewer than 5 digits, such as a year, is left
 * as text.
 */
public class PhoneLinker implements TextLinkifier.Linker {
    private static final int MINIMUM_DIGITS = 5;

    @Override
    public Pattern getPattern() {
        return Patterns.PHONE;
    }

    @Override
    public String getHref(String match) {
        final StringBuilder number = new StringBuilder();
        int digits = 0;
        for (int i = 0; i < match.length(); i++) {
            final char c = match.charAt(i);
            if (Character.isDigit(c)) {
                digits++;
                number.append(c);
            } else if (c == '+' && number.length() == 0) {
                number.append(c);
            }
        }
        return digits < MINIMUM_DIGITS ? null : "tel:" + number;
    }
}
