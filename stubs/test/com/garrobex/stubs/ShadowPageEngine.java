/*
 * Stand-in for the web page engine of android.webkit.WebView under Robolectric, whose WebView runs
 * no script and fires no page callbacks. It plays the part of the page for the editable web view
 * of the note editor: it keeps the loaded document (parsed with jsoup), reports page start and
 * finish to the WebViewClient, answers the scripts the editor evaluates from that document, and
 * lets a test type into the body or tap a link. Typing sends the page's event requests (the cursor
 * move and the dirty flag) to the WebViewClient as the page's scripts would. It also does the
 * engine's part of the view's frame and focus, so the view gets a size and can take focus.
 *
 * Install it with @Config(shadows = ShadowPageEngine.class).
 */
package com.garrobex.stubs;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.commons.lang.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(WebView.class)
public class ShadowPageEngine extends ShadowWebView {

    private static final Pattern MICRO_FOCUS_URI = Pattern.compile("_microFocusUri = '([^']+)'");
    private static final Pattern LIST_CLASS =
            Pattern.compile("(?:setCssClassListForListNode|setupInsertedCheckboxList)\\('([^']*)'\\);");
    private static final Pattern EXEC_COMMAND =
            Pattern.compile("document\\.execCommand\\('(\\w+)'(?: , false , '([^']*)')?\\);");

    @RealObject
    private WebView view;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Document document = Jsoup.parse("");
    private String postRequestUri;
    private String microFocusUri;
    /** The page's one-shot keyup listener, armed by the micro focus script. */
    private boolean keyupListenerArmed;
    /** The page's document observer: connected by observeDocument, it reports the first change. */
    private boolean observerConnected;
    private boolean documentDirty;
    /** The page's link click handlers, set up by initLinkClickHandlers. */
    private boolean linkHandlersSet;
    /** The typing style at the cursor, toggled by execCommand. */
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private String fontSize = "3";
    private String foreColor = "rgb(0, 0, 0)";

    /**
     * @return the shadow of the given web view
     */
    public static ShadowPageEngine of(WebView webView) {
        return Shadow.extract(webView);
    }

    /**
     * The engine takes the frame the layout gives the view, so the view has a size as on a phone.
     */
    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewReflector.class, view).setFrame(left, top, right, bottom);
    }

    /**
     * The view takes focus as any focusable view does.
     */
    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return reflector(ViewGroupReflector.class, view).requestFocus(direction, previouslyFocusedRect);
    }

    @Implementation
    protected View findFocus() {
        return reflector(ViewGroupReflector.class, view).findFocus();
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
            String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        document = Jsoup.parse(data == null ? "" : data);
        document.outputSettings().prettyPrint(false);
        keyupListenerArmed = false;
        observerConnected = false;
        linkHandlersSet = false;
        documentDirty = false;
        final String url = baseUrl == null ? "about:blank" : baseUrl;
        handler.post(new Runnable() {
            @Override
            public void run() {
                client().onPageStarted(view, url, null);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                client().onPageFinished(view, url);
            }
        });
    }

    /**
     * The data is a data URL's content: percent-encoded, or base64 when the encoding says so.
     */
    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        loadDataWithBaseURL(null, data == null ? null : "base64".equals(encoding)
                ? new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(data), mimeType, "UTF-8", null);
    }

    /**
     * Runs the script against the document at once; the result (JSON, as a real page gives it)
     * reaches the callback later on the main thread.
     */
    @Implementation
    @Override
    protected void evaluateJavascript(String script, final ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        final String result = run(script);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onReceiveValue(result);
                }
            });
        }
    }

    /**
     * Types the text at the end of the body in the current typing style; a line break starts a
     * new line (a div, as an editable page makes it). Then the page reports the change and the
     * cursor move.
     */
    public void type(String text) {
        final String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                document.body().appendElement("div");
            }
            if (!lines[i].isEmpty()) {
                insertText(lines[i]);
            }
        }
        onDocumentChanged();
        if (keyupListenerArmed) {
            keyupListenerArmed = false;
            final int lineCount = Math.max(1, document.body().children().size() + 1);
            request(microFocusUri + "&rect=0," + (lineCount - 1) * 20 + ",1," + lineCount * 20);
        }
    }

    /**
     * Taps the link with the given target: the page's click handler navigates to it, which the
     * WebViewClient may take over.
     *
     * @throws AssertionError if the page shows no such link or has no click handlers for links
     */
    public void tapLink(String href) {
        boolean shown = false;
        for (Element link : document.body().getElementsByTag("a")) {
            shown |= link.attr("href").equals(href);
        }
        if (!linkHandlersSet || !shown) {
            throw new AssertionError("The page has no link to " + href + " that reacts to a tap");
        }
        if (!client().shouldOverrideUrlLoading(view, request(href, true))) {
            loadUrl(href);
        }
    }

    /**
     * @return the inner HTML of the body, as the page shows it
     */
    public String getBodyHtml() {
        return document.body().html();
    }

    /**
     * @return the block (div, p, ul, ol) the cursor is in at the end of the body, or null when the
     * cursor is in text of the body itself
     */
    private Element lastBlock() {
        final Node last = document.body().childNodeSize() == 0 ? null
                : document.body().childNode(document.body().childNodeSize() - 1);
        return last instanceof Element
                && ((Element) last).tagName().matches("div|p|ul|ol") ? (Element) last : null;
    }

    private void insertText(String text) {
        Element block = lastBlock();
        if (block == null) {
            block = document.body();
        } else if (block.tagName().matches("ul|ol")) {
            block = block.children().isEmpty() ? block.appendElement("li") : block.children().last();
        }
        if (bold) {
            block = block.appendElement("b");
        }
        if (italic) {
            block = block.appendElement("i");
        }
        if (underline) {
            block = block.appendElement("u");
        }
        block.appendText(text);
    }

    private void onDocumentChanged() {
        if (observerConnected && !documentDirty) {
            documentDirty = true;
            observerConnected = false;
            request(postRequestUri + "?setDirty=true");
        }
    }

    private String run(String script) {
        final String trimmed = script.trim();
        if (trimmed.equals("1 == 1;")) {
            return "true";
        }
        if (script.contains("isDocumentHtml ? document.documentElement.outerHTML")) {
            final Element root = document.child(0);
            return json(script.contains("(true === true)") ? root.outerHtml() : text(document.body()));
        }
        if (script.contains("setAttribute('contenteditable', setEditable)")) {
            final boolean editable = trimmed.endsWith("(true);");
            document.body().attr("contenteditable", String.valueOf(editable));
            return "null";
        }
        if (trimmed.startsWith("injectHtml('") && trimmed.endsWith("');")) {
            injectHtml(StringEscapeUtils.unescapeJavaScript(
                    trimmed.substring("injectHtml('".length(), trimmed.length() - "');".length())));
            return "null";
        }
        if (trimmed.equals("queryCommandStates();")) {
            final Element block = lastBlock();
            final String list = block == null ? "" : block.tagName();
            final String listClass = block == null ? "" : block.className();
            return json(bold + ";" + italic + ";" + underline + ";"
                    + (list.equals("ul") && listClass.isEmpty()) + ";" + list.equals("ol") + ";"
                    + fontSize + ";" + foreColor + ";"
                    + (list.equals("ul") && listClass.contains("bbcheckboxlist")) + ";");
        }
        final Matcher listClass = LIST_CLASS.matcher(trimmed);
        if (listClass.matches()) {
            if (lastBlock() != null && lastBlock().tagName().equals("ul")) {
                lastBlock().attr("class", listClass.group(1));
            }
            return "null";
        }
        final Matcher command = EXEC_COMMAND.matcher(trimmed);
        if (command.matches()) {
            execCommand(command.group(1), command.group(2));
            return "true";
        }
        if (script.contains("var _postRequestURI = '")) {
            final int start = script.indexOf("var _postRequestURI = '") + "var _postRequestURI = '".length();
            postRequestUri = script.substring(start, script.indexOf('\'', start));
            documentDirty = false;
        }
        final Matcher microFocus = MICRO_FOCUS_URI.matcher(script);
        if (microFocus.find()) {
            microFocusUri = microFocus.group(1);
            keyupListenerArmed = true;
        }
        if (trimmed.equals("initLinkClickHandlers();")) {
            linkHandlersSet = true;
        }
        if (trimmed.startsWith("_documentObserver.observe(")) {
            observerConnected = true;
        }
        if (script.contains("_isDocumentDirty = false;") && script.contains("marking document as not dirty")) {
            documentDirty = false;
        }
        return "null";
    }

    /**
     * As the editor page's injectHtml: the body of the given HTML replaces the body, and its style
     * elements with an id replace those with the same id in the head.
     */
    private void injectHtml(String html) {
        final Document injected = Jsoup.parse(html);
        injected.outputSettings().prettyPrint(false);
        for (Element style : injected.select("style[id]")) {
            final Element old = document.getElementById(style.id());
            if (old != null) {
                old.remove();
            }
            document.head().appendChild(style.clone());
        }
        document.body().html(injected.body().html());
    }

    private void execCommand(String command, String value) {
        switch (command) {
            case "bold":
                bold = !bold;
                break;
            case "italic":
                italic = !italic;
                break;
            case "underline":
                underline = !underline;
                break;
            case "fontSize":
                fontSize = value;
                break;
            case "foreColor":
                foreColor = value;
                break;
            case "insertUnorderedList":
                toggleList("ul");
                break;
            case "insertOrderedList":
                toggleList("ol");
                break;
            default:
                break;
        }
    }

    /**
     * The line at the cursor becomes an item of a list of the given kind; in such a list, its
     * items become lines again.
     */
    private void toggleList(String tag) {
        final Element block = lastBlock();
        if (block != null && block.tagName().equals(tag)) {
            for (Element item : block.children()) {
                block.before(new Element("div").html(item.html()));
            }
            block.remove();
            return;
        }
        if (block != null && block.tagName().matches("ul|ol")) {
            block.tagName(tag);
            return;
        }
        final Element list = new Element(tag);
        final Element item = list.appendElement("li");
        if (block != null) {
            item.html(block.html());
            block.replaceWith(list);
        } else {
            final Element body = document.body();
            while (body.childNodeSize() > 0) {
                final Node last = body.childNode(body.childNodeSize() - 1);
                if (last instanceof Element && ((Element) last).tagName().matches("div|p|ul|ol")) {
                    break;
                }
                last.remove();
                item.prependChild(last);
            }
            body.appendChild(list);
        }
    }

    /**
     * The page's GET request to the given URL, which the WebViewClient may answer.
     */
    private void request(final String url) {
        client().shouldInterceptRequest(view, request(url, false));
    }

    private static WebResourceRequest request(final String url, final boolean navigation) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return navigation;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return navigation;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    private WebViewClient client() {
        final WebViewClient client = getWebViewClient();
        return client == null ? new WebViewClient() : client;
    }

    /**
     * The rendered text: each block (div, p, li) and br starts a new line.
     */
    private static String text(Element element) {
        final StringBuilder text = new StringBuilder();
        for (Node child : element.childNodes()) {
            if (child instanceof TextNode) {
                text.append(((TextNode) child).text());
            } else if (child instanceof Element) {
                final String tag = ((Element) child).tagName();
                final boolean block = tag.equals("div") || tag.equals("p") || tag.equals("li");
                if ((block || tag.equals("br")) && text.length() > 0) {
                    text.append('\n');
                }
                text.append(text((Element) child));
            }
        }
        return text.toString();
    }

    private static String json(String value) {
        final StringBuilder json = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>') {
                json.append(String.format("\\u%04X", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    @ForType(View.class)
    private interface ViewReflector {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }

    @ForType(android.view.ViewGroup.class)
    private interface ViewGroupReflector {
        @Direct
        boolean requestFocus(int direction, Rect previouslyFocusedRect);

        @Direct
        View findFocus();
    }
}
