/*
 * Sends every link the editable web view tries to follow to an outside viewer instead of loading
 * it in place.
 */
package com.garrobex.tasksnotes.ui.property.richtext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.garrobex.common.ui.editablewebview.EditableWebViewClient;
import com.garrobex.tasksnotes.ui.base.ExternalLinkHandler;

class LinkWebViewClient extends EditableWebViewClient {
    LinkWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Context context = view.getContext();
        Intent intent = ExternalLinkHandler.createViewIntent(context, Uri.parse(url));
        if (intent != null) {
            context.startActivity(intent);
        }
        // Returning true keeps the web view on its page even when no intent was found, so such a
        // link simply does nothing.
        return true;
    }
}
