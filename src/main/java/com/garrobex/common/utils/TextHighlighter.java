package com.garrobex.common.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;

import java.util.Locale;

/**
 * Marks every occurrence of the search text (case ignored) in a text with a style.
 */
public class TextHighlighter {
    private final CharacterStyle style;
    private String searchText = null;

    public TextHighlighter(CharacterStyle style) {
        this.style = style;
    }

    /**
     * @param searchText the text to mark; null or empty marks nothing.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * @return the text with each occurrence of the search text styled, or the text itself when
     * there is nothing to mark.
     */
    public CharSequence highlight(CharSequence text) {
        if (text == null || TextUtils.isEmpty(searchText)) {
            return text;
        }
        final String haystack = text.toString().toLowerCase(Locale.getDefault());
        final String needle = searchText.toLowerCase(Locale.getDefault());
        // Lower-casing can change the length of a few characters; then nothing is marked.
        if (haystack.length() != text.length()) {
            return text;
        }
        SpannableString result = null;
        int start = haystack.indexOf(needle);
        while (start >= 0) {
            if (result == null) {
                result = new SpannableString(text);
            }
            result.setSpan(CharacterStyle.wrap(style), start, start + needle.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = haystack.indexOf(needle, start + needle.length());
        }
        return result != null ? result : text;
    }
}
