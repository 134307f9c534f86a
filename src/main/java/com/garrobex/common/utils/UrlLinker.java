/*
 * Supplies TextLinkifier with the platform's web address pattern, and turns each match into a link
 * target.
 */
package com.garrobex.common.utils;

import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Links web addresses; an address without a scheme gets http://.
 */
public class UrlLinker implements TextLinkifier.Linker {
    @Override
    public Pattern getPattern() {
        return Patterns.WEB_URL;
    }

    @Override
    public String getHref(String match) {
        // The root locale keeps the scheme check independent of the device language; the match
        // itself is returned with its case unchanged.
        final String lower = match.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://")) {
            return match;
        }
        return "http://" + match;
    }
}
