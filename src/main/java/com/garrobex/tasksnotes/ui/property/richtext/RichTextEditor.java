/*
 * Wraps an editable web view as a rich-text property editor with a hint, a format toolbar and
 * caret-following scroll. Content goes in through loadContent, which loads a page first, then
 * holds HTML until onPageFinished runs the editor script, and after that injects it directly. A
 * no-op script token (ackToken) marks when the page has caught up, and its callback finishes page
 * setup. Reads go through queueContent: each CallbackBatch waits in pendingEdits, and
 * WebViewListener.onDocumentFetched serves one batch per fetch, fetching again until the queue is
 * empty. Edit mode 1 reduces content to plain text, and the toolbar can only show in mode 2.
 */
package com.garrobex.tasksnotes.ui.property.richtext;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.check.RawResourceReader;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.common.ui.editablewebview.EditableWebView;
import com.garrobex.common.ui.richtextformattoolbar.FormatToolbar;
import com.garrobex.common.ui.richtextformattoolbar.RTFToolbarStateModel;
import com.garrobex.common.ui.richtextformattoolbar.RichTextFormatToolbar;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.accounts2.HtmlUtils;
import com.garrobex.tasksnotes.ui.accounts2.ItemQueue;
import com.garrobex.theme.WebViewStyles;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

public class RichTextEditor extends FrameLayout {
    private final List<TextChangeListener> textChangeListeners;
    private RichTextFormatToolbar toolbar;
    private EditableWebView webView;
    private TextView hintView;
    private FocusListener focusListener;
    private int iconMargin;
    /**
     * Resource id of the hint string, or -1 when the layout gives no android:hint, in which case
     * updateHint leaves the hint text alone.
     */
    private int hintResId;
    private int iconSrc;
    /**
     * Starts at 2, the only mode in which the toolbar may show; setHtml and setEditMode treat 1 as
     * plain text.
     */
    private int editMode;
    private boolean linksClickable;
    /**
     * Set once onPageFinished has run the editor script; from then on loadContent injects HTML
     * instead of loading a page.
     */
    private boolean pageLoaded;
    /**
     * Three times the hint's measured height after pxToDp, handed to the page script as its
     * minimum body height.
     */
    private float bodyMinHeight;
    /**
     * Latest HTML given to loadContent while the first page was still loading. Only the last such
     * call survives, and onPageFinished injects it.
     */
    private String pendingHtml;
    /**
     * Token of the most recent requestAckToken call; callbacks carrying any older token are
     * ignored.
     */
    private int ackToken;
    /**
     * True from the start of a page load until the ack after it is handled. While true,
     * queueContent starts no fetch, and loadContent holds HTML in pendingHtml unless pageLoaded is
     * already set.
     */
    private boolean loadPending;
    /**
     * Reads waiting for a document fetch; each fetch result serves exactly one batch.
     */
    private final ItemQueue<CallbackBatch> pendingEdits;
    private final PlainTextCallback plainTextCallback;
    private ScrollController scrollController;
    private final String textColourPlaceholder;
    private final String backgroundColourPlaceholder;
    /**
     * Editor JavaScript from a raw resource with its colour placeholders replaced; it is run on
     * every page finish.
     */
    private String script;

    public interface FocusListener {
        void onFocusChanged(boolean focused);
    }

    public interface TextChangeListener {
        void onSelectionChanged();
    }

    public interface ContentCallback {
        void onDocumentFetched(String html, boolean plainText);
    }

    /**
     * Used by setEditMode(1) and queued with plainText false. Its second argument is therefore
     * false, so it always passes the fetched string to setPlainText.
     */
    private class PlainTextCallback implements ContentCallback {
        @Override
        public void onDocumentFetched(String html, boolean dirty) {
            if (!dirty) {
                RichTextEditor.this.setPlainText(html);
            }
        }
    }

    private class WebViewListener implements EditableWebView.EditableWebViewListener {
        private WebViewListener() {
        }

        @Override
        public void onKeyEvent(KeyEvent event) { }
        @Override
        public void onScriptMessage(String message, String params) { }

        /**
         * Acts only when the reported token equals ackToken. Queued reads take priority and get a
         * fresh fetch. Otherwise, after a page load, the page's link and checkbox handlers are set
         * up, flushEdits runs, and loadPending is cleared so reads may start fetches again.
         */
        @Override
        public void onScriptError(int token, String errorMessage) {
            if (token == RichTextEditor.this.ackToken) {
                if (!RichTextEditor.this.pendingEdits.isEmpty()) {
                    RichTextEditor.this.webView.fetchDocument(true);
                } else if (RichTextEditor.this.loadPending) {
                    RichTextEditor.this.webView.evaluateForInt(" initLinkClickHandlers();");
                    RichTextEditor.this.webView.evaluateForInt(" initCheckboxes();");
                    RichTextEditor.this.flushEdits();
                    RichTextEditor.this.loadPending = false;
                }
            }
        }

        @Override
        public void onDocumentFetched(String html, boolean dirty) {
            // An empty queue means no batch is waiting for this fetch; a new ack is still
            // requested, so a pending page setup can finish.
            if (RichTextEditor.this.pendingEdits.isEmpty()) {
                RichTextEditor.this.requestAckToken();
                return;
            }
            CallbackBatch batch = RichTextEditor.this.pendingEdits.dequeue();
            // Batches queued with plainText false receive the string through htmlToPlainText
            // whenever the fetch reports true; batches queued with true get it unchanged.
            if (!batch.plainText && dirty) {
                html = HtmlUtils.htmlToPlainText(html);
            }
            for (ContentCallback callback : batch.callbacks) {
                callback.onDocumentFetched(html, batch.plainText);
            }
            // Either another fetch for the next batch or, once the queue is drained, an ack that
            // lets onScriptError finish page setup.
            if (RichTextEditor.this.pendingEdits.isEmpty()) {
                RichTextEditor.this.requestAckToken();
            } else {
                RichTextEditor.this.webView.fetchDocument(true);
            }
        }

        @Override
        public void onPageStarted(String url) {
            RichTextEditor.this.loadPending = true;
        }

        @Override
        public void onPageFinished(String url) {
            // The editor script and the body minimum height are applied before any held HTML is
            // injected.
            RichTextEditor.this.webView.evaluateForInt(RichTextEditor.this.script);
            RichTextEditor.this.webView.evaluateForInt(String.format(" setBodyMinHeight('%s');", new Object[]{String.valueOf(RichTextEditor.this.bodyMinHeight)}));
            RichTextEditor.this.pageLoaded = true;
            // With no HTML held, an ack is still requested, so that onScriptError can run link and
            // checkbox setup for this page.
            if (RichTextEditor.this.pendingHtml.isEmpty()) {
                RichTextEditor.this.requestAckToken();
            } else {
                RichTextEditor.this.loadContent(RichTextEditor.this.pendingHtml);
            }

            Context context = RichTextEditor.this.getContext();
            if (ThemeColors.isDarkFlavour(context)) {
                context.setTheme(R.style.tasksnotesui_WebViewSpellcheckTheme);
            }
        }

        @Override
        public void onSelectionChanged() {
            // Any selection change hides the hint first; listeners are then told in the order they
            // were added.
            RichTextEditor.this.hideHint();
            for (TextChangeListener textChangeListener : RichTextEditor.this.textChangeListeners) {
                textChangeListener.onSelectionChanged();
            }
        }

        @Override
        public void onContentReset() {
            // The controller is null between detachActivity and the next setActivity, and no
            // scrolling happens in that window.
            if (RichTextEditor.this.scrollController != null) {
                RichTextEditor.this.scrollController.scrollToCursor();
            }
        }
    }

    public RichTextEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.iconMargin = 0;
        this.iconSrc = -1;
        this.hintResId = -1;
        this.linksClickable = false;
        this.editMode = 2;
        this.textColourPlaceholder = "!!TEXTCOLOUR!!";
        this.backgroundColourPlaceholder = "!!BGCOLOUR!!";
        this.loadPending = false;
        this.textChangeListeners = new LinkedList();
        this.pendingEdits = new ItemQueue();
        this.pendingHtml = "";
        this.plainTextCallback = new PlainTextCallback();
        // Attributes are read before inflating, so that updateHint sees the icon margin and hint
        // id.
        readAttributes(context, attrs);
        inflate(context, R.layout.tasksnotesui_rte_property_edit, this);
        // setupWebView starts the first page load. measureHint must come before updateHint,
        // because measureHint is what finds hintView.
        setupWebView();
        measureHint();
        updateHint();
        loadScript(context);
        // The context must be an Activity, or this cast throws ClassCastException; the toolbar
        // height becomes the controller's bottom padding.
        this.scrollController = new ScrollController((Activity) context, findViewById(R.id.webViewContainer), this.webView, (int) context.getResources().getDimension(R.dimen.commonui_simple_format_toolbar_height));
        // The toolbar needs the web view focused, so each focus change re-evaluates it and then
        // notifies the optional focus listener.
        this.webView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                RichTextEditor.this.updateToolbarVisibility();
                if (RichTextEditor.this.focusListener != null) {
                    RichTextEditor.this.focusListener.onFocusChanged(hasFocus);
                }
            }
        });
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        Bundle out = new Bundle();
        out.putParcelable("SUPER_STATE", superState);

        if (this.toolbar != null) {
            out.putParcelable("RTF_TOOLBAR_STATE", this.toolbar.getCurrentStates());
        }

        return out;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact Bundle is treated as this view's wrapper; any other state goes to the
        // parent unchanged.
        if (state.getClass() != Bundle.class) {
            super.onRestoreInstanceState(state);
        } else {
            Bundle in = (Bundle)state;
            super.onRestoreInstanceState(in.getParcelable("SUPER_STATE"));

            // Toolbar states are dropped if no toolbar has been set by the time of restore.
            if (this.toolbar != null && in.containsKey("RTF_TOOLBAR_STATE")) {
                this.toolbar.setToolbarStates((RTFToolbarStateModel)in.getParcelable("RTF_TOOLBAR_STATE"));
            }
        }
    }

    /**
     * Registers a callback to receive the document text; a null callback still enqueues an empty
     * batch. A fetch starts here only when nothing is queued and no page is loading; otherwise the
     * running fetch chain, or the ack after the load, picks the batch up.
     */
    public void queueContent(ContentCallback callback, boolean plainText) {
        if (this.pendingEdits.isEmpty() && !this.loadPending) {
            this.webView.fetchDocument(true);
        }
        this.pendingEdits.enqueue(new CallbackBatch(callback, plainText));
    }

    /**
     * Marks the web view's document clean and then calls observeDocument on it; onScriptError
     * calls this after each page load.
     */
    public void flushEdits() {
        this.webView.markDocumentClean();
        this.webView.observeDocument();
    }

    public void addTextChangeListener(TextChangeListener listener) {
        if (listener != null) {
            this.textChangeListeners.add(listener);
        }
    }

    public void setOnWebViewFocusChangedListener(FocusListener listener) {
        this.focusListener = listener;
    }

    /**
     * Null or empty text is ignored and leaves the hint showing; any other text is converted with
     * toHtmlWithBreaks before loading.
     */
    public void setPlainText(String text) {
        if (text != null && !text.isEmpty()) {
            hideHint();
            loadContent(HtmlUtils.toHtmlWithBreaks(text));
        }
    }

    /**
     * Null or empty input is ignored. In mode 1 the HTML is reduced to plain text and rebuilt as
     * HTML, and the hint hides if that result is non-empty. In other modes the hint hides only
     * when the HTML yields text, and dark flavour prepends the web view style string.
     */
    public void setHtml(String html) {
        if (html != null && !html.isEmpty()) {
            String text;
            boolean hasText;
            if (this.editMode == 1) {
                text = HtmlUtils.toHtml(HtmlUtils.htmlToPlainText(html));
                hasText = !text.isEmpty();
            } else {
                text = html;
                hasText = !HtmlUtils.htmlToText(html).isEmpty();
                if (ThemeColors.isDarkFlavour(this.getContext())) {
                    text = WebViewStyles.getWebViewStyle(this.getContext()) + html;
                }
            }
            loadContent(text);
            if (hasText) {
                hideHint();
            }
        }
    }

    /**
     * Setting the current mode again does nothing. Switching into mode 1 queues plainTextCallback,
     * which reloads the current document as plain text, and every real change re-evaluates the
     * toolbar.
     */
    public void setEditMode(int editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            if (editMode == 1) {
                queueContent(this.plainTextCallback, false);
            }
            updateToolbarVisibility();
        }
    }

    public int getEditMode() { return this.editMode; }

    /**
     * Builds a new ScrollController for the given activity and drops the previous one;
     * RichTextEditorFragment calls this on each attach.
     */
    public void setActivity(Activity activity) {
        this.scrollController = new ScrollController(activity, findViewById(R.id.webViewContainer), this.webView, (int) activity.getResources().getDimension(R.dimen.commonui_simple_format_toolbar_height));
    }

    public void detachActivity() {
        this.scrollController = null;
    }

    /**
     * Sizes the icon column to iconMargin, and sets the hint text only when both a hint id and the
     * hint view exist.
     */
    private void updateHint() {
        RelativeLayout iconLayout = findViewById(R.id.property_icon_layout);
        if (iconLayout != null) {
            iconLayout.getLayoutParams().width = this.iconMargin;
        }
        if (!(this.hintResId == -1 || this.hintView == null)) {
            this.hintView.setText(this.hintResId);
        }
    }

    /**
     * Loads an empty page at once so the page-load cycle starts; content set later waits in
     * pendingHtml until that cycle finishes. Links open through LinkWebViewClient.
     */
    private void setupWebView() {
        this.webView = findViewById(R.id.editableWebView);
        this.webView.setEditable(true);
        this.webView.addListener(new WebViewListener());
        this.webView.setWebViewClient(new LinkWebViewClient());
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        loadContent("<html><body></body></html>");
        this.webView.setBackgroundColor(ThemeColors.getBackgroundColourPrimary(this.getContext()));
    }

    private void updateToolbarVisibility() {
        boolean showToolbar = true;
        // The toolbar shows only in mode 2, with the web view focused, in portrait orientation;
        // for example, rotating to landscape hides it on the next call.
        if (getEditMode() != 2 || !this.webView.hasFocus() || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            showToolbar = false;
        }

        if (this.toolbar != null) {
            // Resolves to FrameLayout.LayoutParams, so the container's parent must use them. The
            // container's bottom margin equals the toolbar height only while the toolbar is
            // visible.
            LayoutParams l = (LayoutParams) ((RelativeLayout) findViewById(R.id.webViewContainer)).getLayoutParams();
            int toolbarHeight = (int) this.toolbar.getResources().getDimension(R.dimen.commonui_simple_format_toolbar_height);
            l.setMargins(0, 0, 0, showToolbar ? toolbarHeight : 0);
            this.toolbar.setVisibility(showToolbar ? View.VISIBLE : View.GONE);
        }
    }

    public void setToolbar(RichTextFormatToolbar toolbar) {
        this.toolbar = toolbar;

        this.toolbar.setVisibilityChangedListener(new FormatToolbar.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
            }
        });

        this.webView.setRTFToolbar(this.toolbar);

        // Clears bit 0x20 and sets bit 0x80 in the toolbar's own visible-state mask before writing
        // it back.
        int toolbarVisibleState = this.toolbar.getToolbarVisibleState();
        toolbarVisibleState &= ~0x20;
        toolbarVisibleState |= 0x80;
        this.toolbar.setToolbarVisibleState(toolbarVisibleState);

        updateToolbarVisibility();
    }

    /**
     * Only attributes present in the layout are visited, so absent ones keep the constructor
     * defaults. Each TypedArray is recycled before the next is obtained.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PropertyEditView, 0, 0);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.PropertyEditView_iconMargin) {
                this.iconMargin = typedArray.getDimensionPixelSize(attr, this.iconMargin);
            } else if (attr == R.styleable.PropertyEditView_iconSrc) {
                this.iconSrc = typedArray.getResourceId(attr, this.iconSrc);
            } else if (attr == R.styleable.PropertyEditView_android_hint) {
                this.hintResId = typedArray.getResourceId(attr, -1);
            }
        }
        typedArray.recycle();
        typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextPropertyEditView, 0, 0);
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.TextPropertyEditView_android_linksClickable) {
                this.linksClickable = typedArray.getBoolean(attr, this.linksClickable);
            }
        }
        typedArray.recycle();
    }

    /**
     * On an IOException the failure is logged and no placeholder is replaced.
     */
    private void loadScript(Context context) {
        try {
            script = new RawResourceReader(context.getResources()).readRawResource(R.raw.richtexteditor_jscript);
            script = script.replace("!!TEXTCOLOUR!!", toHexColour(ThemeColors.getTextColourPrimary(context)));
            script = script.replace("!!BGCOLOUR!!", toHexColour(ThemeColors.getBackgroundColourPrimary(context)));
        } catch (IOException e) {
            Logger.logException("RichTextEditor" , e, "failed to read richtexteditor_jscript.js");
        }
    }

    /**
     * Drops the alpha byte and prints six upper-case hex digits: 0xFF336699 gives #336699, and
     * 0x80000ABC gives #000ABC.
     */
    private String toHexColour(int color) { return String.format("#%06X", (color & 0xFFFFFF)); }

    private void hideHint() {
        // Relies on measureHint having set hintView during construction.
        if (this.hintView.getVisibility() == View.VISIBLE) {
            this.hintView.setVisibility(View.GONE);
        }
    }

    private void measureHint() {
        RelativeLayout webViewContainer = findViewById(R.id.webViewContainer);
        this.hintView = webViewContainer.findViewById(R.id.hintTextView);
        // measure(0, 0) passes UNSPECIFIED specs, giving the hint's natural height before any
        // layout pass.
        this.hintView.measure(0, 0);
        this.bodyMinHeight = 3 * ItemActions.pxToDp(this.hintView.getMeasuredHeight(), getContext());
    }

    // Loads the page on first use, injects into a loaded page, or keeps the HTML until the page has loaded.
    private void loadContent(String html) {
        if (this.loadPending || this.pageLoaded) {
            if (pageLoaded) {
                // The HTML passes through escapeJavaScript before it is placed inside the single-quoted
                // script argument.
                this.webView.evaluateForInt(String.format(" injectHtml('%s');", new Object[]{StringEscapeUtils.escapeJavaScript(html)}));
                this.pendingHtml = "";
                // The ack after an injection lets a page setup still waiting in onScriptError run.
                requestAckToken();
            } else {
                this.pendingHtml = html;
            }
        } else {
            // The first call, from setupWebView, loads a whole page; onPageStarted and
            // onPageFinished then drive the rest.
            this.loadPending = true;
            this.webView.loadHtml(html);
        }
    }

    // Runs a no-op script and remembers its token so its callback can be recognised.
    private void requestAckToken() {
        this.ackToken = this.webView.evaluateForInt(" 1 == 1; ");
    }
}
