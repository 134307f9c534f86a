/*
 * Builds an HTML style element that colours a WebView page from the current app theme. Five
 * colours are read through ThemeManager.getThemeColour, each falling back to a light-palette
 * colour resource, and written as CSS rules for :root, :link, :visited and :active.
 * ThemeManager.getInstance creates the global manager if none exists yet.
 */
package com.garrobex.theme;

import android.content.Context;

import java.util.Locale;

/**
 * Utility class to define default colors for Android Webview
 */
public class WebViewStyles {

    /**
     * Each append adds no line break, so the result is one long line of CSS inside a single style
     * tag with id webview_theme.
     */
    public static String getWebViewStyle(Context context) {
        ThemeManager themeManager = ThemeManager.getInstance(context);

        int backgroundColourPrimary = themeManager.getThemeColour(context,
                R.attr.bbtheme_backgroundColourPrimary, R.color.bbtheme_light_backgroundColourPrimary);
        int textColourPrimary = themeManager.getThemeColour(context,
                R.attr.bbtheme_textColourPrimary, R.color.bbtheme_light_textColourPrimary);

        int textColourLinkUnvisited = themeManager.getThemeColour(context,
                R.attr.bbtheme_textColourLinkUnvisited, R.color.bbtheme_light_textColourLinkUnvisited);
        int textColourLinkVisited  = themeManager.getThemeColour(context,
                R.attr.bbtheme_textColourLinkVisited, R.color.bbtheme_light_textColourLinkVisited);
        int textColourLinkActive = themeManager.getThemeColour(context,
                R.attr.bbtheme_textColourLinkVisited, R.color.bbtheme_light_textColourLinkVisited);


        StringBuilder webViewStyle = new StringBuilder();
        webViewStyle.append("<style id='webview_theme'>");
        webViewStyle.append("    :root");
        webViewStyle.append("    {");
        webViewStyle.append("        background-color: " + toHexColor(backgroundColourPrimary) + ";");
        webViewStyle.append("        color: " + toHexColor(textColourPrimary) + ";");
        webViewStyle.append("    }");
        webViewStyle.append("    :link");
        webViewStyle.append("    {");
        webViewStyle.append("        color: " + toHexColor(textColourLinkUnvisited) + ";");
        webViewStyle.append("    }");
        webViewStyle.append("    :visited");
        webViewStyle.append("    {");
        webViewStyle.append("        color: " + toHexColor(textColourLinkVisited) + ";");
        webViewStyle.append("    }");
        webViewStyle.append("    :active");
        webViewStyle.append("    {");
        webViewStyle.append("        color: " + toHexColor(textColourLinkActive) + ";");
        webViewStyle.append("    }");
        webViewStyle.append("</style>");

        return webViewStyle.toString();
    }

    private static String toHexColor(int color) {
        // The mask drops the alpha byte and %06X pads to six uppercase digits, e.g. 0x80123456
        // becomes "#123456" and 0xFF0000FF becomes "#0000FF"; Locale.ROOT keeps the formatting
        // independent of the device locale.
        return String.format(Locale.ROOT, "#%06X", (0xFFFFFF & color));
    }
}
