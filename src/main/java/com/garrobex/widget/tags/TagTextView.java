package com.garrobex.widget.tags;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.ActionMode;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrobex.widget.tags.contact.ContactDetailsView;
import com.garrobex.widget.tags.contact.ContactSuggestionAdapter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A text area used with {@link BaseTag}s to show tag string and it's display data
 *
 * Each TagTextView contains zero or more tags but only a single tag drop-down
 * detail view. Tapping a tag will cause its detail view to be displayed and
 * long pressing a tag starts dragging it.
 */
public class TagTextView extends MultiAutoCompleteTextView implements ActionMode.Callback, GestureDetector.OnGestureListener, AdapterView.OnItemClickListener, Filter.FilterListener, TextView.OnEditorActionListener {
    final static String[] MIME_TYPES = new String[]{"com.garrobex.tag/item"};
    private boolean readOnly;
    private GestureDetector gestureDetector;
    private PopupWindow popupWindow;
    private Class<? extends BaseTag> tagClass = BaseTag.class;
    private TagTextWatcher textWatcher = new TagTextWatcher();
    private String dragGroup = "";
    private int maxTagsWhenCollapsed = 4;
    private List<BaseTag> hiddenTags = new ArrayList<>();
    private boolean collapsed = true;
    private BaseTag.DeleteClickListener deleteClickListener = new BaseTag.DeleteClickListener() {
    };
    private boolean changingText = false;
    private int tagLimit = -1;
    boolean pendingLongPress = false;
    // flag indicating whether the dark theme is in use or not, false by default
    private boolean darkTheme = false;
    private final TagUpdateListener tagUpdateListener = new TagUpdateListener();
    BaseTag.TagStyle baseTagDimensions;
    private TypedTagListener<BaseTag> onTagListChangedListener;
    private TagDataObserver onTagClickListener;
    private TagLoadingSpinner busyIndicator;
    private TagLoadingSpinner.BitmapUpdateListener bitmapListener = new TagLoadingSpinner.BitmapUpdateListener() {
        @Override
        public void onBitmapUpdated(final Bitmap bitmap) {
            // A null frame stops the spinner.
            if (null == bitmap) {
                busyIndicator.stop();
                return;
            }

            boolean dirty = false;
            TagSpan[] spans = getUnsortedTagSpans();
            for (TagSpan span : spans) {
                BaseTag tag = span.getTag();
                if (tag.isDataBusy()) {
                    tag.setCachedBitmap(bitmap);
                    span.updateDrawable();
                    dirty = true;
                }
            }

            // The spinner also stops when no tag is busy any more or the view is detached.
            if (dirty && isAttachedToWindow()) {
                postInvalidate();
            } else {
                busyIndicator.stop();
            }
        }
    };

    private float popupHorizontalOffset;
    private TagSpan selectedSpan = null;
    private int maxDropDownHeight;
    private Tokenizer tokenizer = new CommaTokenizer();
    private TagDataRequest tagDataRequest;
    boolean softInputHidden;
    InputMethodManager inputMethodManager;
    private ClearButtonListener clearButtonListener;
    private final AutoCompleteTextView.OnDismissListener dismissListener = new OnDismissListener() {

        @Override
        public void onDismiss() {
            // Tells the suggestion adapter its dropdown is closed. showDropDown clears the flag
            // again.
            ListAdapter adapter = getAdapter();
            if (adapter instanceof ContactSuggestionAdapter) {
                ((ContactSuggestionAdapter) adapter).setDropDownDismissed(true);
            }

        }
    };

    private final Runnable showDropDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (isPopupShowing()) {
                showDropDown();
            }
        }
    };

    private final Runnable updatePopupRunnable = new Runnable() {

        @Override
        public void run() {
            // Passing -1 as the height keeps the popup's current height.
            if (popupWindow.isShowing()) {
                Rect details = getDetailsRect();
                popupWindow.update(details.left, details.top, details.width(), -1);
            }
        }
    };

    /**
     * Notified when the clear button should be shown or hidden.
     */
    interface ClearButtonListener {
        void showClearButton();

        void hideClearButton();
    }

    TagSpan[] getTagSpans() {
        return sortSpansByStart(getUnsortedTagSpans());
    }

    HashMap<TagSpan, Integer> getTagSpansSizeMap() {
        TagSpan[] tagSpanArray = getUnsortedTagSpans();
        HashMap<TagSpan, Integer> tagsSpanMap = new HashMap<>();
        for (TagSpan span : tagSpanArray) {
            final int spanStart = getText().getSpanStart(span);
            tagsSpanMap.put(span, getText().getSpanEnd(span) - spanStart);
        }
        return tagsSpanMap;
    }

    /**
     * Interface for creating tag data from text entered by the user
     */
    public interface TagDataRequest {
        /**
         * Create tag data for a given string
         *
         * @param tagText a string to be converted to tag data
         * @return an object containing tag data
         */
        Object createTagData(final CharSequence tagText);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setTokenizer(tokenizer);
        setThreshold(1);
        setOnItemClickListener(this);
        addTextChangedListener(textWatcher);

        setInputType(getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setOnEditorActionListener(this);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This must exist before createPopupWindow, which adds its keyboard and selection listener
        // to it.
        popupDismissListener = new ChainedDismissListener.DismissListenerList();
        popupWindow = createPopupWindow(context);
        Resources res = context.getResources();
        baseTagDimensions = createBaseTagDimensions(res);
        popupHorizontalOffset = res.getDimension(TagsResources.dimen.tags_tagtextview_completions_left_offset);
        // This needs baseTagDimensions already set, since the "more" style takes its height from
        // it.
        moreTagStyle = createMoreTagStyle(res);
        gestureDetector = new GestureDetector(context, this);
        setCustomSelectionActionModeCallback(this);

        final Drawable bitmap = context.getDrawable(TagsResources.drawable.tags_spinner_white_76);
        busyIndicator = new TagLoadingSpinner(bitmap, bitmapListener);
        initDisplaySize(context);

        // Don't show the highlight colour on a long press
        setHighlightColor(Color.TRANSPARENT);
        setOnDismissListener(dismissListener);

    }

    /**
     * Determine screen height and height of the dropdown so we can cap it.
     */
    private void initDisplaySize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        manager.getDefaultDisplay().getSize(screenSize);
        // Anchor to bottom of the screen
        maxDropDownHeight = screenSize.y / 4;
        setDropDownWidth(screenSize.x);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Filtering covers only the composing range, not the whole text. When the range is too
        // short, the filter is cleared with null.
        if (enoughToFilter()) {
            Pair<Integer, Integer> compose = getComposingTextPosition();
            performFiltering(text, compose.first, compose.second, keyCode);
        } else {
            dismissDropDown();

            Filter f = getFilter();
            if (f != null) {
                f.filter(null);
            }
        }
    }

    @Override
    public boolean enoughToFilter() {
        if(tokenizer == null)
            return false;

        Pair<Integer, Integer> compose = getComposingTextPosition();
        return (compose.second - compose.first) >= getThreshold();
    }

    @Override
    public void showDropDown() {
        // No dropdown is shown before layout or once the tag limit is reached.
        if (getLayout() == null || isAtTagLimit()) {
            return;
        }

        Rect visibleFrame = new Rect(); // An Rect object to store the visible
        // view frame
        getWindowVisibleDisplayFrame(visibleFrame); // Get the view frame
        scrollCursorIntoView();
        int[] xy = new int[2];
        getLocationInWindow(xy);


        // Cancels the view's x position in the window so the screen-wide dropdown starts at the
        // window's left edge.
        setDropDownHorizontalOffset(-xy[0]);
        setDropDownVerticalOffset(computeDropDownVerticalOffset());
        ListAdapter adapter = getAdapter();
        if (adapter instanceof ContactSuggestionAdapter) {
            ((ContactSuggestionAdapter) adapter).setDropDownDismissed(false);
        }

        super.showDropDown();
    }

    private Rect getLineRect(int index) {
        Layout layout = getLayout();
        int line = layout.getLineForOffset(index);
        int lineStart = layout.getLineTop(line);
        int lineEnd = layout.getLineTop(line + 1);
        Rect r = new Rect();
        r.set(0, lineStart, getWidth(), lineEnd);
        return r;
    }

    private void scrollCursorIntoView() {
        Rect lineRect = getLineRect(getSelectionEnd());
        // The rectangle is extended far below the cursor line, so scrolling tries to reveal the
        // space where the dropdown opens.
        lineRect.bottom += 10000;
        requestRectangleOnScreen(lineRect, true);
    }

    @Override
    public boolean requestRectangleOnScreen(Rect rect) {
        return requestRectangleOnScreen(rect, true);
    }

    /**
     * This is zero or negative. The dropdown is raised from the view's last line to just below the
     * cursor line. Example: cursor line bottom 60 and last line bottom 120 give an offset of -60.
     */
    private int computeDropDownVerticalOffset() {
        Rect cursor = getLineRect(getSelectionEnd());
        Rect bottom = getLineRect(length());
        return cursor.bottom - bottom.bottom;
    }

    private MoreTagStyle moreTagStyle;

    private MoreTagStyle createMoreTagStyle(Resources resources) {
        MoreTagStyle style = new MoreTagStyle();
        style.height = baseTagDimensions.height;
        style.textSize = resources.getDimension(TagsResources.dimen.tags_tagtextview_more_text_size);
        style.paddingLeft = (int) resources.getDimension(TagsResources.dimen.tags_tagtextview_more_padding_left);
        style.paddingRight = (int) resources.getDimension(TagsResources.dimen.tags_tagtextview_more_padding_right);
        style.textColor = resources.getColor(TagsResources.color.tags_tagtextview_more_text_color);
        style.text = resources.getString(TagsResources.string.tags_tagtextview_more_text);
        return style;
    }

    /**
     * Initialize dimension of BaseTag
     *
     * @param res colors resources
     * @return new object initialized with dimensions
     */
    private BaseTag.TagStyle createBaseTagDimensions(Resources res) {
        BaseTag.TagStyle style = new BaseTag.TagStyle();

        style.height = res.getDimensionPixelSize(TagsResources.dimen.tags_basetag_height);
        style.paddingLeft = res.getDimensionPixelSize(TagsResources.dimen.tags_basetag_text_padding_left);
        style.paddingRight = res.getDimensionPixelSize(TagsResources.dimen.tags_basetag_text_padding_right);
        style.textSize = res.getDimension(TagsResources.dimen.tags_basetag_text_size);
        style.spacing = res.getDimensionPixelSize(TagsResources.dimen.tags_basetag_spacing);
        style.dark = getDarkTheme();
        return style;
    }

    /**
     * Retrieve dimensions of the current tags
     *
     * @return dimension of BaseTag
     */
    public BaseTag.TagStyle getBaseTagDimensions() {
        return baseTagDimensions;
    }

    ChainedDismissListener.DismissListenerList popupDismissListener;

    private PopupWindow createPopupWindow(Context context) {
        PopupWindow popupWindow = new PopupWindow(context);

        popupWindow.setWindowLayoutMode(0, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        popupDismissListener.addListener(new ChainedDismissListener() {
            @Override
            public void onDismiss() {
                // The keyboard is brought back only if showPopupForSpan actually hid it.
                if (hasFocus() && softInputHidden) {
                    showKeyboard();

                }
                selectedSpan = null;
            }
        });

        popupWindow.setOnDismissListener(popupDismissListener);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(TagsResources.drawable.tags_shadow_effect));
        return popupWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Copied here because layout direction is resolved only once attached. getDetailsRect uses
        // it for RTL.
        baseTagDimensions.layoutDirection = getLayoutDirection();
        busyIndicator.start();
        if (selectedSpan != null) {
            showPopupForSpan(selectedSpan);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initDisplaySize(getContext());
    }

    /**
     * selectedSpan is saved across dismissPopup, because the dismiss listener clears it.
     * onAttachedToWindow then reopens the popup for it.
     */
    @Override
    protected void onDetachedFromWindow() {
        TagSpan lastSpan = selectedSpan;
        dismissPopup();
        selectedSpan = lastSpan;
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0) {
            return;
        }
        selectSuggestionAt(position);
    }

    /**
     * @return the spans (tags) in this TagTextView in no particular order
     */
    TagSpan[] getUnsortedTagSpans() {
        return getText().getSpans(0, getText().length(), TagSpan.class);
    }

    /**
     * Sorts the input tag spans by their start position in the text view.
     *
     * @param tagSet The tag spans to sort.
     * @return A sorted array of the tag spans.
     */
    TagSpan[] sortSpansByStart(TagSpan[] tagSet) {
        ArrayList<TagSpan> tags = new ArrayList<>(Arrays.asList(tagSet));
        final Spannable text = getText();
        Collections.sort(tags, new Comparator<TagSpan>() {
            @Override
            public int compare(TagSpan lhs, TagSpan rhs) {
                int s1 = text.getSpanStart(lhs);
                int s2 = text.getSpanStart(rhs);

                if (s1 < s2) {
                    return -1;
                } else if (s1 > s2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        return tags.toArray(new TagSpan[tags.size()]);
    }

    /**
     * @param position the position of the suggestion to commit in list of
     *                 suggestions received from the filter
     */
    void selectSuggestionAt(int position) {
        Object item = getAdapter().getItem(position);
        if (item == null) {
            return;
        }
        insertSuggestion(item);
    }

    /**
     * Commits the given suggestion in place of the composing text.
     *
     * @param item The suggestion to commit
     */
    public void insertSuggestion(Object item) {
        Pair<Integer, Integer> span = getComposingTextPosition();
        replaceComposingText(item, span.first, span.second);
    }

    /**
     * Replaces text at certain position with a tag view
     *
     * @param item  - tag data
     * @param start - start position of the text
     * @param end   - end position of the text
     */
    void replaceComposingText(Object item, int start, int end) {
        if (start > end) {
            return;
        }

        // Clear the pending text, before modifying it (and adding a span)
        clearComposingText();

        CharSequence tag = createTagSpan(item);
        if (tag == null) {
            return;
        }

        // Replace text with tag
        getText().replace(start, end, tag);
        setSelection(start + tag.length());

        // Update if needed
        notifyBusyTag(item);
    }

    /**
     * @return the maximum width allowed for rendering a tag without spanning the
     * view
     */
    int getMaximumTagRenderWidth() {
        // One tag spacing is reserved. Example: width 500, padding 16 on each side, spacing 8
        // gives 460. Before layout the width is 0, so tags get no width cap.
        int paddingFix = -(baseTagDimensions.spacing);
        int tagsViewWidth = getWidth() - getPaddingLeft() - getPaddingRight() + paddingFix;
        if (tagsViewWidth <= 0) {
            return Integer.MAX_VALUE;
        }

        return tagsViewWidth;
    }

    /**
     * Returns the proper tag view based on the set TagClass, or null if the
     * tag class could not be instantiated.
     *
     * @param data - tag data Object
     * @return BaseTag instance
     */
    BaseTag createTagView(Object data) {
        BaseTag tag = null;
        try {
            // Class.newInstance needs an accessible no-argument constructor. On failure the result
            // is null and callers drop the tag.
            tag = tagClass.newInstance();
            // The style object is shared by all tags, so the current theme is copied in right
            // before each tag is initialised.
            baseTagDimensions.dark = getDarkTheme();
            tag.initialize(getContext(), data, getPaint(), getMaximumTagRenderWidth(), baseTagDimensions);
            tag.setClickListener(tagUpdateListener);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return tag;
    }

    private CharSequence getTagText(BaseTag tag) {
        return tokenizer.terminateToken(tag.getText());
    }

    /**
     * Creates a highlighted and clickable tag span from an object containing tag data
     *
     * @param tagData an object containing tag data, such as ContactData
     * @return a SpannableString with tag and appropriate formatting
     */
    SpannableString createTagSpan(final Object tagData) {
        BaseTag tag = createTagView(tagData);
        if (tag == null || !tag.isValid()) {
            return null;
        }
        // The span covers the tokenizer-terminated text, separator included. Exclusive bounds keep
        // text typed at either edge out of the tag.
        CharSequence tagText = getTagText(tag);
        int length = tagText.length();
        SpannableString span = new SpannableString(tagText);

        span.setSpan(new TagSpan(tag), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return span;
    }

    public void setTagClass(Class<? extends BaseTag> tagClass) {
        this.tagClass = tagClass;
    }

    /**
     * Getter for <i>onTagClickListener</i>.
     *
     * @see #setOnTagClickListener(TagDataObserver)
     */
    public TagDataObserver getOnTagClickListener() {
        return onTagClickListener;
    }

    /**
     * Sets the listener notified when a tag is tapped
     *
     * @param onTagClickListener listener for app tag
     */
    public void setOnTagClickListener(TagDataObserver onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setDarkTheme(final boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public boolean getDarkTheme() {
        return this.darkTheme;
    }

    /**
     * @return the TagSpan containing the character position given, null if the
     * position is on the boundary of the span.
     */
    TagSpan findSpanContaining(int pos) {
        Editable text = getText();
        for (TagSpan span : text.getSpans(pos, pos, TagSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (pos > start && pos < end) {
                return span;
            }
        }

        return null;
    }

    boolean focusNextView() {
        View nextView = this.focusSearch(View.FOCUS_DOWN);
        if (nextView != null) {
            nextView.requestFocus();
            return true;
        }

        return false;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection con = super.onCreateInputConnection(outAttrs);

        // Ensures that Done button is shown
        int actionId = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (actionId != EditorInfo.IME_ACTION_NONE && actionId != EditorInfo.IME_ACTION_UNSPECIFIED) {
            // actionId equals the masked action bits, so the XOR clears them before DONE is set.
            // The Enter action flag is then removed so the IME shows the action.
            outAttrs.imeOptions ^= actionId;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        outAttrs.actionId = EditorInfo.IME_ACTION_DONE;

        return con;
    }

    /**
     * @return A pair representing the start/end position of the composing
     * Text.
     */
    Pair<Integer, Integer> getComposingTextPosition() {
        return getComposingPosition(getText(), getTagSpans());

    }

    /**
     * @param text - a text which contains tokens
     * @param tags - an array of tokens
     * @return a pair containing starting cursor position and ending cursor position
     */
    Pair<Integer, Integer> getComposingPosition(Editable text, TagSpan[] tags) {
        return getComposingPosition(text, tags, 0);
    }

    /**
     * The composing text is the first run of untagged text at or after offset. The tags must be
     * sorted by start. Example: spans [0,3) and [5,8) in "a, zzb, " with offset 0 give (3,5). With
     * spans [0,3) and [3,6) in "a, b, xy", the result is (6,8). An out-of-range offset yields
     * (0,0).
     */
    Pair<Integer, Integer> getComposingPosition(Editable text, TagSpan[] tags, int offset) {
        int len = text.length();
        if (offset < 0 || offset > len) {
            return Pair.create(0, 0);
        }

        int position = offset;
        for (TagSpan sp : tags) {
            int end = text.getSpanEnd(sp);
            if (end > offset) {
                int start = text.getSpanStart(sp);
                // The first tag that starts past the current position ends the composing run.
                // Later tags are not examined.
                if (start > position) {
                    len = start;
                    break;
                }
                position = end;
            }
        }

        return Pair.create(position, len);
    }

    CharSequence getComposingText() {
        Pair<Integer, Integer> positions = getComposingTextPosition();

        return getText().subSequence(positions.first, positions.second);
    }

    /**
     * Selects the first suggestion. Returns true if the token was committed.
     * Returns false if the first suggestion was not committed, due to an error,
     * an empty list, or because the first suggestion is disabled.
     *
     * @return whether the token was committed
     */
    boolean tryCommitSuggestion() {
        Adapter adapter = getAdapter();
        boolean commited = false;
        // A suggestion is taken only if the popup is showing a TagAdapter with items and its
        // soft focus flag set. Otherwise the typed text itself is committed.
        if (isPopupShowing() && (adapter instanceof TagAdapter)) {
            TagAdapter tagAdapter = (TagAdapter) adapter;
            if (adapter.getCount() > 0) {
                if (tagAdapter.isSoftFocusEnabled()) {
                    selectSuggestionAt(tagAdapter.getInitialSelection());
                    commited = true;
                }
            }
        }

        if (!commited) {
            commited = commitComposingText();
        }

        return commited;
    }

    boolean commitComposingText() {
        Pair<Integer, Integer> positions = getComposingTextPosition();
        final int start = positions.first;
        final int end = positions.second;
        final CharSequence composingText = getText().subSequence(start, end);
        // Blank composing text, such as stray spaces, is deleted and counts as not committed.
        if (TextUtils.isEmpty(composingText) || TextUtils.isEmpty(composingText.toString().trim())) {
            getText().delete(start, end);
            clearComposingText();
            return false;
        }
        // Without a TagDataRequest, typed text is left as it is and never becomes a tag.
        if (tagDataRequest == null) {
            return false;
        }

        // Tag creation runs off the UI thread. The method returns true at once, before the tag
        // exists.
        new TagDataTask(this) {
            private Object tagData;

            @Override
            protected Boolean doInBackground(Void... params) {
                return loadTagData(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                applyTagData(result);
            }

            protected Boolean loadTagData(Void... params) {
                TagTextView view = viewRef.get();
                if (view == null) {
                    return null;
                }

                tagData = view.tagDataRequest.createTagData(composingText);
                return null;
            }

            protected void applyTagData(Boolean result) {
                TagTextView view = viewRef.get();
                if (view == null) {
                    return;
                }

                if (tagData != null) {
                    // The composing range is recomputed here because the text may have changed
                    // while the data was being created.
                    Pair<Integer, Integer> position = getComposingTextPosition();
                    final int start = position.first;
                    final int end = position.second;
                    view.replaceComposingText(tagData, start, end);
                }

                view.clearComposingText();
            }
        }.execute((Void[]) null);

        return true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER: {
                return handleEnterKey();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE: {
                return handleEnterKey();
            }
            default:
                return false;
        }
    }

    /**
     * Every path returns true, so Enter and Done are always consumed and never insert a line
     * break.
     */
    private boolean handleEnterKey() {
        if (tryCommitSuggestion()) {
            return true;
        }

        // If there is no composing Text, it must be empty, so focus next view
        CharSequence composingText = getComposingText();
        if (TextUtils.isEmpty(composingText) && focusNextView()) {
            return true;
        }

        return true;
    }

    /**
     * Sets callback for data from dialog
     *
     * @param request interface that extends TagDataRequest and used to create tag
     */
    public void setOnCreateTagDataItemRequest(TagDataRequest request) {
        this.tagDataRequest = request;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        updateClearButton();

        // Losing focus commits typed text and hides tags beyond the limit. Gaining focus shows
        // every tag.
        if (!focused) {
            commitComposingText();
            dismissPopup();
            collapseTags();
        } else {
            expandTags();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Adds a tag at the end of the text. Unlike dropTag this method
     * will not attempt to place the tag relative to composing Text.
     *
     * @param item - tag data
     */
    public void addTag(final Object item) {
        // The count includes hidden tags. Once the added tag fills the limit, pending typed text
        // is deleted.
        int count = getNumberOfTags();

        if (isTagLimitReached(count)) {
            Log.w("TagTextView", "ERROR: Attempted to add tag to maxed out view");
            return;
        }

        insertTag(item, -1, false);
        count += 1;

        if (isTagLimitReached(count)) {
            this.deleteComposingText();
        }

    }

    /**
     * Insert a tag item at a given location
     *
     * @param item        - interface that Object extends
     * @param insertPos   - position for insertion, if insertPos is negative, then just
     *                    pase tag to the end
     * @param preventEdit true to detach the text watcher while inserting
     */
    @SuppressWarnings("deprecation")
    void insertTag(final Object item, int insertPos, boolean preventEdit) {

        // When collapsed and the visible count is at maxTagsWhenCollapsed, the tag goes straight
        // to hiddenTags and only the indicator count changes.
        if (canAddTag()) {
            Editable text = getText();
            // -1 is unchanged by the cap and is then turned into the end position.
            insertPos = Math.min(insertPos, text.length()); // cap it at the end
            if (insertPos < 0) {
                insertPos = text.length();
            }

            // With preventEdit set, the watcher is detached so the insertion does not fire list
            // notifications. Every exit path re-attaches it.
            if (preventEdit) {
                removeTextChangedListener(textWatcher);
            }

            clearComposingText();

            final CharSequence tag = createTagSpan(item);
            if (null == tag) {
                if (preventEdit) {
                    addTextChangedListener(textWatcher);
                }
                return;
            }
            text.insert(insertPos, tag);
            setSelection(insertPos + tag.length());
            // Update if needed
            notifyBusyTag(item);
            if (preventEdit) {
                addTextChangedListener(textWatcher);
            }
        } else {
            hiddenTags.add(createTagView(item));
            updateMoreIndicator();
        }
    }

    boolean canAddTag() {
        if (!collapsed) {
            return true;
        }

        return getUnsortedTagSpans().length < maxTagsWhenCollapsed;
    }

    int getAvailableRoomForVisibleTags() {
        if (!collapsed) {
            return Integer.MAX_VALUE;
        }

        TagSpan[] spans = getUnsortedTagSpans();
        return Math.max(0, maxTagsWhenCollapsed - spans.length);
    }

    /**
     * Drops the given item at the current identified drop position. This
     * takes into account the current position of the composing Text.
     *
     * @param item - tag content
     */
    public void dropTag(final Object item) {
        int count = getNumberOfTags();

        if (isTagLimitReached(count)) {
            Log.w("TagTextView", "ERROR: Attempted to add tag to maxed out view");
            return;
        }

        insertTag(item, getTagInsertPosition(), false);
        count += 1;

        if (isTagLimitReached(count)) {
            this.deleteComposingText();
        }

    }

    /**
     * @return the current insertion position when dragging. If the position is
     * outside a tag, then it should be adjusted so text input doesn't
     * cause the text to be evaluated.
     */
    int getTagInsertPosition() {
        int selection = getSelectionStart();
        if (selection == 0) {
            return selection;
        }

        Editable text = getText();

        TagSpan[] spans = getTagSpans();
        for (TagSpan span : spans) {
            int spanStart = text.getSpanStart(span);
            if (selection <= spanStart) {
                break;
            }
            int spanEnd = text.getSpanEnd(span);
            if (selection <= spanEnd) {
                return spanEnd;
            }
        }

        Pair<Integer, Integer> composingSpan = getComposingPosition(text, spans);
        final int cStart = composingSpan.first;
        final int cEnd = composingSpan.second;
        if (cStart != cEnd && (selection >= cStart && selection <= cEnd)) {
            return cStart;
        }
        return selection;
    }

    /**
     * Taps, the "more" indicator and long presses are handled only in editable mode. A down
     * received while unfocused sets pendingLongPress, which makes the next handled up move the
     * cursor instead of tapping a tag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //first off, lets handle all motion events always
        boolean handledWidget = super.onTouchEvent(event);

        if (!isReadOnly()) {

            if (!isFocused()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pendingLongPress = true;
                }
                return handledWidget;
            }

            gestureDetector.onTouchEvent(event);
        }

        // capture touchUp after we've handled the LongPress move in case we need to change the selection if needed
        if (event.getAction() == MotionEvent.ACTION_UP) {
            handleTouchUp(event);
        }

        return handledWidget;
    }

    void handleTouchUp(MotionEvent event) {
        if (pendingLongPress) {
            moveCursorToEnd(event);
            pendingLongPress = false;
            return;
        }

        int offset = getOffsetForPosition(event.getX(), event.getY());
        TagSpan[] spans = getText().getSpans(offset, offset, TagSpan.class);
        // A tag was hit only if the tap falls on its drawn area, not just on a character offset.
        boolean handleClick = (spans.length > 0) ? handleSpanTap(spans, event.getX(), event.getY()) : false;

        // Tapping the more indicator without handling a tag tap shows all tags
        if (!handleClick && getText().getSpans(offset, offset, MoreTagSpan.class).length > 0) {
            expandTags();
        }
    }

    /**
     * If the user long presses then move the cursor to the end
     * @param event the long press motion event, the coordinates for this event can be used
     *              for potential fine tuning to determine where to move the cursor so it
     *              doesn't always "snap" to the end
     */
    private void moveCursorToEnd(MotionEvent event) {
        // On a long press lets move the cursor if needed so that they dont do any swipe operations accidentally
        TagSpan[] spans = getTagSpans();

        Layout layout = getLayout();
        // This only applies when some tags are hidden behind the indicator. The end offset minus
        // one is the last character of the last visible tag.
        if( maxTagsWhenCollapsed > 0 && spans.length > maxTagsWhenCollapsed ) {
            // All of the spans that are visible in the view currently extend up to the more tag
            // It's highly possible that this tag will wrap so that it's more tag wraps to another line
            int lastVisibleTag = maxTagsWhenCollapsed - 1;
            int lastVisibleTagEndPosition = getText().getSpanEnd(spans[lastVisibleTag]) - 1; // we're 0 based, so take 1 off
            float primaryHorizontal = layout.getPrimaryHorizontal(lastVisibleTagEndPosition);
            int lastVisibleTagLine = layout.getLineForOffset(lastVisibleTagEndPosition);

            // get the rect of the line just before the last line that has the more tag
            // This is so we can determine if this long press was in a blank area, if it has there kick the cursor to the end
            int secondToLastLineTop = layout.getLineBottom(lastVisibleTagLine - 1);
            int lastLineBottom = layout.getLineBottom(lastVisibleTagLine);
            
            if( (event.getX() > primaryHorizontal && event.getY() > secondToLastLineTop) ||
                event.getY() > lastLineBottom) {
                // Long press was on the same as the line the more text was, but to the right of the more text
                //   -OR-
                // Long press was far enough down that it's below the more text
                // Did we tap right of the more text?  If so we should kick the cursor to the end
                setSelection(getText().length());
            }
        }
    }

    /**
     * Finds tag spans at a given point
     *
     * @param spans   an array of spans to check
     * @param touch_x horizontal offset from left side of the view
     * @param touch_y vertical offset from the top of the view
     *
     *                @return the TagSpan at the given point
     */
    TagSpan findSpanAtPoint(TagSpan[] spans, float touch_x, float touch_y) {
        Layout layout = getLayout();
        Editable text = getText();
        int line = layout.getLineForVertical(Math.round(touch_y));

        for (int i = 0; i < spans.length; i++) {
            int spanStart = text.getSpanStart(spans[i]);
            float left = layout.getPrimaryHorizontal(spanStart);
            // The last character is used because the end offset can fall on the next line. The
            // edges are swapped for RTL text.
            float right = layout.getPrimaryHorizontal(text.getSpanEnd(spans[i]) - 1);

            if (left > right) {
                float temp = left;
                left = right;
                right = temp;
            }

            // Only a tag that starts on the touched line and lies strictly between its edges
            // counts.
            if (layout.getLineForOffset(spanStart) == line && left < touch_x && touch_x < right) {
                return spans[i];
            }
        }

        return null;
    }

    /**
     * Perform any action associated with tapping a span
     *
     * @param spans   an array of spans to check
     * @param touch_x horizontal offset from left side of the view
     * @param touch_y vertical offset from the top of the view
     * @return true if a span was found at the given point
     */
    boolean handleSpanTap(TagSpan[] spans, float touch_x, float touch_y) {
        TagSpan span = findSpanAtPoint(spans, touch_x, touch_y);
        if (span != null) {
            boolean showPopup = true;
            // The click listener can keep the popup closed by marking the wrapped data not
            // selectable. The tap still counts as handled.
            if (onTagClickListener != null) {
                TagDataObserver.TagDataWrapper data = new TagDataObserver.TagDataWrapper(span.getTag().getData());
                onTagClickListener.onDataChanged(data);
                showPopup = data.isSelectable();
            }

            if (showPopup) {
                showPopupForSpan(span);
            }
        }
        return (span != null);
    }

    void dismissPopup() {
        popupWindow.dismiss();
    }

    private static class MoreTagStyle {
        public String text;
        public float textSize;
        public int height;
        public int paddingLeft;
        public int paddingRight;
        public int textColor;
    }

    /**
     * top is the view's screen y, clamped to 0..maxDropDownHeight. left is the offset (negated for
     * RTL), and the width is getWidth() minus the offset. Example: offset 16 and width 400 give
     * left 16 and right 400. In RTL, left is -16 and right is 368.
     */
    private Rect getDetailsRect() {
        Rect dialogRect = new Rect();

        int[] loc = {0, 0};
        getLocationOnScreen(loc); // that will populate that array

        if ((dialogRect.top = loc[1]) < 0) {
            dialogRect.top = 0;
        } else if (dialogRect.top > maxDropDownHeight) {
            dialogRect.top = maxDropDownHeight;
        }

        dialogRect.left = (int) popupHorizontalOffset;
        if (View.LAYOUT_DIRECTION_RTL == baseTagDimensions.layoutDirection) {
            dialogRect.left = -(int) popupHorizontalOffset;
        }
        dialogRect.right = dialogRect.left + getWidth() - (int) popupHorizontalOffset;

        return dialogRect;
    }

    /**
     * Shows the detail view for the given span.
     *
     * @param span the span to show
     */
    void showPopupForSpan(TagSpan span) {
        Rect dialogRect = getDetailsRect();

        // Read-only state is passed on before the accessory view is built. No accessory view means
        // no popup, and selectedSpan stays unchanged.
        span.getTag().setReadOnly(readOnly);
        View contentView = span.getTag().getAccessoryView();
        if (contentView == null) {
            return;
        }

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(dialogRect.width());
        popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, dialogRect.left, dialogRect.top);
        this.selectedSpan = span;

        if (contentView instanceof ContactDetailsView) {
            ContactDetailsView detialsView = (ContactDetailsView) contentView;
            detialsView.setOnDetailsViewClickListener(new BaseTag.TagClickListener() {
                @Override
                public void onClick() {
                    dismissPopup();
                }
            });
            detialsView.registerDismissListener(popupDismissListener);
        }

        // Whether the keyboard was really hidden is recorded so the popup's dismiss can bring it
        // back.
        hideKeyboard();

        if (contentView instanceof BaseTag.DeleteClickable) {
            ((BaseTag.DeleteClickable) contentView).setOnDeleteClickListener(deleteClickListener);
        }
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public void setReadOnly(boolean newState) {
        readOnly = newState;
        setFocusable(!readOnly);
        setCursorVisible(!readOnly);
        setFocusableInTouchMode(!readOnly);
    }

    /**
     * Returns a list of all the tags added as BaseTag instances
     *
     * @return the added tags.
     */
    public List<BaseTag> getTags() {
        return getTagList(1);
    }

    /**
     * Returns a list of all the tags added as BaseTag instances in no particular order
     *
     * @return the added tags.
     */
    public List<BaseTag> getUnsortedTags() {
        return getTagList(0);
    }

    /**
     * 0 keeps span order unsorted. Any other value sorts by start. Hidden tags always follow.
     */
    private List<BaseTag> getTagList(int order) {
        TagSpan[] spans;
        if (order == 0) {
            spans = getUnsortedTagSpans();
        } else {
            spans = getTagSpans();
        }
        List<BaseTag> tags = new ArrayList<>(spans.length + hiddenTags.size());
        for (int i = 0, count = spans.length; i < count; i++) {
            tags.add(spans[i].getTag());
        }
        tags.addAll(hiddenTags);
        return tags;
    }

    public TypedTagListener<BaseTag> getOnTagListChanged() {
        return onTagListChangedListener;
    }

    /**
     * Register a callback to be invoked when this view has detected some
     * change in its tag list
     */
    public void setOnTagListChanged(TypedTagListener<BaseTag> l) {
        onTagListChangedListener = l;
    }

    static final class TagDragShadow extends DragShadowBuilder {
        private final TagSpan _tag;

        public TagDragShadow(TagSpan tag) {
            _tag = tag;
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            final Drawable d = _tag.getDrawable();
            final Rect bounds = d.getBounds();

            size.set(bounds.width(), bounds.height());
            touch.set(bounds.centerX(), bounds.centerY());
        }


        @Override
        public void onDrawShadow(Canvas canvas) {
            _tag.getDrawable().draw(canvas);
        }
    }

    static final class TagDragState {
        public TagTextView view;
        public TagSpan span;
        public int start;

        public TagDragState(TagTextView view, TagSpan span, int start) {
            this.view = view;
            this.span = span;
            this.start = start;
        }
    }

    @Override
    public void onLongPress(MotionEvent event) {
        TagSpan span = findSpanAtPoint(getUnsortedTagSpans(), event.getX(), event.getY());
        if (span != null) {
            startDragTag(span);
        }
    }

    /**
     * Begins the process of dragging a tag to a new location
     *
     * @param span the span to drag
     */
    void startDragTag(TagSpan span) {
        // Handles data tags
        commitComposingText();
        // The clip data is empty. Receivers accept the drag by its MIME type and read the tag from
        // the local state.
        ClipData.Item item = new ClipData.Item("");
        ClipData data = new ClipData("", MIME_TYPES, item);
        // The start position is kept so a failed drop can put the tag back where it was.
        int start = getText().getSpanStart(span);

        // The tag leaves the text when the drag begins. Every outcome re-adds it through dropTag,
        // either in the target view or back at its old place.
        removeSpan(span);

        startDrag(data, new TagDragShadow(span), new TagDragState(this, span, start), 0);

    }

    private void notifyBusyTag(Object data) {
        if (data instanceof BaseTagData) {
            if (((BaseTagData) data).isBusy()) {
                busyIndicator.start();
            }
        }
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_ENTERED:
            case DragEvent.ACTION_DRAG_LOCATION: {
                return super.onDragEvent(event);
            }

            case DragEvent.ACTION_DRAG_STARTED: {
                return event.getClipDescription().hasMimeType(MIME_TYPES[0]);
            }

            case DragEvent.ACTION_DROP: {
                if (event.getLocalState() instanceof TagDragState) {
                    TagDragState state = (TagDragState) event.getLocalState();
                    // A drop is accepted only from a view in the same drag group, with room under
                    // the tag limit and a tag of this view's tag class.
                    if (state.view.getDragGroup().equals(getDragGroup()) && !isAtTagLimit()
                            && tagClass.isInstance(state.span.getTag())) {
                        dropTag(state.span.getTag().getData());
                        return true;
                    }
                }
                return false;
            }

            case DragEvent.ACTION_DRAG_ENDED: {
                // When no view accepted the drop, the source view reinserts the tag at its old
                // start, capped to the current length.
                if (!event.getResult() && event.getLocalState() instanceof TagDragState) {
                    TagDragState state = (TagDragState) event.getLocalState();
                    if (state.view == this) {
                        int max = getText().length();
                        setSelection(Math.min(max, state.start));
                        dropTag(state.span.getTag().getData());
                    }
                }
                return true;
            }

            default:
                return false;
        }
    }

    /**
     * Deletes the text covered by the given span.
     *
     * @param span the span to be removed
     */
    void removeSpan(Object span) {
        Editable text = getText();
        int spanStart = text.getSpanStart(span);
        int spanEnd = text.getSpanEnd(span);

        if (spanStart >= 0 && spanEnd > 0) {
            text.delete(spanStart, spanEnd);
        }

        setSelection(spanStart);
    }

    public String getDragGroup() {
        return dragGroup;
    }

    /**
     * Sets the dragging group of the TagTextView; a dragging group defines all
     * text view that can accept dragged tags.
     *
     * @param groupId the dragging group id.
     */
    public void setDragGroup(String groupId) {
        dragGroup = groupId;
    }

    public int getMaxTagsWhenCollapsed() {
        return maxTagsWhenCollapsed;
    }

    /**
     * A negative limit shows all tags. Otherwise, if tags are currently hidden, they are restored
     * and then hidden again under the new limit.
     */
    public void setMaxTagsWhenCollapsed(int maxTagsWhenCollapsed) {
        if (this.maxTagsWhenCollapsed != maxTagsWhenCollapsed) {
            this.maxTagsWhenCollapsed = maxTagsWhenCollapsed;
            if (this.maxTagsWhenCollapsed < 0) {
                expandTags();
            } else {
                if (collapsed) {
                    expandTags();
                    collapseTags();
                }
            }
        }
    }

    void collapseTags() {
        // This hides tags: every tag past index maxTagsWhenCollapsed goes to
        // hiddenTags, and its text is replaced by a "more" indicator. It does nothing when already
        // collapsed or when the limit is negative (no limit).
        if (collapsed || maxTagsWhenCollapsed < 0) {
            return;
        }
        collapsed = true;

        TagSpan[] spans = getTagSpans();

        if (spans.length <= maxTagsWhenCollapsed) {
            return;
        }

        for (int i = maxTagsWhenCollapsed; i < spans.length; i++) {
            hiddenTags.add(spans[i].getTag());
        }

        // The watcher is detached so hiding tags does not fire removal notifications or run the
        // shrink check.
        this.removeTextChangedListener(textWatcher);

        // Text from the first hidden tag to the end is removed. Untagged text found after that
        // point is put back in its place, so typing in progress survives collapsing.
        Editable text = getText();
        int additionalTextStart = text.getSpanStart(spans[maxTagsWhenCollapsed]);
        int additionalTextEnd = text.length();
        Pair<Integer, Integer> position = getComposingPosition(text, spans, additionalTextStart);

        final int start = position.first;
        final int end = position.second;
        if (start == end || end <= additionalTextStart) {
            text.delete(additionalTextStart, additionalTextEnd);
        } else {
            CharSequence pendingText = text.subSequence(start, end);
            if (pendingText != null) {
                text.replace(additionalTextStart, additionalTextEnd, pendingText);
            }
        }
        updateMoreIndicator();

        this.addTextChangedListener(textWatcher);
    }

    @SuppressWarnings("deprecation")
    void updateMoreIndicator() {
        Editable text = getText();
        MoreTagSpan[] spans = text.getSpans(0, text.length(), MoreTagSpan.class);
        // Only one indicator is kept. Removing it also deletes its text and moves the selection to
        // where it was.
        if (spans.length > 0) {
            removeSpan(spans[0]);
        }

        int moreCount = hiddenTags.size();
        if (moreCount > 0) {

            MoreTagSpan span = MoreTagSpan.create(getContext(), getPaint(), moreCount, moreTagStyle);

            // The literal "MORE+n" text only occupies characters for the image span. What is drawn
            // comes from moreTagStyle.text formatted with the count.
            CharSequence moreText = tokenizer.terminateToken("MORE+" + moreCount);
            int startIndex = text.length();
            text.append(moreText);
            int endIndex = text.length();

            // The text is appended first and then replaced by a spanned copy, so the image span
            // covers exactly the appended range.
            SpannableString spannedMoreText = new SpannableString(moreText);
            spannedMoreText.setSpan(span, 0, spannedMoreText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.replace(startIndex, endIndex, spannedMoreText);
        }
    }

    /**
     * This undoes collapseTags. It sets collapsed to false before reinserting so that canAddTag
     * admits every hidden tag into the text instead of putting it back into hiddenTags.
     */
    void expandTags() {
        if (!collapsed) {
            return;
        }

        this.removeTextChangedListener(textWatcher);

        Editable text = getText();
        MoreTagSpan[] spans = text.getSpans(0, text.length(), MoreTagSpan.class);
        if (spans.length > 0) {
            removeSpan(spans[0]);
        }

        // Must come before the insertTag loop. While collapsed is true, insertTag would route each
        // tag straight back into hiddenTags.
        collapsed = false;
        for (BaseTag tag : hiddenTags) {
            insertTag(tag.getData(), -1, false);
        }

        hiddenTags.clear();

        this.addTextChangedListener(textWatcher);
    }

    /**
     * Hidden tags are searched first. Tags are matched by identity.
     */
    void removeTag(BaseTag tag) {
        if (hiddenTags.remove(tag)) {
            return;
        }

        Editable text = getText();
        for (TagSpan span : getUnsortedTagSpans()) {
            if (span.getTag() == tag) {
                removeSpan(span);
                return;
            }
        }
    }

    /**
     * Hides the keyboard and records whether it was hidden
     */
    void hideKeyboard() {
        softInputHidden = inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /**
     * This is posted to the view's handler. Before attach there is no handler and nothing happens.
     */
    public void showKeyboard() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    inputMethodManager.showSoftInput(TagTextView.this, 0);
                }
            });
        }
    }

    void updateClearButton() {
        if (clearButtonListener == null) {
            return;
        }

        // The clear button shows only while focused with some text present.
        boolean visible = isFocused() && !TextUtils.isEmpty(getText().toString());
        if (visible) {
            clearButtonListener.showClearButton();
        } else {
            clearButtonListener.hideClearButton();
        }
    }

    /**
     * A null value counts as storable.
     */
    private boolean isStorable(Object data) {
        return (data instanceof Parcelable) || (data instanceof Serializable) || (null == data);
    }

    /**
     * Refreshes the spans and the detail view of a tag whose data has changed.
     */
    class TagUpdateListener implements BaseTag.OnTagClickListener {
        /**
         * A busy tag restarts the spinner and receives the current frame immediately. Otherwise
         * the cached frame is cleared so the tag draws its own image.
         */
        @Override
        public void onTagClicked(final BaseTag tag) {
            if (tag.isDataBusy()) {
                busyIndicator.start();
                bitmapListener.onBitmapUpdated(busyIndicator.getBitmap());
            } else {
                tag.setCachedBitmap(null);
            }
            refreshSpans(tag);


            // if the popup window is displaying the displaying the contact for the view which was clicked on we should refresh the popup
            if(popupWindow.isShowing()) {
                View popupContent = popupWindow.getContentView();
                if(popupContent instanceof ContactDetailsView) {
                    ContactDetailsView details = (ContactDetailsView) popupContent;

                    if (details.getTag() == tag) {
                        details.update();
                    }
                }
            }
            // A tag whose data changed is reported as a change of the list.
            if(onTagListChangedListener != null)
                onTagListChangedListener.onTagListChanged(tag);
        }

        /**
         * Checks if any tagspan is showing the updated BaseTagData and refresh views
         *
         * @param updatedTag updated tag
         */
        void refreshSpans(BaseTag updatedTag) {

            Editable text = getText();
            for (TagSpan span : getUnsortedTagSpans()) {
                if (span.getTag() == updatedTag) {
                    int start = text.getSpanStart(span);
                    int end = text.getSpanEnd(span);

                    // Check the current text range with the tag Text
                    if (text.subSequence(start, end).toString().equals(getTagText(updatedTag).toString())) {
                        // Update the text and notify the SpanWatcher object for that Tag
                        span.updateDrawable();
                        SpanWatcher[] spanWatchers = text.getSpans(start, end, SpanWatcher.class);
                        for (SpanWatcher w : spanWatchers) {
                            w.onSpanChanged(text, span, start, end, start, end);
                        }
                        postInvalidate();
                    } else {
                        // reset the text
                        resetSpanText(span);
                    }
                }
            }
        }
    }

    /**
     * Removes and replaces the text of a span with its original contents.
     * This is useful when the span text changes unexpectedly.
     *
     * @param span the span to reset
     */
    void resetSpanText(TagSpan span) {

        // The start is read before the span is deleted. The span object is then detached so it no
        // longer sits as an empty span at that position.
        int start = getText().getSpanStart(span);
        changingText = true;
        this.removeTextChangedListener(textWatcher);
        removeSpan(span);
        this.addTextChangedListener(textWatcher);
        getText().removeSpan(span);
        insertTag(span.getTag().getData(), start, true);
        changingText = false;

    }

    /**
     * Notifies all the up-to-date spans which have changed their size.
     */
    void notifySpanChanged() {
        // Before layout there is no width to fit tags to.
        if (getWidth() <= 0) {
            return;
        }
        Editable text = getText();
        int maxTagWidth = getMaximumTagRenderWidth();
        boolean invalidate = false;
        for (TagSpan span : getUnsortedTagSpans()) {
            // Only spans whose updateMaxWidth reports true are re-announced to the layout.
            if (span.updateMaxWidth(maxTagWidth)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                SpanWatcher[] watchers = text.getSpans(start, end, SpanWatcher.class);
                for (SpanWatcher sw : watchers) {
                    sw.onSpanChanged(text, span, start, end, start, end);
                }
                invalidate = true;
            }
        }

        if (invalidate && isAttachedToWindow()) {
            postInvalidate();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        Editable text = getText();

        Pair<Integer, Integer> pair = getComposingPosition(text, getTagSpans());
        final int textStart = pair.first;
        final int textEnd = pair.second;
        // Non-blank composing text pins the cursor inside its range. Blank composing text is
        // deleted once the cursor leaves it.
        if (textStart != textEnd) {
            int composingLength = text.subSequence(textStart, textEnd).toString().trim().length();
            if (composingLength != 0) {// don't select text if composing text is empty or contains white spaces
                if (selStart > textEnd) {
                    Selection.setSelection(text, textEnd);
                } else if (selStart < textStart) {
                    Selection.setSelection(text, textStart);
                }
            } else {// when Composing text is empty or contains white spaces also remove white spaces
                if (selStart > textEnd || selStart < textStart) {
                    text.replace(textStart, textEnd, "");
                }
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    public void setShowClearButtonListener(ClearButtonListener listener) {
        clearButtonListener = listener;
        updateClearButton();
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setText(getAccessibilityText());
    }

    /**
     * Constructs accessibility string this from the composing text and the tags added to the view to
     * within.
     *
     * @return an accessible string for the view
     */
    CharSequence getAccessibilityText() {
        // Free text and tag descriptions alternate, joined by ", ". Example: "ab" followed by a
        // tag reading Bob gives "ab, Bob". The hint is used when the result is empty.
        StringBuilder sb = new StringBuilder();
        Editable text = getText();

        TagSpan[] spans = getTagSpans();

        int lastIndex = 0;
        for (TagSpan span : spans) {
            int start = text.getSpanStart(span);
            if (start == -1) {
                continue;
            }
            if (start != lastIndex) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(text.subSequence(lastIndex, start));
            }

            int end = text.getSpanEnd(span);
            if (end == -1) {
                continue;
            }

            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(span.getTag().getAccessibilityText());

            lastIndex = end;
        }

        if (lastIndex != text.length()) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(text.subSequence(lastIndex, text.length()));
        }

        if (TextUtils.isEmpty(sb)) {
            return getHint();
        }

        return sb;
    }

    private void deleteComposingText() {// remove the Text in dangling state
        Pair<Integer, Integer> position = getComposingTextPosition();
        int start = position.first;
        int end = position.second;
        getText().delete(start, end);
        clearComposingText();
    }

    /**
     * Sets a limit to the number of tags that can be added. Ensure that if the
     * limit is set, then no code calls addTag or dropTag before loading any
     * tags.
     *
     * @param tagLimit the number of tags to limit. Setting the limit to a value less than
     *                 zero indicates that there should be no limit.
     */
    public void setTagLimit(int tagLimit) {
        // Tags are trimmed only when the new limit is non-negative and either stricter than before
        // or the old limit was unlimited.
        if (tagLimit > -1 && (tagLimit < this.tagLimit || this.tagLimit < 0)) {
            int tagsToRemove = this.getNumberOfTags() - tagLimit;
            // Remove the extraneous tags
            if (tagsToRemove > 0) {

                // getTags lists visible tags before hidden ones, so the last tagsToRemove entries
                // are removed, hidden ones first. Example: 6 tags and a limit of 4 remove indices
                // 4 and 5.
                List<BaseTag> tags = getTags();

                for (int i = tags.size() - tagsToRemove; i < tags.size(); i++) {
                    removeTag(tags.get(i));
                }

                deleteComposingText();
                updateMoreIndicator();

            } else {
                // When the count lands exactly on the limit, leftover typed text is discarded
                // because it can no longer become a tag.
                if (this.getNumberOfTags() == tagLimit) {
                    deleteComposingText();
                }
            }

        }
        this.tagLimit = tagLimit;
    }

    /**
     * @return The limit on the number of tags that can be added.
     */
    public int getTagLimit() {
        return tagLimit;
    }

    /**
     * @return Returns true if there is a limited number of tags and the limit
     * has been reached.
     */
    boolean isAtTagLimit() {
        // A negative limit means unlimited. The count includes hidden tags.
        return tagLimit > -1 && getNumberOfTags() >= tagLimit;
    }

    /**
     * @return true if there is a tag limit and count is at least as large as the limit.
     */
    boolean isTagLimitReached(final int count) {
        return tagLimit > -1 && count >= tagLimit;
    }

    /**
     * @return The number of tags, visible and hidden.
     */
    private int getNumberOfTags() {
        return getUnsortedTags().size();
    }

    public void onTagsReset() {

    }

    /**
     * Returning false stops the selection action mode, so no copy or paste menu appears.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Don't provide a menu
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Don't provide a menu
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Don't provide a menu
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Don't provide a menu
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    public List<Object> getTagsFromState(Parcelable parcel) {
        // The parcel must be a SavedState from this class. Hidden tags and null data are included.
        SavedState savedState = (SavedState) parcel;
        List<Object> tags = new ArrayList<>();
        for (SavedTagState savedTag : savedState.tagStates) {
            tags.add(savedTag.data);
        }
        return tags;
    }

    @Override
    public void onFilterComplete(int count) {
        int visibility = getWindowVisibility();
        boolean hasFocus = hasFocus();
        // Results are shown only while focused with a visible window, and only if the popup is not
        // already open.
        if (visibility == View.GONE || !hasFocus) {
            return;
        }

        if (count > 0 && !isPopupShowing()) {
            showDropDown();
            Log.v("EmailTags", "Contact Filter Displayed");
        }

    }

    /**
     * This needs a Filterable adapter. Blank composing text is not re-filtered.
     */
    void refreshSuggestions() {
        CharSequence filterText = getComposingText();
        if (filterText == null || filterText.toString().trim().equals("")) {
            return;
        }

        ListAdapter adapter = getAdapter();

        if (adapter == null) {
            return;
        }
        ((Filterable) adapter).getFilter().filter(filterText, this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The repositioning is posted so it runs after this layout pass completes.
        if (isPopupShowing()) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(showDropDownRunnable);
            }
        }

        if (popupWindow.isShowing()) {
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(updatePopupRunnable);
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only real width changes matter, since tag widths depend on width alone.
        if (w <= 0 || w == oldw) {
            return;
        }
        post(new Runnable() {

            @Override
            public void run() {
                notifySpanChanged();
                // Refresh the suggestions if changed
                refreshSuggestions();

            }
        });
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Editable text = getText();

        SavedState ss = new SavedState(super.onSaveInstanceState());
        TagSpan[] spans = getTagSpans();
        ss.composingText = getComposingText();
        if (TextUtils.isEmpty(ss.composingText)) {
            // -1 marks the absence of composing text for restore.
            ss.composingStart = -1;
        } else {
            ss.composingStart = getComposingPosition(text, spans).first;
        }
        List<SavedTagState> tags = new ArrayList<>(spans.length);
        for (TagSpan span : spans) {
            Object tagData = span.getTag().getData();
            if (isStorable(tagData)) {
                tags.add(new SavedTagState(tagData, false));
                // selectedTagIndex indexes the saved list, which skips tags whose data cannot be
                // stored.
                if (selectedSpan == span) {
                    ss.selectedTagIndex = tags.size() - 1;
                }
            }
        }
        // Hidden tags are saved after all visible ones and flagged hidden, so a restore puts them
        // back into hiddenTags.
        for (BaseTag tag : hiddenTags) {
            Object tagData = tag.getData();
            if (!isStorable(tagData)) {
                continue;
            }
            tags.add(new SavedTagState(tagData, true));
        }

        ss.tagStates = tags;
        ss.collapsed = collapsed;
        ss.selectionStart = this.getSelectionStart();
        ss.selectionEnd = this.getSelectionEnd();
        ss.viewId = this.getId();

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The text is rebuilt in saved order. Hidden tags add no text, and the composing text is
        // inserted once the rebuilt text reaches composingStart.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        Editable edit = Editable.Factory.getInstance().newEditable("");
        boolean addedComposingText = false;
        for (int i = 0; i < ss.tagStates.size(); i++) {
            SavedTagState savedTag = ss.tagStates.get(i);
            if (!addedComposingText && (ss.composingStart >= 0) && (edit.length() >= ss.composingStart)) {
                edit.append(ss.composingText);
                addedComposingText = true;
            }

            if (savedTag.hidden) {
                hiddenTags.add(createTagView(savedTag.data));
            } else {
                SpannableString text = createTagSpan(savedTag.data);
                edit.append(text);
                // add it to the selected span if we need to
                if (i == ((SavedState) state).selectedTagIndex) {
                    @SuppressWarnings("deprecation") TagSpan[] spans = text.getSpans(0, text.length(), TagSpan.class);
                    if (spans.length == 1) {
                        selectedSpan = spans[0];
                    }
                }
            }
        }
        // If composingStart lay beyond every saved tag, the composing text goes at the end.
        if (!addedComposingText && !TextUtils.isEmpty(ss.composingText)) {
            edit.append(ss.composingText);
        }

        // changingText and the detached watcher keep the rebuilt text from firing inserted or
        // removed notifications.
        changingText = true;

        this.removeTextChangedListener(textWatcher);
        setText(edit);
        this.addTextChangedListener(textWatcher);

        changingText = false;

        // Restored only after setText, so createTagSpan above ran with the current collapsed
        // value.
        collapsed = ss.collapsed;

        updateMoreIndicator();
        // The saved selection is applied only if it fits the rebuilt text.
        if (ss.selectionStart >= 0 && ss.selectionStart <= getText().length() && ss.selectionEnd >= 0 && ss.selectionEnd <= getText().length()) {
            setSelection(ss.selectionStart, ss.selectionEnd);
        }
        this.setId(ss.viewId);
    }

    static class SavedState extends BaseSavedState {
        public List<SavedTagState> tagStates = new ArrayList<>();
        int selectedTagIndex = -1;
        int selectionStart;
        int selectionEnd;
        int composingStart;
        CharSequence composingText;
        boolean collapsed;
        int viewId;

        /**
         * Fields must be read in exactly the order writeToParcel writes them.
         */
        SavedState(Parcel in) {
            super(in);
            in.readList(tagStates, SavedTagState.class.getClassLoader());
            selectionStart = in.readInt();
            selectionEnd = in.readInt();
            composingStart = in.readInt();
            composingText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
            collapsed = (in.readInt() == 1);
            viewId = in.readInt();
            selectedTagIndex = in.readInt();

        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeList(tagStates);
            dest.writeInt(selectionStart);
            dest.writeInt(selectionEnd);
            dest.writeInt(composingStart);
            TextUtils.writeToParcel(composingText, dest, flags);
            dest.writeInt(collapsed ? 1 : 0);
            dest.writeInt(viewId);
            dest.writeInt(selectedTagIndex);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }

    static class SavedTagState implements Parcelable {

        final Object data;
        final boolean hidden;

        public SavedTagState(Object data, boolean isHidden) {

            // Data that can be neither parcelled nor serialized is saved as null, so it restores
            // as a tag created from null.
            if ((data instanceof Parcelable) || (data instanceof Serializable)) {
                this.data = data;
            } else {
                Log.w("TagTextView", "Tried to save a tag without parcelable or serializable data");
                this.data = null;
            }

            hidden = isHidden;
        }

        protected SavedTagState(Parcel in) {
            data = in.readValue(BaseTagData.class.getClassLoader());
            hidden = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(data);
            dest.writeInt(hidden ? 1 : 0);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SavedTagState> CREATOR = new Creator<SavedTagState>() {
            @Override
            public SavedTagState createFromParcel(Parcel in) {
                return new SavedTagState(in);
            }

            @Override
            public SavedTagState[] newArray(int size) {
                return new SavedTagState[size];
            }
        };
    }

    private class TagTextWatcher implements TextWatcher {
        private HashMap<TagSpan, Integer> spanSizes;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            spanSizes = getTagSpansSizeMap();
        }

        /**
         * Any partial delete inside a tag removes the whole tag. For example, a backspace that
         * takes the trailing space of "bob, " shrinks the span from 5 to 4 characters, so the
         * span's remaining text is deleted as well.
         */
        private void removeShrunkSpans() {
            // Removes every span whose text got shorter by comparing its current
            // size with previous size
            HashMap<TagSpan, Integer> currSpanSizes = getTagSpansSizeMap();

            for (Map.Entry<TagSpan, Integer> entry : spanSizes.entrySet()) {
                TagSpan span = entry.getKey();
                Integer old = entry.getValue();
                Integer newSize = currSpanSizes.get(span);
                if (newSize != null && newSize < old) {

                    removeSpan(span);
                }
            }
        }

        /**
         * Characters typed strictly inside a tag are cut out and re-inserted right after that
         * tag's end, with the cursor placed after them.
         */
        private void handleInsertInsideSpan(CharSequence s, int start, int count) {
            TagSpan span = findSpanContaining(start);
            if (span != null) {
                Editable text = getText();
                start = start + count;
                final CharSequence newString = s.subSequence(start - count, start);

                // The watcher is detached so the delete does not run the shrink check. The later
                // insert lands on the span boundary, which findSpanContaining ignores, so it
                // cannot recurse.
                TagTextView.this.removeTextChangedListener(this);
                text.delete(start - count, start);
                TagTextView.this.addTextChangedListener(this);

                int insertPosition = text.getSpanEnd(span);

                text.insert(insertPosition, newString);
                Selection.setSelection(text, insertPosition + newString.length());
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A pure deletion that shortened any tag's text removes that whole tag. A pure
            // insertion is either moved out of a tag or, once the tag limit is reached, undone.
            if (count == 0 && before > 0) {
                removeShrunkSpans();
            } else if (before == 0 && count > 0) { // Text is inserted between the tags
                // spanSizes holds one entry per tag before the change, so its size is the tag
                // count at the moment of typing.
                if (!isTagLimitReached(spanSizes.size())) {
                    handleInsertInsideSpan(s, start, count);
                } else { // restrict the edit if tag limit is reached
                    getText().delete(start, start + count);
                    // Clearing this makes afterTextChanged skip the inserted and removed
                    // notifications for the rejected edit.
                    spanSizes = null;
                }
            }

        }

        @Override
        public void afterTextChanged(Editable text) {

            // Once the text is empty, leftover zero-length tag spans are detached and hidden tags
            // are dropped too, so no tag outlives the text.
            if (TextUtils.isEmpty(text)) {
                Log.d("TagTextWatcher", "TagTextWatcher.afterTextChanged - TextUtils.isEmpty(s) case (Text is now null or empty)");
                Spannable spannable = getText();
                TagSpan[] spans = getUnsortedTagSpans();
                for (TagSpan span : spans) {
                    spannable.removeSpan(span);
                }
                hiddenTags.clear();

            }

            // Notifications are derived by comparing the set of tags before and after the edit.
            // They are suppressed while changingText is set, which covers restore and reset.
            if (!changingText && (null != onTagListChangedListener) && (null != spanSizes)) {
                List<TagSpan> oldTags = new ArrayList<>(spanSizes.keySet());
                List<TagSpan> spans = Arrays.asList(getTagSpans());

                for (TagSpan span : spans) {
                    if (!oldTags.contains(span)) {
                        onTagListChangedListener.onTagAdded(span.getTag());
                    }
                }
                for (TagSpan span : oldTags) {
                    if (!spans.contains(span)) {
                        onTagListChangedListener.onTagRemoved(span.getTag());
                    }
                }
            }
            spanSizes = null;
            updateClearButton();
        }
    }

    static final class MoreTagSpan extends ImageSpan {
        private MoreTagSpan(Drawable drawable) {
            super(drawable);
        }

        public static MoreTagSpan create(Context context, Paint paint, int moreCount, MoreTagStyle moreTagStyle) {

            // The baseline centres the text box vertically. Example: height 40 and text height 20
            // give a baseline of 30.
            String text = String.format(moreTagStyle.text, moreCount);
            TextPaint textPaint = new TextPaint(paint);
            textPaint.setTextSize(moreTagStyle.textSize);
            textPaint.setColor(moreTagStyle.textColor);

            Rect box = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), box);
            final int width = moreTagStyle.paddingLeft + box.width() + moreTagStyle.paddingRight;
            final int height = moreTagStyle.height;
            Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            c.drawText(text, 0, text.length(), 0, height - ((height - box.height()) / 2), textPaint);

            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), b);
            drawable.setBounds(0, 0, width, height);

            return new MoreTagSpan(drawable);
        }
    }

    /**
     * The view is held weakly so a finished task does not act on a view that has been collected.
     */
    private abstract static class TagDataTask extends AsyncTask<Void, Void, Boolean> {
        protected final WeakReference<TagTextView> viewRef;

        public TagDataTask(TagTextView view) {
            super();
            viewRef = new WeakReference<>(view);
        }
    }
}
