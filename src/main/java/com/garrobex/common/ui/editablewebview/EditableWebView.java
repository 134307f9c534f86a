package com.garrobex.common.ui.editablewebview;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeProvider;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.check.RawResourceReader;
import com.garrobex.common.ui.editablewebview.input.InputConnectionFactory;
import com.garrobex.common.ui.richtextformattoolbar.FormatToolbar;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * An advanced webview configured in a way to be easily used for content
 * editable Hubs, like rich text editor, contact entity editor, and others.
 * Allows attaching a rich text formatting toolbar.
 */
public class EditableWebView extends WebView {

    /**
     * Callback type used with evaluateJavascript() for assisting the activity's
     * handling of the callback result.
     */
    private enum ScriptCallbackType {
        /**
         * handleScriptResult ignores ANONYMOUS_INTERNAL results. The FETCH types select HTML or
         * plain text for onDocumentFetched.
         */
        ANONYMOUS_INTERNAL, FETCH_HTML_DOCUMENT, FETCH_PLAIN_TEXT_DOCUMENT, QUERY_COMMAND_STATES
    }

    /**
     * Basic callback listener methods. Activities should implement this
     * interface in order to receive callback notifications from the editable
     * web view instance.
     */
    public interface EditableWebViewListener {
        void onPageStarted(String url);

        void onPageFinished(String url);

        /**
         * The boolean is true when the content is HTML and false when it is plain text. The method
         * is not called at all when the script result is null or not a string.
         */
        void onDocumentFetched(String content, boolean isHtml);

        void onScriptError(int scriptId, String errorMessage);

        void onScriptMessage(String messageId, String messageText);

        void onKeyEvent(KeyEvent keyEvent);

        void onContentReset();

        void onSelectionChanged();
    }

    /**
     * Used for receiving results from this activity's evaluateJavascript()
     * methods. ValueCallback can only be instantiated from the WebView instance
     * so the class must be defined as non-static.
     */
    private class ScriptValueCallback <T> implements ValueCallback<T> {
        /**
         * Stays null unless setCallbackType is called. evaluateScript always sets it and
         * evaluateForInt never does.
         */
        private ScriptCallbackType callbackType;
        private int callbackId = 0;

        /**
         * Assigns the next callback ID to this callback.
         */
        public ScriptValueCallback() {
            // The counter starts at -1, so the first callback of an instance gets ID 0. Every
            // evaluated script takes an ID, internal ones included, so the IDs evaluateForInt
            // returns are not consecutive.
            callbackId = ++callbackCounter;
        }

        @Override
        public void onReceiveValue(T value) {
            // A null value fails the instanceof check and takes the logging branch, not
            // handleScriptResult.
            if (value instanceof String) {
                handleScriptResult(callbackType, callbackId, (String)value);
            } else {
                Logger.e(TAG, "ScriptValueCallback - unexpected value in callback");
            }
        }

        public void setCallbackType(ScriptCallbackType callbackType) {
            this.callbackType = callbackType;
        }

        public int getCallbackId() {
            return callbackId;
        }
    }

    /**
     * A wrapper for ActionMode.Callback that keeps track of whether the
     * action mode is active.
     */
    private class ActionModeCallbackWrapper implements ActionMode.Callback {
        ActionMode.Callback wrappedCallback = null;
        private boolean actionModeStarted = false;

        /**
         * Constructs the delegate object
         * @param callback callback to keep track of.
         */
        public ActionModeCallbackWrapper(ActionMode.Callback callback) {
            wrappedCallback = callback;
        }

        /** Passes the creation of action mode to the wrapped callback. **/
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Set from what the wrapped callback returns; cleared again only in
            // onDestroyActionMode.
            actionModeStarted = wrappedCallback.onCreateActionMode(mode, menu);
            return actionModeStarted;
        }

        /** Passes the preparation of action mode to the wrapped callback. **/
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return wrappedCallback.onPrepareActionMode(mode, menu);
        }

        /** Passes the execution of action mode item to the wrapped callback. **/
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return wrappedCallback.onActionItemClicked(mode, item);
        }

        /** Passes the destruction of action mode to the wrapped callback. **/
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionModeStarted = false;
            wrappedCallback.onDestroyActionMode(mode);
        }

        /** Returns true if action mode is active */
        public boolean isActionModeStarted() {
            return actionModeStarted;
        }
    }

    /** Debug tag */
    private static final String TAG = "EditableWebView";

    /** Counter for keeping track and IDs of JavaScript callbacks */
    private int callbackCounter = -1;

    /** The input connection last created for the input method */
    private BaseInputConnection inputConnection;

    /** The host activity of this editable web view. For now we just save it */
    private Activity hostActivity;

    /** Flag telling whether JavaScript is active for the loaded page */
    private boolean javascriptActive;

    /** Flag indicating whether the document is editable or not */
    private boolean editable = true;

    /** Listeners to web view events */
    private List<EditableWebViewListener> listeners = new ArrayList<EditableWebViewListener>();

    /** Action mode callback of the webview host activity */
    private ActionMode.Callback actionModeCallback;

    /** Flag to know if a user press has been triggered by user touch */
    private boolean touchInProgress = false;

    /** Flag to check whether webview gained focus for the first time */
    private boolean focusGained = false;

    /** Flag to track if action mode needs to be restored */
    protected boolean actionModeWasActive = false;

    /** Flag to denote whether accessibility node provider must be disabled */
    private boolean accessibilityNodeDisabled = false;

    /** Factory for creating InputConnection with support for inserting images. */
    private InputConnectionFactory imageKeyboardHandler;

    /** Listener handling the format actions of the toolbar */
    private RichTextDelegate formatActionListener;

    /** The toolbar to be displayed along with this webview instance */
    private FormatToolbar rtfToolbar;

    /** The rectangle of the text cursor */
    protected Rect cursorRect;

    /** The CSS style in text representation */
    private String checkboxStyleCss;

    public EditableWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditableWebView(Context context) {
        this(context, null, 0);
    }

    public EditableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
        // The checkbox CSS is loaded after init and read only when a page finishes loading.
        loadCheckboxStyle(context);
    }

    /**
     * Call to register a listener to the webview events such as when the
     * content is loaded.
     *
     * @param editableWebViewListener
     *            Activity which implements EditableWebViewListener
     */
    public boolean addListener(EditableWebViewListener editableWebViewListener) {

        // Iterate through listener collection to make sure that the listener is
        // not added more than once.
        for (EditableWebViewListener currentListener : listeners) {

            // Check if the listener is already registered. Return true if it is
            if (currentListener == editableWebViewListener) {
                // Identity comparison: a listener already present is not added twice and still
                // reports success.
                return true;
            }
        }

        // If the stop reached this point, that means item has not already been
        // added,
        // thus we can try add it to our collection.
        return listeners.add(editableWebViewListener);
    }

    /**
     * Called to load the HTML document in the view.
     */
    public void loadHtml(String html) {
        // The argument is passed as the document data, not as a URL. The base URL gives the page
        // the origin of the '/events' and '/data' request URLs built by the page-finished setup.
        loadDataWithBaseURL("https://editor.host.example", html, "text/html; charset=utf-8", "UTF-8", null);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Scripting is switched on for the load. dispatchPageStarted switches it off again and
        // dispatchPageFinished back on.
        getSettings().setJavaScriptEnabled(true);
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Evaluates a script in the main WebView. As the script evaluates and
     * returns result, the callback is fired and the result processed.
     *
     * @param script
     *            to execute
     * @return the callback ID number so the result can be determined in the
     *         correct callback
     */
    public int evaluateForInt(String script) {

        // Create the callback for the value result
        ScriptValueCallback<String> callback = new ScriptValueCallback<String>();

        // Begin script execution.
        evaluateJavascript(script, callback);

        // Return the callback ID if JavaScript is active
        return javascriptActive ? callback.getCallbackId() : -1;
    }

    /**
     * Used internally by the EditableWebView to hook own action mode callback.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {

        // Wrap the callback to keep track of the action mode state
        actionModeCallback = new ActionModeCallbackWrapper(callback);

        // Return something usable as action mode
        return super.startActionMode(actionModeCallback);
    }

    /**
     * Called in order to fetch the document into the view. Typically call this
     * in conjunction with the EditableWebViewListener.onDocumentFetched().
     *
     * @param fetchHtml
     *            true to fetch HTML, false to fetch plain text
     */
    public void fetchDocument(boolean fetchHtml) {

        // Forcefully disable editing of the document while fetching just in
        // case
        boolean wasEditable = editable;
        setEditable(false);

        // Take proper method that triggers proper callback
        ScriptCallbackType callbackType =
            fetchHtml ? ScriptCallbackType.FETCH_HTML_DOCUMENT : ScriptCallbackType.FETCH_PLAIN_TEXT_DOCUMENT;

        // The script we call for fetching the content
        evaluateScript(String.format("(function(isDocumentHtml) {" +
                "var darkStyleElement = document.getElementById('hub-dark-theme'),    " +
                "isDarkStyleEnabled = darkStyleElement != null && darkStyleElement.parentElement == document.head;" +
                "if (isDarkStyleEnabled) {    " +
                "darkStyleElement.parentNode.removeChild(darkStyleElement);" +
                "}" +
                "var content = isDocumentHtml ? document.documentElement.outerHTML : document.documentElement.outerText;" +
                "if (isDarkStyleEnabled) {    " +
                "document.head.appendChild(darkStyleElement);" +
                "}" +
                "return content;" +
                "})(%s === true);", Boolean.toString(fetchHtml)), callbackType);

        // Restore the editable state the document had before the fetch
        setEditable(wasEditable);
    }

    /**
     * Called in order to start detection of changes to the document
     *
     * @return true if JavaScript is active, false otherwise
     */
    public boolean observeDocument() {
        // The script we call for observing the document
        evaluateScript(" _documentObserver.observe(document.documentElement, DOM_OBSERVER_DICTIONARY );", null);
        // javascriptActive is true only between dispatchPageFinished and the next
        // dispatchPageStarted, and says nothing about whether the script ran. The script needs
        // _documentObserver and DOM_OBSERVER_DICTIONARY from the page-finished setup. It is the
        // shown way to reattach the observer after the observer disconnected itself on the first
        // change.
        return javascriptActive;
    }

    /**
     * This method triggers proper processing for the toolbar, such as ability
     * to format rich text, when actions are performed on the toolbar.
     *
     * @param toolbar
     *            The format toolbar that is to be used a attached to this
     *            editable web view.
     * @return true if a toolbar was already attached or the new toolbar has
     *         been attached
     */
    public boolean setRTFToolbar(FormatToolbar toolbar) {

        // Starts true whenever a toolbar is already attached, so true does not mean the given
        // toolbar was attached. A null toolbar or a non-editable view keeps the old toolbar and
        // still returns true.
        boolean success = rtfToolbar != null;

        // Setting toolbar only requires new toolbar to not be null
        if (toolbar != null) {

            // Only do something if new toolbar differs from existing
            if ((rtfToolbar != toolbar) && isEditable()) {

                // If previous toolbar is there, remove listener before
                // attaching
                // or dropping the previous toolbar.
                if (rtfToolbar != null) {
                    // The old toolbar must stop driving this view before it is replaced.
                    rtfToolbar.setFormatActionListener(null);
                }

                // New toolbar to be our toolbar
                rtfToolbar = toolbar;
                success = true;

                // Create the format action listener once
                if (formatActionListener == null) {
                    // One delegate serves every toolbar attached over the view's lifetime.
                    formatActionListener = new RichTextDelegate(this);
                }

                // Attach the listener to the toolbar.
                rtfToolbar.setFormatActionListener(formatActionListener);

                // Update the toolbar buttons to the current state
                refreshToolbarState();
            }
        }

        // Success or not?
        return success;
    }

    /**
     * Returns the currently attached rich text formatting toolbar
     *
     * @return the toolbar or null if the editable web view does not have an
     *         attached rich text toolbar.
     */
    public FormatToolbar getRTFToolbar() {
        return rtfToolbar;
    }

    /**
     * Use this method to change whether the document is editable or not.
     *
     * @param editable
     *            True to make the document editable, false otherwise.
     */
    public void setEditable(boolean editable) {
        // Only actually change if state reflects the changed value
        if (this.editable != editable) {

            // Store the new state
            this.editable = editable;

            // Forward to the script engine also
            evaluateScript(String.format(" (function(setEditable) { " +
                                "               var defaultReplyStructureFound = document.body.childElementCount == 3;      " +
                                "if (defaultReplyStructureFound) {          " +
                                "    var expectedIds = ['response_container_BBPPID', '_original_msg_header_BBPPID', '_originalContent_BBPPID'],              " +
                                "        currentElement = document.body.firstElementChild;          " +
                                "    for (var i = 0; i < expectedIds.length; i++) {              " +
                                "        if (currentElement.tagName != 'DIV' || currentElement.id != expectedIds[i]) {                  " +
                                "            defaultReplyStructureFound = false;                  break;              " +
                                "        }              " +
                                "        currentElement = currentElement.nextElementSibling;          " +
                                "    };      " +
                                "}      " +
                                "var defaultComposeStructureFound = document.body.childElementCount == 1;      " +
                                "if (defaultComposeStructureFound) {          " +
                                "    var currentElement = document.body.firstElementChild;          " +
                                "    if (currentElement.tagName != 'DIV' || currentElement.id != 'response_container_BBPPID') {              " +
                                "        defaultComposeStructureFound = false;          " +
                                "    }      " +
                                "}      " +
                                "var responseContainer, originalContent, phcWrapper;      " +
                                "if (defaultReplyStructureFound) {          " +
                                "    responseContainer = document.body.firstElementChild;          " +
                                "    originalContent = document.body.lastElementChild;          " +
                                "    try {              " +
                                "        var candidateElement = document.body.children[1].children[1];              " +
                                "if (candidateElement.tagName == 'TABLE' && candidateElement.id == '_pHCWrapper_BBPPID') {                   phcWrapper = candidateElement;              " +
                                "}          " +
                                "} catch(e) {}      " +
                                "} else if (defaultComposeStructureFound) {          " +
                                "    responseContainer = document.body.firstElementChild;      " +
                                "}      " +
                                "if (responseContainer) {          " +
                                "    responseContainer.setAttribute('contenteditable', setEditable);      " +
                                "}      " +
                                "if (originalContent) {          " +
                                "    originalContent.setAttribute('contenteditable', setEditable);      " +
                                "}      " +
                                "if (phcWrapper) {          " +
                                "    phcWrapper.setAttribute('contenteditable', setEditable);      " +
                                "}      " +
                                "if (!responseContainer || !originalContent || !phcWrapper) {          " +
                                "    document.body.setAttribute('contenteditable', setEditable);      " +
                            "} })(%s);                                                            ",
                        Boolean.valueOf(this.editable)), null);
        }
    }

    /**
     * Returns the editable state of the editable web view which is also the
     * editable state of the HTML document (body's contenteditable).
     *
     * @return true if the editable web view content is editable, false
     *         otherwise.
     */
    public boolean isEditable() {
        // fetchDocument leaves this as it was before the fetch. Only setEditable changes
        // the flag; dispatchPageFinished makes the page editable without touching it. In the page,
        // contenteditable is set on the recognised reply or compose containers. Unless all three
        // reply parts are found, it is set on the body as well.
        return editable;
    }

    /**
     * Returns the activity given as context to this web view, if any
     */
    public Activity getHostActivity() {
        return hostActivity;
    }

    /*************************************************************************
     * Private methods and event handlers
     ************************************************************************/

    protected void dispatchScriptError(int id, String message) {
        for (EditableWebViewListener listener : listeners) {
            listener.onScriptError(id, message);
        }
    }

    protected void dispatchPageStarted(String url) {

        // Make sure JavaScript is off just in case.
        getSettings().setJavaScriptEnabled(false);
        // Until dispatchPageFinished runs, evaluateForInt returns -1 and observeDocument returns
        // false.
        javascriptActive = false;

        // Inform other listeners
        for (EditableWebViewListener listener : listeners) {
            listener.onPageStarted(url);
        }
    }

    /**
     * Turns scripting on and makes the document editable. It then defines the page helpers, adds
     * the Content-Security-Policy meta and the micro focus script, and adds the checkbox script
     * when the toolbar allows it. Last it notifies listeners and installs the paste handler. Later
     * scripts call functions defined by earlier ones: onPaste uses removePreTagColorForDarkTheme,
     * and setupInsertedCheckboxList uses the checkbox globals. Keep the order.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void dispatchPageFinished(String url) {

        // Make sure JavaScript is on
        javascriptActive = true;
        // The flag and the setting must be on before the scripts below are evaluated. The mutation
        // observer set up below sets _isDocumentDirty, posts setDirty once and disconnects on the
        // first batch of changes. getCursorRect truncates CSS pixels, then scales by
        // devicePixelRatio: a left edge of 10.7 at ratio 2.625 becomes round(10 * 2.625) = 26.
        // With no selection it returns '0,0,0,0' without the '&rect=' prefix. Its temporary probe
        // div is inserted with the observer disconnected, so the probe itself does not mark the
        // document dirty. insertImg scales an image to 100 px high, so 400 x 200 becomes 200 x
        // 100.
        getSettings().setJavaScriptEnabled(true);

        // Make the loaded document editable
        evaluateScript(String.format(" (function(setEditable) { " +
                                "var defaultReplyStructureFound = document.body.childElementCount == 3;      " +
                                "if (defaultReplyStructureFound) {          " +
                            "    var expectedIds = ['response_container_BBPPID', '_original_msg_header_BBPPID', '_originalContent_BBPPID'],              " +
                            "        currentElement = document.body.firstElementChild;          " +
                            "    for (var i = 0; i < expectedIds.length; i++) {              " +
                            "        if (currentElement.tagName != 'DIV' || currentElement.id != expectedIds[i]) {                  " +
                        "            defaultReplyStructureFound = false;                  break;              " +
                            "        }              " +
                        "        currentElement = currentElement.nextElementSibling;          " +
                        "    };      " +
                    "}      " +
                    "var defaultComposeStructureFound = document.body.childElementCount == 1;      " +
                    "if (defaultComposeStructureFound) {          " +
                    "    var currentElement = document.body.firstElementChild;          " +
                        "    if (currentElement.tagName != 'DIV' || currentElement.id != 'response_container_BBPPID') {              " +
                    "        defaultComposeStructureFound = false;          " +
                    "    }      " +
                    "}      " +
                    "var responseContainer, originalContent, phcWrapper;      " +
                    "if (defaultReplyStructureFound) {          " +
                    "    responseContainer = document.body.firstElementChild;          " +
                    "    originalContent = document.body.lastElementChild;          " +
                            "    try {              " +
                            "        var candidateElement = document.body.children[1].children[1];              " +
                                "if (candidateElement.tagName == 'TABLE' && candidateElement.id == '_pHCWrapper_BBPPID') {                   phcWrapper = candidateElement;              " +
                            "}          " +
                            "} catch(e) {}      " +
                            "} else if (defaultComposeStructureFound) {          " +
                            "    responseContainer = document.body.firstElementChild;      " +
                    "}      " +
                    "if (responseContainer) {          " +
                    "    responseContainer.setAttribute('contenteditable', setEditable);      " +
                        "}      " +
                    "if (originalContent) {          " +
                    "        originalContent.setAttribute('contenteditable', setEditable);      " +
                    "}      " +
                    "if (phcWrapper) {          " +
                    "    phcWrapper.setAttribute('contenteditable', setEditable);      " +
                        "}      " +
                    "if (!responseContainer || !originalContent || !phcWrapper) {          " +
                            "    document.body.setAttribute('contenteditable', setEditable);      " +
                        "} })(%s);                                                            ",
                    Boolean.valueOf(true)), null);

        // Initialize JavaScript: variables, document observer and helper
        // functions.
        evaluateScript(" var _postRequestURI = 'https://editor.host.example/events'; var _isDocumentDirty = false; " +
                                            " var _formatConfigAtCaret = undefined;                                     " +
                                            " var _microFocusUri = '';                                                  " +
                                            " var _microFocusChanged  = false;                                          " +
                                            " var _keyupListenerActive = false;                                         " +
                                            " var _selectionListenerActive = false;                                     " +
                                            " var DEBUG = false;                                                        " +
                                            " DOM_OBSERVER_DICTIONARY =                   {                                 " +
                                            "   subtree: true, " +
                                            "   childList: true, " +
                                            "   attributes: true, " +
                                            "   characterData: true, " +
                                            "   attributeOldValue: true, " +
                                            "   characterDataOldValue: true } " +
                                            "; " +
                                            " function postAsyncXHR(requestURL) {                                           " +
                                            " if (requestURL == undefined) return;                                      " +
                                            " var xmlHttpRequest = new XMLHttpRequest();                                " +
                                            " xmlHttpRequest.open('GET', requestURL, true);                             " +
                                            " xmlHttpRequest.send();                                                " +
                                            "}                                                                         " +
                                            " function postEventRequest(eventName , eventData) {                            " +
                                            " if (eventName == undefined || eventData == undefined) return;             " +
                                            " var requestURL = _postRequestURI + '?' + eventName + '=' + eventData;     " +
                                            " postAsyncXHR(requestURL);                                             " +
                                            "}                                                                         " +
                                            " function postData(messageId , message) {                            " +
                                            " if (messageId == undefined || message == undefined) return;                                " +
                                            " var requestURL = _postRequestURI.replace('events','data') + '?' + messageId + '=' + message;     " +
                                            " postAsyncXHR(requestURL);                                                " +
                                            "}                                                                         " +
                                            " ( function() {                             _documentObserver = new WebKitMutationObserver(function(mutationRecordQueue) {   " +
                                            "   if (DEBUG == true) { mutationRecordQueue.every(function(mutationRecord)               " +
                                            "     { console.log('Mutation target: ' + mutationRecord.target); }); }             " +
                                            "   if (mutationRecordQueue.length>0) {                                                   " +
                                            "    _isDocumentDirty = true;                                                          " +
                                            "   postEventRequest( 'setDirty', 'true' );" +
                                        "   _documentObserver.disconnect();" +
                                        "   }                                                                                " +
                                        "   _documentObserver.takeRecords();                                             } " +
                                            ");                                                                            " +
                                            "})(); function notifyMicroFocusChanged() {     _microFocusChanged  = true;                                                       " +
                                            " var xmlHttpRequest = new XMLHttpRequest();                                      " +
                                            " var microFocusChangeRequest = _microFocusUri;                                     " +
                                            " microFocusChangeRequest += getCursorRect();                                       " +
                                            " if (DEBUG) {console.log('microFocusChangeRequest = ' + microFocusChangeRequest);}     " +
                                            " xmlHttpRequest.open('GET',microFocusChangeRequest, true);                         " +
                                            " xmlHttpRequest.send();                                                        " +
                                            "} function setCssClassListForListNode(classList) {                     " +
                                            " var listId = getListNode(window.getSelection().focusNode);       " +
                                            " listId.className = classList;                                " +
                                            "} function setupInsertedCheckboxList(classList) {                      " +
                                            " setCssClassListForListNode(classList);                           " +
                                            " var listId = getListNode(window.getSelection().focusNode);       " +
                                            " addCheckboxClickListener(listId);                                " +
                                            " checkboxListObserver.observe(listId, checkboxListConfig);    " +
                                            "} function getListNode(startNode) {                                " +
                                            " var listNode = startNode;                                    " +
                                            " while (listNode && listNode.tagName != 'UL') {                   " +
                                            " listNode = listNode.parentNode;                          " +
                                            " }                                                            " +
                                            " return listNode;                                         } " +
                                            " function queryUnorderedListWithCss(cssClass) {                           " +
                                            " var isUnordered = document.queryCommandIndeterm('insertUnorderedList') ? false : document.queryCommandValue('insertUnorderedList');     " +
                                            " if (isUnordered == 'true') {                                             " +
                                            " var listId = getListNode(document.getSelection().focusNode);         " +
                                            " isUnordered = listId.classList.contains(cssClass);               " +
                                            "}                                                                    " +
                                            " return isUnordered;                                              " +
                                            "} " +
                                            " function queryUnorderedListEmptyCss() {                                  " +
                                            " var isUnordered = document.queryCommandIndeterm('insertUnorderedList') ? false : document.queryCommandValue('insertUnorderedList');     " +
                                            " if (isUnordered == 'true') {                                             " +
                                            "   var listId = getListNode(document.getSelection().focusNode);         " +
                                            "   isUnordered = (listId.classList.length == 0);                   " +
                                            " }                                                                    " +
                                            " return isUnordered;                                               } " +
                                            " function queryCommandStates() {      var stateList = '';              " +
                                            " var toolbarState = {};           toolbarState.bold = document.queryCommandIndeterm('bold') ? false : document.queryCommandValue('bold');                                                   " +
                                            " toolbarState.italic = document.queryCommandIndeterm('italic') ? false : document.queryCommandValue('italic');                                             " +
                                            "   toolbarState.underline = document.queryCommandIndeterm('underline') ? false : document.queryCommandValue('underline');                                    " +
                                            "   toolbarState.insertUnorderedList = queryUnorderedListEmptyCss();     toolbarState.insertOrderedList = document.queryCommandIndeterm('insertOrderedList') ? false : document.queryCommandValue('insertOrderedList');            " +
                                            "   toolbarState.fontSize = document.queryCommandIndeterm('fontSize') ? false : document.queryCommandValue('fontSize');                                       " +
                                            "   toolbarState.foreColor = document.queryCommandIndeterm('foreColor') ? false : document.queryCommandValue('foreColor');                                    " +
                                            "   toolbarState.insertCheckboxList = queryUnorderedListWithCss('bbcheckboxlist');     for (var index in toolbarState) {                                 " +
                                            "   stateList = stateList + toolbarState[index] + ';';      }                                                            " +
                                            "   return stateList;                                        } " +
                                            " function connectDocumentObserver(connect) {                                             " +
                                            "   if(connect && !_isDocumentDirty){                          _documentObserver.observe(document.documentElement, DOM_OBSERVER_DICTIONARY );               }                                                                        " +
                                            "   if(!connect && !_isDocumentDirty){                         _documentObserver.disconnect();               }                                                         " +
                                            "}                                                                               " +
                                            " function getCursorRect() {     var cursorInfo = '', caretRect;                                          " +
                                            " var emptyRect = '0,0,0,0';                                               " +
                                            " var dpRatio = window.devicePixelRatio;                                   " +
                                            " if (document.getSelection().rangeCount <=0) { return emptyRect;}         " +
                                            " var clientRects = document.getSelection().getRangeAt(0).getClientRects();     " +
                                            " if (clientRects === undefined) {                                            " +
                                            " console.log('faking selection to obtain a valid clientRect');             " +
                                            " Selection.modify('extend','backward','character');                       " +
                                            " clientRects = Selection.getRangeAt(0).getClientRects();                   " +
                                            " Selection.modify('extend','forward','character');                    }                                                                         " +
                                            " if (clientRects && clientRects.length > 0) {                                 " +
                                            " var clientRect = clientRects[0];                                         " +
                                            " if (clientRect == undefined) { return emptyRect; }                       " +
                                            " caretRect = {                                                            " +
                                            " left: clientRects[0].left,          " +
                                            " top: clientRects[0].top,                                                 " +
                                            " right: clientRects[clientRects.length-1].right,                          " +
                                            " bottom: clientRects[clientRects.length-1].bottom                      }                                                       }" +
                                            " else {                                                                           " +
                                            " if (connectDocumentObserver) {                                                 " +
                                            " connectDocumentObserver(false);                                    }                                                                        " +
                                            " var dummy = document.createElement('div');                               " +
                                            " var spacer = document.createElement('br');                               " +
                                            " dummy.appendChild(spacer);                                               " +
                                            " var cachedRange = document.getSelection().getRangeAt(0);                 " +
                                            " cachedRange.insertNode(dummy);                                           " +
                                            " cachedRange.selectNodeContents(dummy);                                   " +
                                            " caretRect = dummy.getClientRects()[0];                                   " +
                                            " if (caretRect == undefined) {                                              " +
                                            " dummy.parentNode.removeChild(dummy);                                       " +
                                            " if (connectDocumentObserver) {                                               " +
                                            "connectDocumentObserver(true);                                       " +
                                            "}                                                                        " +
                                            "return emptyRect;                                                      " +
                                            "}                                                                        " +
                                            "dummy.parentNode.removeChild(dummy);                                     " +
                                            "if (connectDocumentObserver) {                                                 " +
                                            "connectDocumentObserver(true);                                     }                                                              }                                                                        " +
                                        "cursorInfo += '&rect=' + Math.round((parseInt(caretRect.left) * dpRatio))                       " +
                                        "+ ',' + Math.round((parseInt(caretRect.top) * dpRatio))                       " +
                                            "+ ',' + Math.round((parseInt(caretRect.right) * dpRatio))                       " +
                                            "+ ',' + Math.round((parseInt(caretRect.bottom) * dpRatio));     if (DEBUG) {console.log('cursorInfo: ' + cursorInfo);}                   return cursorInfo;                                                  } " +
                                            "function removePreTagColorForDarkTheme() {" +
                                            "   var darkStyleElement = document.getElementById('hub-dark-theme'),    " +
                                            "   isDarkStyleEnabled = darkStyleElement != null && darkStyleElement.parentElement == document.head;" +
                                            "   var isContentEditable = document.getElementsByTagName('body')[0].contentEditable;" +
                                            "   if (isDarkStyleEnabled && isContentEditable) {        " +
                                            "       var preElements = document.querySelectorAll(\"pre[style*='color']\");" +
                                            "       for (var i = 0; i < preElements.length; i++) {" +
                                            "           preElements[i].style.color = '';" +
                                            "       }" +
                                            "   }" +
                                            "}" +
                                            "removePreTagColorForDarkTheme();" +
                                            "function insertImg(imgUri) {" +
                                            "    if (window.getSelection) {" +
                                            "        var sel = window.getSelection();" +
                                            "        if (sel.getRangeAt && sel.rangeCount) {" +
                                            "            range = sel.getRangeAt(0);" +
                                            "            range.deleteContents();" +
                                            "            var imgElement = document.createElement('IMG');" +
                                            "            imgElement.style.display = 'none';" +
                                            "            imgElement.onload = function() {" +
                                            "                var newHeight = 100;" +
                                            "                var height = imgElement.height;" +
                                            "                var ratio = height / newHeight;" +
                                            "                var newWidth = imgElement.width / ratio;" +
                                            "                imgElement.setAttribute('width', Math.round(newWidth));" +
                                            "                imgElement.setAttribute('height', Math.round(newHeight));" +
                                            "                imgElement.style.display = '';" +
                                            "            };" +
                                            "            imgElement.dataset.keyboardImageUri = imgUri;" +
                                            "            imgElement.src = imgUri;" +
                                            "            range.insertNode(imgElement);" +
                                            "            range.setStartAfter(imgElement);" +
                                            "        }" +
                                            "    }" +
                                            "}" +
                                            "function onCopy(event) {" +
                                            "   var selectedText = window.getSelection().getRangeAt(0).cloneContents();" +
                                            "   event.clipboardData.setData('text/plain', selectedText.textContent);" +
                                            "   var helperDiv = document.createElement('div');" +
                                            "   helperDiv.appendChild(selectedText);" +
                                            "   event.clipboardData.setData('text/html', helperDiv.innerHTML);" +
                                            "   event.preventDefault();" +
                                            "}" +
                                            "document.addEventListener('copy', onCopy);",
                    null);


        // The policy limits scripts to the page origin ('self') and allows images from any source
        // plus cid: and data: URLs. It is inserted as the first child of head. When head is
        // missing, one is created and inserted first in the document.
        evaluateScript(" (function () {     var documentHeadMissing = false;      var documentHead = document.head;     if (!documentHead) {         documentHeadMissing = true;         documentHead = document.createElement('head');     }     var cspConfig = document.createElement('meta');     cspConfig.httpEquiv = 'Content-Security-Policy';     cspConfig.content = \"script-src 'self'; img-src * cid: data:;\";    documentHead.insertBefore(cspConfig,documentHead.firstChild);     if (documentHeadMissing) {         document.documentElement.insertBefore(documentHead, document.documentElement.firstChild);     }  })();", null);

        evaluateScript(MicroFocusScript.buildMicroFocusScript(), null);

        // Checkbox maniplation script
        injectCheckboxScript();

        // Dispatch the event to listeners
        for (EditableWebViewListener listener : listeners) {
            // Listeners are notified after all the setup scripts above have been submitted.
            listener.onPageFinished(url);
        }

        // The cleanup runs from setTimeout 0 so that it sees the pasted nodes. It clears zoom on
        // collapsible message divs and reapplies the dark theme pre colour removal defined
        // earlier.
        evaluateScript("function onPaste() {" +
                "    setTimeout(function() {" +
                "        var divs = document.querySelectorAll('div[data-mail-message-content][data-orig-content-processed][data-collapsible]');" +
                "        for (var i=0; i<divs.length; i++) {" +
                "            if (divs[i].style.zoom) {" +
                "                divs[i].style.zoom = '';" +
                "             }" +
                "        }" +
                "        removePreTagColorForDarkTheme();" +
                "    }, 0);" +
                "}" +
                "document.addEventListener('paste', onPaste);" , null);
    }

    /**
     * Re-injects the micro focus script, notifies listeners of the content
     * reset and refreshes the toolbar state.
     */
    protected void resetContent() {
        // Evaluate the script after loading the body.
        evaluateScript(MicroFocusScript.buildMicroFocusScript(), null);

        // Notify everyone that we are re-loading the document
        for (EditableWebViewListener listener : listeners) {
            listener.onContentReset();
        }

        // Refresh toolbar state based on the style of the new content.
        refreshToolbarState();
    }

    protected void dispatchScriptMessage(String id, String message) {
        for (EditableWebViewListener listener : listeners) {
            listener.onScriptMessage(id, message);
        }
    }

    /**
     * Triggered by selection changes and other non-editing changes that have to
     * be reflected in the UI.
     */
    protected void notifySelectionChanged() {
        for (EditableWebViewListener listener : listeners) {
            listener.onSelectionChanged();
        }
    }

    /**
     * touchInProgress stays true for the whole super call, so onFocusChanged can tell a focus gain
     * caused by this touch. finally clears it even when super throws.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Make sure to note whether this action was triggered by user touch
        touchInProgress = true;

        // Now try to handle the touch from the delegate
        try {
            return super.onTouchEvent(event);
        } finally {
            // Clear the flag before exiting
            touchInProgress = false;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {

        // Only take action gain focus is not related to touch event but
        // only if the primary gain of focus has not happened yet.
        if (gainFocus && !touchInProgress && !focusGained) {
            // Only the first focus gain not caused by touch goes through requestFocusFromTouch.
            // Once focusGained is set, later gains pass straight through.
            requestFocusFromTouch();
        }

        // Flag that we've gained focus
        if (gainFocus) {
            focusGained = true;
        }

        // Make sure we handle the focus in delegate method
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * With deltaY and maxOverScrollY forced to 0, no vertical scroll change goes through this
     * path, overscroll or not. Horizontal values pass unchanged.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
        int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Disable overscrolling in y direction
        return super.overScrollBy(deltaX, 0, scrollX, scrollY, scrollRangeX, scrollRangeY,
            maxOverScrollX, 0,
            isTouchEvent);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Default settings
        configureSettings();

        // Host activity resides within the given context
        setupUIHost(context);

        // Runs once at construction. Accessibility services enabled or disabled later do not
        // change the decision.
        checkAccessibilityServices(context);
    }

    /**
     * Grab and store the activity instance associated with the content view.
     */
    private void setupUIHost(Context context) {
        if (context instanceof Activity) {
            hostActivity = (Activity) context;
        }
    }

    /**
     * Put here all WebSettings modifications
     */
    protected void configureSettings() {
        // Configure settings
        getSettings().setSupportZoom(false);
        getSettings().setSaveFormData(false);
        // Scripting stays off until loadDataWithBaseURL or dispatchPageFinished enables it.
        getSettings().setJavaScriptEnabled(false);

        getSettings().setNeedInitialFocus(true);
        getSettings().setUseWideViewPort(false);
        getSettings().setLoadWithOverviewMode(false);
        getSettings().setLoadsImagesAutomatically(false);
        // Cached resources are used even when expired; the network is used only when nothing is
        // cached.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setVerticalScrollBarEnabled(false);

        // Set up our clients
        setWebChromeClient(new EditableWebChromeClient());
        setWebViewClient(new EditableWebViewClient());

        // Setup first the keyboard input
        setFocusable(true);
        setFocusableInTouchMode(true);

        // Ensure that the web content cannot be debugged.
        setWebContentsDebuggingEnabled(false);

        // Disable autofit of webview from device
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        // Disable the default focus highlight
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setDefaultFocusHighlightEnabled exists from API 26.
            setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * Internal function for informing all listeners of the fetched HTML
     * document.
     *
     * @param documentContent
     *            The content of the document in text format
     * @param isHtml
     *            true if documentContent is HTML and false if it's plain text
     */
    private void dispatchDocumentFetched(String documentContent, boolean isHtml) {
        // Inform all
        for (EditableWebViewListener listener : listeners) {
            // Notify
            listener.onDocumentFetched(documentContent, isHtml);
        }
    }

    /*************************************************************************
     * Non-static internal methods and event handlers
     ************************************************************************/

    /**
     * Evaluates a script in the main WebView. As the script evaluates and
     * returns result, the callback is fired and the result processed.
     *
     * @param script
     *            to execute
     * @param callbackType
     *            to help distinguish the callback ID when determining what to
     *            do in the callback
     */
    private void evaluateScript(String script, ScriptCallbackType callbackType) {

        // Declare the value callback used to listen when the script returns
        ScriptValueCallback<String> valueCallback = new ScriptValueCallback<String>();

        // Now that the result receiver is created, let's set the callback type
        // that's used to determine what request we have in our hands.
        valueCallback.setCallbackType(
                callbackType == null ? ScriptCallbackType.ANONYMOUS_INTERNAL : callbackType);

        // Execute the asynchronous script operation
        evaluateJavascript(script, valueCallback);
    }

    /**
     * Injects scripting for checkbox-list to the web contents.
     */
    private void injectCheckboxScript() {
        // Only inject when an attached toolbar shows the checkbox list action.
        boolean canUpdateScript = rtfToolbar != null &&
            (rtfToolbar.getToolbarVisibleState() & 0x80) != 0;

        // Injection happens only from dispatchPageFinished, so a toolbar attached after a page
        // finished loading gets the checkbox script only with the next load. checkboxStyleCss goes
        // unescaped into a double-quoted JavaScript string, so it must hold no double quote,
        // backslash or line break. If loading failed, the text null is inserted. Every existing
        // style element in the document is removed before the new one is appended.
        if (canUpdateScript) {

            // Replace the document's style elements with the checkbox style,
            // added to the head.
            evaluateScript(String.format(" (function() { " +
                            " var css = \"%s\", head = document.head || document.getElementsByTagName('head')[0], " +
                            "    style = document.createElement('style');     style.type = 'text/css';     " +
                            "if (style.styleSheet){         style.styleSheet.cssText = css;     } else {         " +
                            "style.appendChild(document.createTextNode(css));     }     " +
                            "var elements = document.getElementsByTagName('style');     " +
                            "while (elements != null && elements[0]) elements[0].parentNode.removeChild(elements[0]);     " +
                            "head.appendChild(style); " +
                            "})();",
                    checkboxStyleCss), null);

            // The observer removes bbchecked from the first added node and wires its click
            // handler, so a new list item starts unchecked. A click toggles bbchecked only within
            // the width of the :before box, measured from the item's left edge. A width of '20px'
            // gives 20, and clientX 35 with offsetLeft 20 gives x 15, which is inside.
            evaluateScript(" var checkboxListObserver = new MutationObserver(function(mutations) {     " +
                    "mutations.forEach(function(mutation) {         " +
                    "if (mutation.addedNodes && mutation.addedNodes.length > 0) {             " +
                    "mutation.addedNodes[0].classList.remove(\"bbchecked\");             " +
                    "mutation.addedNodes[0].addEventListener('click', handleBBCheckboxLiClick, false);         " +
                    "}     }); }); var checkboxListConfig = {     childList: true,     attributes: true,     characterData: true }; " +
                    "function handleBBCheckboxLiClick(event) {     var x = event.clientX;     " +
                    "var y = event.clientY;     var listItem = this;     " +
                    "var checkboxWidth =  window.getComputedStyle(listItem, \":before\").getPropertyValue(\"width\");     " +
                    "checkboxWidth = parseInt(checkboxWidth.slice(0,-2));     x -= listItem.offsetLeft;    " +
                    "y -= listItem.offsetTop;     if (x >= 0 && x <= checkboxWidth) {         listItem.classList.toggle(\"bbchecked\");     } }" +
                    " function initCheckboxes() {     var $d = document;     " +
                    "var $uls = $d.querySelectorAll('.bbcheckboxlist');     for (i=0; i < $uls.length; i++) {         " +
                    "addCheckboxClickListener($uls[i]);         checkboxListObserver.observe($uls[i], checkboxListConfig);     } }" +
                    " function addCheckboxClickListener(listNode) {     var $lis = listNode.querySelectorAll('li');     " +
                    "for (j=0; j < $lis.length; j++) {         $lis[j].addEventListener('click', handleBBCheckboxLiClick, false);     "+
                    "} }" +
                    "initCheckboxes();", null);
        }
    }

    /**
     * This method triggers setting the document to be not dirty. This flag is
     * used with MutationObserver and may have performance implications in order
     * to disable document observer if not needed anymore.
     */
    public void markDocumentClean() {
        // Clears only the page's dirty flag. The observer disconnected itself on the first
        // mutation and stays detached until observeDocument runs. While the flag is set,
        // connectDocumentObserver does nothing.
        evaluateScript("( function(){" +
                "if (DEBUG) {console.log('marking document as not dirty');}     " +
                "_isDocumentDirty = false;     " +
                "                                }) (); ", null);
    }

    /**
     * Queries the command states of the document to update the attached
     * toolbar.
     */
    public void refreshToolbarState() {
        // Only do it if the toolbar is actually available for consumption and
        // we have focus
        if (rtfToolbar != null && isFocused()) {
            // Runs only with a toolbar attached and focus held. The result comes back through
            // handleScriptResult as QUERY_COMMAND_STATES.
            evaluateScript(" queryCommandStates(); ", ScriptCallbackType.QUERY_COMMAND_STATES);
        }
    }

    /**
     * Returns the rectangle of the text cursor
     * @return the cursor rectangle, may be null
     */
    public Rect getCursorRect() {
        return cursorRect;
    }

    /**
     * Checks if the action mode is active.
     *
     * @return true if action mode is active, false otherwise
     */
    private boolean isActionModeActive() {
        // We default to previous state of being false if we can't follow the
        // changes.
        boolean isActionModeOn = false;

        // We need to have any action mode callback at all and it has to be of
        // type ActionModeCallbackWrapper to be able to get accurate state
        if (actionModeCallback != null &&
                actionModeCallback instanceof ActionModeCallbackWrapper) {

            // Now let's reveal the truth of being "on" with regards to action
            // mode of the given class type.
            isActionModeOn = ((ActionModeCallbackWrapper)actionModeCallback).isActionModeStarted();
        }

        // Exit with the state
        return isActionModeOn;
    }

    /**
     * Helper method for restoring action mode.
     */
    private void restoreActionMode() {
        // Only try to do something if there is an action mode callback
        if (actionModeCallback != null) {

            // Trigger startActionMode with that specific callback
            startActionMode(actionModeCallback);
        }
    }

    /**
     * Handles JavaScript result from various script evaluation scenarios. Routes
     * the result to the appropriate handler based on the callback type.
     *
     * @param callbackId
     *            of this call for distinction
     * @param callbackValue
     *            with respect to the callbackId this is may be empty if not
     *            needed
     */
    private void handleScriptResult(ScriptCallbackType callbackType, int callbackId, String callbackValue) {

        // Callbacks without a type are reported to the listeners as script
        // errors.
        if (callbackType == null) {

            // Propagate error and stop processing the callback.
            dispatchScriptError(callbackId, callbackValue);
            // evaluateScript always sets a type, so only callbacks created by evaluateForInt
            // arrive here without one. Their JSON-encoded result goes to onScriptError under the
            // ID that evaluateForInt returned.
            return;
        }

        // Only results for non-null result objects
        if (callbackValue != null) {

            // These results are JSON encoded, so parse them before use
            if (callbackType == ScriptCallbackType.QUERY_COMMAND_STATES) {
                // queryCommandStates() returns each value followed by ';', in this order: bold,
                // italic, underline, insertUnorderedList, insertOrderedList, fontSize, foreColor,
                // insertCheckboxList. A result may read "true;false;false;true;false;3;rgb(0, 0,
                // 0);false;". An indeterminate command reports false. The unordered list entry is
                // true only for a list with no CSS classes, so a checkbox list shows only in the
                // last entry. The JSON literal is unwrapped first, and a non-string result gives
                // null, so nothing is synced.
                String commandStates = parseJsonString(callbackValue);
                // Request the state of the standard rich text commands.
                if (commandStates != null && formatActionListener != null) {
                    // Dispatch changses
                    formatActionListener.syncToolbarStates(commandStates);
                }
            } else
                if (callbackType == ScriptCallbackType.FETCH_HTML_DOCUMENT ||
                        callbackType == ScriptCallbackType.FETCH_PLAIN_TEXT_DOCUMENT) {
                    // The fetched HTML leaves out the dark theme style element, which the fetch
                    // script detaches while reading and then appends back to head. A null or
                    // non-string result dispatches nothing.
                    String documentContent = parseJsonString(callbackValue);
                    if (documentContent != null) {
                        // Pass the fetched content to the listeners
                    dispatchDocumentFetched(documentContent,
                                callbackType == ScriptCallbackType.FETCH_HTML_DOCUMENT);
            }

        }

        } else {
            // A null value with a known type is only logged.
            Logger.e(TAG, "Script failed most likely.");
        }
    }

    private String parseJsonString(String callbackValue) {
        String stringValue = null;
        try {
            // Lenient mode also accepts unquoted or single-quoted strings.
            JsonReader reader = new JsonReader(new StringReader(callbackValue));

            // Accept malformed JSON input.
            reader.setLenient(true);

            // Only string results are read
            if (reader.peek() != JsonToken.NULL && reader.peek() == JsonToken.STRING) {
                // Only a top-level string is read. Null, numbers, booleans or objects leave the
                // result null, and anything after the string is ignored.
                stringValue = reader.nextString();
            }

            // Close the reader to release its resources
            reader.close();
        } catch (IOException exception) {
            Logger.e(TAG, " Failed to parse script results from Json format");
            exception.printStackTrace();
        }
        // Null when parsing failed or the result was not a string.
        return stringValue;
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {

        InputConnection ic = super.onCreateInputConnection(outAttrs);

        // Any action other than NONE is replaced by NONE and the flag bits are kept.
        // IME_ACTION_DONE with IME_FLAG_NO_EXTRACT_UI, 0x10000006, becomes 0x10000001.
        // IME_ACTION_UNSPECIFIED (0) is replaced as well.
        if ((outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_NONE) {
            outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_NONE;
        }

        // These flags are added to whatever the base class set; nothing is cleared.
        outAttrs.inputType |= InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT
            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
            | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is requested every time a connection is created.
        inputMethodManager.showSoftInput(this, 0);
        // The base connection is kept, not the one the factory returns. The instance state methods
        // read and set composing spans on it.
        inputConnection = (BaseInputConnection) ic;
        if (imageKeyboardHandler != null) {
            // With a factory set, the IME gets the factory's connection built around the base one.
            return imageKeyboardHandler.createInputConnection(ic, outAttrs);
        }

        return ic;
    }

    /**
     * Callback to indicate that the web view is returning to foreground
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts action mode when it was active at pause or in the restored state.
        // startActionMode wraps the stored wrapper once more.
        if (actionModeWasActive) {
            restoreActionMode();
        }
    }

    /**
     * Callback to indicate that the web view is leaving foreground
     */
    @Override
    public void onPause() {
        // Track accurately the on-state
        actionModeWasActive = isActionModeActive();
        // Action mode state is captured before super.onPause.
        super.onPause();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The result is always a Bundle holding instanceState and CAB, plus span_start and
        // span_end on API 22 and below. onRestoreInstanceState reads the same keys.
        Bundle bundle = new Bundle();
        // Save state
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // Save flag for CAB
        bundle.putBoolean("CAB", actionModeWasActive);

        // On platform level 22 and below the composing region is saved so it
        // can be restored.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && inputConnection != null) {

            Editable editable = inputConnection.getEditable();

            // Obtain the start and end of the composing region
            int start = BaseInputConnection.getComposingSpanStart(editable);
            int end = BaseInputConnection.getComposingSpanEnd(editable);

            // Either method returns -1 when there is no composing region, and then no span keys
            // are written.
            if(start != -1 && end != -1) {
                bundle.putInt("span_start", start);
                bundle.putInt("span_end", end);
            }
        }
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Restore from state
        if (state instanceof Bundle) {
          Bundle bundle = (Bundle) state;
          actionModeWasActive = bundle.getBoolean("CAB", false);
          // super must get the parcelable it produced, not the wrapping bundle.
          state = bundle.getParcelable("instanceState");

          // Handle restoring the spans
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && inputConnection != null) {
                // Spans are restored only when an input connection already exists at restore time;
                // otherwise they are dropped.
                if (bundle.containsKey("span_start") && bundle.containsKey("span_end")) {
                    inputConnection.setComposingRegion(bundle.getInt("span_start"), bundle.getInt("span_end"));
                }
            }
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Load the style from the raw resources and fill the style variable.
     */
    private void loadCheckboxStyle(Context context) {
        // On failure checkboxStyleCss stays null, and the checkbox style script later inserts the
        // text null as its CSS.
        try {
            checkboxStyleCss = new RawResourceReader(context.getResources())
                    .readRawResourceLines(CommonUiResources.raw.editable_webview_checkboxlist_style);
        } catch (IOException exception) {
            Logger.e(TAG, "failed to read editable_webview_checkboxlist_style.css");
        }
    }

    /**
     * Disables the accessibility node provider unless an enabled accessibility
     * service other than the excluded ones gives non-generic feedback.
     */
    private void checkAccessibilityServices(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean accessibilityActive = false;

        deviceAccessibilityServices:
        for (AccessibilityServiceInfo deviceService : am.getInstalledAccessibilityServiceList()) {
            // The enabled list is queried with each installed service's feedback type as the mask,
            // so the same enabled service can be examined more than once. The first match ends
            // both loops through the label.
            for (AccessibilityServiceInfo enabledService : am.getEnabledAccessibilityServiceList(deviceService.feedbackType)) {
                String id = enabledService.getId();
                // Services whose ID starts with either of these prefixes never count.
                if (!id.startsWith("com.garrobex.passwordkeeper") && !id.startsWith("com.lastpass.lpandroid")) {
                    // Feedback type 0 or FEEDBACK_GENERIC does not count either.
                    if (enabledService.feedbackType != 0
                            && enabledService.feedbackType != AccessibilityServiceInfo.FEEDBACK_GENERIC) {
                        accessibilityActive = true;
                        break deviceAccessibilityServices;
                    }
                }
            }
        }

        // With no installed services, or none that qualify, the node provider is disabled.
        if (!accessibilityActive) {
            accessibilityNodeDisabled = true;
        }
    }

    @Override
    public AccessibilityNodeProvider getAccessibilityNodeProvider() {
        // While disabled, no provider is returned for the web content.
        return accessibilityNodeDisabled ? null : super.getAccessibilityNodeProvider();
    }

    /**
     * Forwards key event to listeners
     * @param event
     */
    public void forwardKeyEvent(KeyEvent event) {
        for (EditableWebViewListener listener : listeners) {
            listener.onKeyEvent(event);
        }
    }

    /**
     * Sets the factory used to create the InputConnection that supports
     * inserting images from the soft keyboard.
     *
     * @param handler
     *            A InputConnectionFactory to create InputConnection from
     */
    public void setImageKeyboardHandler(InputConnectionFactory handler) {
        imageKeyboardHandler = handler;
    }

    /** Hook for subclasses; does nothing by default. */
    protected void onLoadProgressChanged(int progress) { }

    @Override
    public boolean onCheckIsTextEditor() {
        // Always true, whether or not the document is editable.
        return true;
    }
}
