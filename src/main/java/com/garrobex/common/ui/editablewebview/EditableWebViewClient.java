package com.garrobex.common.ui.editablewebview;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

/**
 * Client of an {@link EditableWebView}. It passes page start and finish to the view, which makes
 * the loaded document editable and sets up its scripts. The page reports its events as GET
 * requests (see the scripts set up in EditableWebView and MicroFocusScript); these are answered
 * here with an empty response and handed to the view on its own thread:
 * <ul>
 * <li>https://editor.host.example/events?setDirty=true: the document changed</li>
 * <li>https://editor.host.example/data?&lt;id&gt;=&lt;message&gt;: a script message</li>
 * <li>https://hub.example/events?microFocusChanged=N&amp;rect=l,t,r,b: the text cursor moved</li>
 * </ul>
 * Key events are forwarded to the view's listeners.
 */
public class EditableWebViewClient extends WebViewClient {

    private static final String EDITOR_HOST = "editor.host.example";
    private static final String HUB_HOST = "hub.example";

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (view instanceof EditableWebView) {
            ((EditableWebView) view).dispatchPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (view instanceof EditableWebView) {
            ((EditableWebView) view).dispatchPageFinished(url);
        }
    }

    /**
     * Called on a background thread: the page's event requests are answered at once and handled
     * later on the view's thread. Other requests load as usual.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        final Uri uri = request.getUrl();
        final String host = uri.getHost();
        if (view instanceof EditableWebView
                && (EDITOR_HOST.equals(host) || HUB_HOST.equals(host))) {
            final EditableWebView editableWebView = (EditableWebView) view;
            editableWebView.post(new Runnable() {
                @Override
                public void run() {
                    handlePageEvent(editableWebView, uri);
                }
            });
            return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * The dirty event needs nothing more than the answer: the editor learns of edits through the
     * cursor moves that come with them.
     */
    private static void handlePageEvent(EditableWebView view, Uri uri) {
        if ("/data".equals(uri.getPath())) {
            for (String id : uri.getQueryParameterNames()) {
                view.dispatchScriptMessage(id, uri.getQueryParameter(id));
            }
        } else if (uri.getQueryParameter("microFocusChanged") != null) {
            // Without a rect (no selection) the last known cursor rectangle is kept.
            final String rect = uri.getQueryParameter("rect");
            if (rect != null) {
                final String[] edges = rect.split(",");
                if (edges.length == 4) {
                    try {
                        view.cursorRect = new Rect(Integer.parseInt(edges[0].trim()),
                                Integer.parseInt(edges[1].trim()), Integer.parseInt(edges[2].trim()),
                                Integer.parseInt(edges[3].trim()));
                    } catch (NumberFormatException e) {
                        view.cursorRect = null;
                    }
                }
            }
            view.notifySelectionChanged();
            // Arms the page's one-shot cursor listeners again, scrolls to the cursor and
            // refreshes the toolbar.
            view.resetContent();
        }
    }

    /**
     * Every key goes to the view's listeners; the web view still handles it.
     */
    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        if (view instanceof EditableWebView) {
            ((EditableWebView) view).forwardKeyEvent(event);
        }
        return false;
    }
}
