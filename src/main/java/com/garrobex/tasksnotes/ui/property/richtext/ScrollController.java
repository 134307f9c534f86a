/*
 * Keeps the editor's caret inside a visible band of the nearest enclosing ScrollView. A global
 * layout listener on the root view finds that ScrollView on the first layout and recomputes the
 * band, topBound to bottomBound. It scrolls when the ScrollView height or the web view offset has
 * changed. RichTextEditor calls scrollToCursor after a content reset to follow caret moves, and
 * both paths scroll by how far the caret lies outside the band.
 */
package com.garrobex.tasksnotes.ui.property.richtext;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.editablewebview.EditableWebView;

class ScrollController {
    private Rect lastCursorRect;
    /**
     * Web view top relative to the ScrollView, summed by offsetTop.
     */
    private int scrollOffset;

    private int topBound;
    private int bottomBound;

    private final View anchorView;
    private ScrollView scrollView;
    private final EditableWebView webView;
    private final int bottomPadding;
    /**
     * Twice the height of the theme's left select handle, or 0 when no drawable is found; it
     * narrows the band at both ends.
     */
    private int selectHandleHeight = 0;
    /**
     * Together with lastHeight, holds the values seen by the last adjustScroll; a layout that
     * changes neither of them does not scroll.
     */
    private int lastOffset;
    private int lastHeight;

    ScrollController(Activity activity, View anchorView, EditableWebView webView, int bottomPadding) {
        this.anchorView = anchorView;
        this.webView = webView;
        this.bottomPadding = bottomPadding;

        View rootView = webView.getRootView();
        if (rootView.getViewTreeObserver().isAlive()) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ScrollController.this.onLayoutChanged();
                }
            });
        }

        TypedArray a = activity.obtainStyledAttributes(new int[] {android.R.attr.textSelectHandleLeft});
        int leftHandleResource = a.getResourceId(a.getIndex(0), 0);
        a.recycle();

        Drawable selectHandle = activity.getDrawable(leftHandleResource);
        if (selectHandle != null) {
            selectHandleHeight = 2 * selectHandle.getIntrinsicHeight();
        }
    }

    public void scrollToCursor() {
        Rect cursorRect = this.webView.getCursorRect();
        if (cursorRect == null) {
            return;
        }
        // The first call only records the caret, since there is nothing yet to compare with;
        // collapsed rects with top at or below bottom are ignored.
        if (this.lastCursorRect == null) {
            this.lastCursorRect = new Rect(cursorRect);
            return;
        } else if (cursorRect.top >= cursorRect.bottom) {
            return;
        }

        // Calculate the current cursor position including the number of pixels the document
        // is currently offset from the top of the view.
        int currentCursor;
        // A changed bottom edge is followed by the bottom, and a move that keeps the bottom is
        // followed by the top; an unchanged rect does nothing. For example, scrollOffset 100,
        // bottom 900 and scrollY 200 give 800, and with bottomBound 700 the view scrolls down by
        // 100.
        if (this.lastCursorRect.bottom != cursorRect.bottom) {
            currentCursor = this.scrollOffset + cursorRect.bottom - this.scrollView.getScrollY();
        } else if (this.lastCursorRect.top != cursorRect.top ||
                this.lastCursorRect.left != cursorRect.left ||
                this.lastCursorRect.right != cursorRect.right) {
            currentCursor = this.scrollOffset + cursorRect.top - this.scrollView.getScrollY();
        } else {
            return;
        }

        if (currentCursor <= this.topBound) {
            this.scrollView.smoothScrollBy(0, currentCursor - this.topBound);
        } else if (currentCursor >= this.bottomBound) {
            this.scrollView.smoothScrollBy(0, currentCursor - this.bottomBound);
        }
        this.lastCursorRect.left = cursorRect.left;
        this.lastCursorRect.top = cursorRect.top;
        this.lastCursorRect.right = cursorRect.right;
        this.lastCursorRect.bottom = cursorRect.bottom;
    }

    /**
     * Runs only when the ScrollView height or the web view offset changed, as on a window resize.
     * With the caret inside the band and the web view focused, it scrolls to the present position
     * and stops nested scrolling instead of scrolling by a delta.
     */
    private void adjustScroll() {
        int scrollHeight = this.scrollView.getHeight();
        int top = offsetTop(this.webView, this.scrollView);
        if (this.lastHeight != scrollHeight || this.lastOffset != top) {
            this.lastOffset = top;
            this.lastHeight = scrollHeight;
            int delta = computeScrollDelta();
            if (delta == 0 && this.scrollView.findFocus() == this.webView) {
                this.scrollView.smoothScrollTo(this.scrollView.getScrollX(), this.scrollView.getScrollY());
                this.scrollView.stopNestedScroll();
            } else {
                this.scrollView.smoothScrollBy(0, delta);
            }
        }
    }

    /**
     * Positive when the caret bottom is below bottomBound, negative when it is above topBound, and
     * 0 inside the band or with no caret. For example, offset 50, bottom 300, scrollY 0 and
     * topBound 400 give 350 − 400 = −50.
     */
    private int computeScrollDelta() {
        Rect cursorRect = this.webView.getCursorRect();
        if (cursorRect == null) {
            return 0;
        }

        // Caret position within the visible area is scrollOffset (which already includes the web
        // view top) plus the cursor bottom, minus scrollY.
        int currentCaretPos = (this.scrollOffset + cursorRect.bottom) - this.scrollView.getScrollY();
        int actualCaretPos = (this.scrollOffset + cursorRect.bottom) - this.scrollView.getScrollY();
        if (actualCaretPos > this.bottomBound) {
            return actualCaretPos - this.bottomBound;
        }
        if (currentCaretPos < this.topBound) {
            return currentCaretPos - this.topBound;
        }
        return 0;
    }

    private void onLayoutChanged() {
        // The ScrollView is looked up lazily, on the first layout after the web view is attached.
        if (this.scrollView == null) {
            findScrollView();
        }
        updateBounds();
        adjustScroll();
    }

    private void updateBounds() {
        this.scrollOffset = offsetTop(this.webView, this.scrollView);
        this.topBound = offsetTop(this.webView, this.anchorView) + this.selectHandleHeight;
        // For example, height 1000, a handle height of 60 and padding 48 give 892.
        this.bottomBound = (this.scrollView.getHeight() - this.selectHandleHeight) - this.bottomPadding;
    }

    /**
     * Takes the nearest ScrollView ancestor below the root. With no parent it returns and leaves
     * scrollView null; with a parent but no ScrollView it throws.
     */
    private void findScrollView() {
        ViewParent parent = this.webView.getParent();
        if (parent != null) {
            View rootView = this.webView.getRootView();
            while (parent != null && parent != rootView) {
                if (parent instanceof ScrollView) {
                    this.scrollView = (ScrollView) parent;
                    break;
                }
                parent = parent.getParent();
            }
            if (this.scrollView == null) {
                throw new IllegalStateException("No Scrollview found *sad face*");
            }
        }
    }

    /**
     * Sums getTop of the view and of each View ancestor below stopAt; if stopAt is not an
     * ancestor, the sum runs to the top of the tree.
     */
    private int offsetTop(View view, View stopAt) {
        if (view == null) {
            Logger.e("RTEScrollController", "Null view. Returning 0 for top.");
            return 0;
        } else if (view == stopAt) {
            return 0;
        } else {
            int top = view.getTop();
            for (ViewParent parent = view.getParent(); parent != null && parent != stopAt; parent = parent.getParent()) {
                if (parent instanceof View) {
                    top += ((View) parent).getTop();
                }
            }
            return top;
        }
    }
}
