/*
 * Reads the bundled licenses HTML from a raw resource and shows it in a WebView that the activity
 * creates in code and uses as its whole content.
 */
package com.garrobex.common.settings;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.garrobex.common.R;
import com.garrobex.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

public class OpenSourceLicensesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info("OpenSourceLicensesActivity", "activity created");
        String payloadEscaped = null;
        try (InputStream inputStream = getResources().openRawResource(R.raw.licenses)) {
            if (inputStream != null) {
                final String payload = IOUtils.toString(inputStream, "UTF-8");
                // loadData takes percent-encoded data. URLEncoder turns spaces into "+", which
                // would show as literal plus signs, so they are rewritten to %20.
                payloadEscaped = URLEncoder.encode(payload, "UTF-8").replace("+", "%20");
            }
        } catch (IOException e) {
            // After a read failure payloadEscaped stays null, and the WebView is still created and
            // shown.
            Logger.info("OpenSourceLicensesActivity", e, "Error reading licence file");
        }
        WebView webView = new WebView(this);
        webView.loadData(payloadEscaped, "text/html", null);
        setContentView(webView);
    }
}
