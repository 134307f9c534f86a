/*
 * Passes page-load progress to EditableWebView instances and overrides page focus requests with an
 * empty method.
 */
package com.garrobex.common.ui.editablewebview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class EditableWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int progress) {

        if(view instanceof EditableWebView) {
            ((EditableWebView)view).onLoadProgressChanged(progress);
        }
    }
    @Override
    public void onRequestFocus(WebView view) {

    }
}
