package com.garrobex.common.ui.check;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Utility class for reading resources from the raw directory.
 */
public class RawResourceReader {
    private Resources resources;

    /**
     * Initializes a new instance of {@link RawResourceReader}.
     *
     * @param resources An instance of {@link Resources}, provide it by passing
     *                  in {@code context.getResources()}.
     */
    public RawResourceReader(Resources resources) {
        this.resources = resources;
    }

    /**
     * Reads and returns a raw resource.
     *
     * @param resource The resource ID.
     * @return The text.
     * @throws IOException If there's reading issues.
     */
    public String readRawResource(int resource)
            throws IOException {
        // The stream is closed even when reading throws.
        try (InputStream inputStream = this.resources.openRawResource(resource)) {
            return readStream(inputStream);
        }
    }

    public static String readStream(InputStream inputStream)
            throws IOException {
        // Without an explicit charset the platform default is used, which is UTF-8 on Android.
        Reader reader = new InputStreamReader(inputStream);
        StringBuilder stringBuilder = new StringBuilder();
        // A zero-length buffer would never reach the end of the stream
        char[] buffer = new char[Math.max(inputStream.available(), 1)];
        int length;
        // available() is only an estimate, so the loop keeps reading until -1 instead of expecting
        // one read to fill the buffer.
        while ((length = reader.read(buffer, 0, buffer.length)) != -1) {
            stringBuilder.append(buffer, 0, length);
        }

        return stringBuilder.toString();
    }

    /**
     * Reads all the lines in a raw resource and return the concatenated string.
     *
     * @param resource The resource ID.
     * @return The text.
     * @throws IOException If there's reading issues.
     */
    public String readRawResourceLines(
            int resource)
            throws IOException {
        try (InputStream inputStream = this.resources.openRawResource(resource)) {
            return readLines(inputStream);
        }
    }

    /**
     * readLine drops line terminators and no separator is added, so "a\nb" becomes "ab".
     */
    public static String readLines(InputStream inputStream)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }

        // Closing the reader also closes inputStream, so callers get the stream back closed.
        reader.close();

        return stringBuilder.toString();
    }
}
