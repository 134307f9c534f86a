/*
 * Stacks one content view over nested layouts of the same type that act as hidden drawers, and
 * shows at most one drawer at a time, directly below the content. Every added child goes through
 * registerChild, which puts it either in the content slot or in the drawer map keyed by view id.
 * openDrawer and closeDrawer either set visibility directly or hand off to the DrawerAnimator,
 * then update activeDrawer and notify listeners. While isDrawerOpen holds, onMeasure and onLayout
 * grow the height and stack content and drawer. Nested layouts take the root's vertical gravity
 * and wire a click handle in their parent on attach.
 */
package com.garrobex.ui.actionbarlayout;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* ActionBarLayout is a layout meant for building an ActionBar.
 *
 * It holds at most one non-ActionBarLayout child, the content view.
 * ActionBarLayout children are treated as drawers: they start hidden and,
 * when opened, are laid out directly below the content view. A drawer can
 * be opened by clicking the view in its parent whose id is the drawer
 * handle id.
 *
 * While no drawer is open, children are laid out with the normal
 * FrameLayout behavior. */

public class ActionBarLayout extends FrameLayout {
    ////////////////////////////////////////////////////////////////////////////////
    // SavedState

    public static class SavedState extends BaseSavedState {
        /**
         * Drawer ids in the drawer map's key order, filled in by onSaveInstanceState after
         * construction; restore hands them back to drawers by position.
         */
        protected final int[] childIds;
        protected final int openDrawerId;

        /**
         * Only sizes childIds; the caller fills in the entries.
         */
        public SavedState(Parcelable superState, int drawerCount, int openDrawerId) {
            super(superState);
            this.childIds = new int[drawerCount];
            this.openDrawerId = openDrawerId;
        }

        public SavedState(Parcel in) {
            super(in);
            // The length is read first so the array has the right size before readIntArray fills
            // it.
            this.childIds = new int[in.readInt()];
            in.readIntArray(this.childIds);
            this.openDrawerId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Field order must match the Parcel constructor: length, then ids, then the open
            // drawer id.
            super.writeToParcel(out, flags);
            out.writeInt(this.childIds.length);
            out.writeIntArray(this.childIds);
            out.writeInt(this.openDrawerId);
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

    ////////////////////////////////////////////////////////////////////////////////
    // DrawerAnimator

    public interface DrawerAnimator {
        /**
         * Called by openDrawer only when animated; on this path openDrawer does not set
         * visibility, so making the drawer visible is up to the animator.
         */
        public void animateOpen(ActionBarLayout contentActionBarLayout, ActionBarLayout drawerActionBarLayout);

        /**
         * Called by closeDrawer only when animated, in place of setting the drawer to GONE.
         */
        public void animateClose(ActionBarLayout contentActionBarLayout, ActionBarLayout drawerActionBarLayout);

        /**
         * Invoked at the end of every onMeasure and onLayout without a null check, so an animator
         * must be set before the first measure pass.
         */
        public void onMeasured(ActionBarLayout actionBarLayout);

        public void onLaidOut(ActionBarLayout actionBarLayout);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // DrawerListener

    public interface DrawerListener {
        /**
         * Fired after activeDrawer has been updated, for both animated and direct opens.
         */
        void onDrawerOpened(ActionBarLayout contentActionBarLayout, ActionBarLayout drawerActionBarLayout);

        void onDrawerClosed(ActionBarLayout contentActionBarLayout, ActionBarLayout drawerActionBarLayout);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ActionBarLayout

    protected ActionBarLayout() {
        super(null);
    }

    public ActionBarLayout(Context context) {
        super(context);
    }

    public ActionBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The single child that is not an ActionBarLayout; null when none is registered.
     */
    protected View contentView;
    /**
     * Drawers keyed by view id; SparseArray keeps its keys sorted, and that order is the one used
     * by save and restore.
     */
    protected SparseArray<ActionBarLayout> drawers = new SparseArray<>();
    /**
     * Last drawer opened here; it counts as open only while it is also VISIBLE.
     */
    protected ActionBarLayout activeDrawer;
    protected DrawerAnimator animator;
    /**
     * Installed on the handle view inside the parent; a click asks the parent to open this layout
     * as a drawer, animated.
     */
    protected View.OnClickListener drawerHandleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((ActionBarLayout) getParent()).openDrawer(ActionBarLayout.this, true);
        }
    };
    protected Set<DrawerListener> drawerListeners = new HashSet<>();
    /**
     * -1 means no handle; any other value makes attach look up the handle in the parent.
     */
    protected int drawerHandleId = -1;
    /**
     * Holds Gravity.TOP or Gravity.BOTTOM once resolved; the initial 0 equals Gravity.NO_GRAVITY,
     * which marks it as not yet computed.
     */
    protected int orientation;

    protected static int gravityOfRelativeParams(RelativeLayout.LayoutParams params) {
        // Rules are checked in priority order, parent-bottom first: params with both
        // ALIGN_PARENT_BOTTOM and ALIGN_PARENT_TOP give BOTTOM, and params with no rules fall
        // through to TOP.
        int[] rules = params.getRules();

        int result;
        if (rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == RelativeLayout.TRUE) result = Gravity.BOTTOM;
        else if (rules[RelativeLayout.ALIGN_PARENT_TOP] == RelativeLayout.TRUE) result = Gravity.TOP;
        else if (rules[RelativeLayout.ALIGN_BOTTOM] != 0) result = Gravity.BOTTOM;
        else if (rules[RelativeLayout.ALIGN_TOP] == RelativeLayout.TRUE) result = Gravity.TOP;
        else result = Gravity.TOP;

        return result;
    }

    protected static int gravityOfLinearParams(LinearLayout parent, LinearLayout.LayoutParams params, ActionBarLayout actionBarLayout) {
        int gravity = -1;

        // In a vertical LinearLayout, being the last child means sitting at the bottom; any other
        // position counts as TOP.
        if (parent.getOrientation() == LinearLayout.VERTICAL) {
            if (parent.getChildAt(parent.getChildCount() - 1) == actionBarLayout) {
                gravity = Gravity.BOTTOM;
            }
            else gravity = Gravity.TOP;
        }
        else {
            // in horizontal linears, the gravity is baked into the LayoutParams on the parent
            gravity = (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
        }

        return gravity;
    }

    protected static int gravityOfFrameParams(FrameLayout.LayoutParams flParams) {
        // Masks off the horizontal bits, so BOTTOM|CENTER_HORIZONTAL still yields BOTTOM; anything
        // else, including no gravity, yields TOP.
        return (flParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? Gravity.BOTTOM : Gravity.TOP;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Each child added through addView is sorted into the drawer map or the content slot.
        registerChild(child, params);
    }

    public void openDrawerById(int drawerId, boolean animated) {
        ActionBarLayout drawer = this.drawers.get(drawerId);
        // Only drawers registered in this layout can be opened by id.
        if (drawer == null) throw new IllegalArgumentException("openDrawerById(): don't have this id: " + drawerId);
        openDrawer(drawer, animated);
    }

    public void setAnimator(DrawerAnimator animator) {
        this.animator = animator;
    }

    public void setDrawerHandleId(int drawerHandleId) {
        this.drawerHandleId = drawerHandleId;
        // Before attach, onAttachedToWindow installs the handle instead.
        if (isAttachedToWindow()) setupDrawerHandle();
    }

    public ActionBarLayout getRootActionBarLayout() {
        ViewParent parent = getParent();
        ActionBarLayout result = this;

        // Climbs while the parent is an ActionBarLayout, so the result is the outermost one in the
        // chain; a layout with no such parent returns itself.
        while (parent instanceof ActionBarLayout) {
            result = (ActionBarLayout) parent;
            parent = result.getParent();
        }

        return result;
    }

    public View getContentView() {
        return this.contentView;
    }

    public int getDrawerHandleId() {
        return this.drawerHandleId;
    }

    public int getOrientation() {
        return this.orientation;
    }

    public boolean isDrawerOpen() {
        // An animated open leaves visibility to the animator, so until the drawer is shown,
        // measure and layout treat it as closed.
        return (this.activeDrawer != null) && (this.activeDrawer.getVisibility() == View.VISIBLE);
    }

    public DrawerAnimator getAnimator() {
        return this.animator;
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        boolean result = super.addViewInLayout(child, index, params, preventRequestLayout);
        // Covers children added during layout, which do not pass through addView.
        registerChild(child, params);
        return result;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ActionBarLayout root = getRootActionBarLayout();

        if (root == this) {
            // Only the root resolves orientation, and only once, from the type of layout params
            // its parent gave it; any other params type leaves it at NO_GRAVITY.
            if (this.orientation == Gravity.NO_GRAVITY) {
                ViewGroup parent = (ViewGroup) getParent();
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params instanceof RelativeLayout.LayoutParams) {
                    this.orientation = gravityOfRelativeParams((RelativeLayout.LayoutParams) params);
                }
                else if ((parent instanceof LinearLayout) && (params instanceof LinearLayout.LayoutParams)) {
                    this.orientation = gravityOfLinearParams((LinearLayout) parent, (LinearLayout.LayoutParams) params, this);
                }
                else if (params instanceof FrameLayout.LayoutParams) {
                    this.orientation = gravityOfFrameParams((FrameLayout.LayoutParams) params);
                }
            }
        }
        else {
            // Nested layouts copy the root's value, so the whole chain shares one orientation.
            this.orientation = root.getOrientation();
        }

        // setupDrawerHandle throws unless the parent is an ActionBarLayout, so a root must keep
        // drawerHandleId at -1.
        if (this.drawerHandleId != -1) setupDrawerHandle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.isDrawerOpen()) {
            // height covers the content view plus the open drawer; width is kept
            int drawerHeight = this.activeDrawer.getMeasuredHeight();
            // Example: a content view measured at 56 px and a drawer at 48 px give a height of 104
            // px; with no content view the height is just the drawer's.
            int totalHeight = this.contentView != null ? drawerHeight + this.contentView.getMeasuredHeight() : drawerHeight;
            setMeasuredDimension(getMeasuredWidth(), totalHeight);
        }

        this.animator.onMeasured(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // with a drawer open, the content view goes on top and the drawer right below it

        if (this.isDrawerOpen()) {
            // Positions are relative to this view and ignore padding and layout params; other
            // children are not laid out in this branch.
            int currentTop = 0;
            if (this.contentView != null) {
                currentTop = this.contentView.getMeasuredHeight();
                this.contentView.layout(0, 0, this.contentView.getMeasuredWidth(), currentTop);
            }
            // Continuing the example, the content spans 0 to 56 and the drawer spans 56 to 104.
            this.activeDrawer.layout(0, currentTop, this.activeDrawer.getMeasuredWidth(), currentTop + this.activeDrawer.getMeasuredHeight());
        }
        else {
            super.onLayout(changed, l, t, r, b);
        }

        this.animator.onLaidOut(this);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        int drawerCount = this.drawers.size();

        // With no drawers the superclass state is returned as is, and restore takes the plain
        // path.
        if (drawerCount > 0) {
            // The open drawer is saved by id, or as NO_ID when none has been opened.
            SavedState ss = new SavedState(superState, drawerCount, this.activeDrawer == null ? NO_ID : this.activeDrawer.getId());

            for (int i = 0; i < drawerCount; i++) {
                ss.childIds[i] = this.drawers.keyAt(i);
            }

            return ss;
        }
        else {
            return superState;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
        }
        else {
            SavedState ss = (SavedState) state;
            super.onRestoreInstanceState(ss.getSuperState());

            int[] childIds = ss.childIds;

            // Takes the first childIds.length drawers in current key order and gives them the
            // saved ids by position; for example, drawers keyed {5: A, 9: B} with saved ids [2, 3]
            // end up as {2: A, 3: B}.
            ActionBarLayout[] children = new ActionBarLayout[childIds.length];
            for (int i = 0, l = childIds.length; i < l; i++) {
                children[i] = this.drawers.valueAt(i);
            }
            // All old keys are removed before any new id is put, so a saved id equal to another
            // drawer's current key cannot overwrite that drawer.
            for (ActionBarLayout child : children) {
                this.drawers.remove(child.getId());
            }
            for (int i = 0, l = childIds.length; i < l; i++) {
                ActionBarLayout child = children[i];
                int newId = childIds[i];
                child.setId(newId);
                this.drawers.put(newId, child);
            }

            int openDrawerId = ss.openDrawerId;
            // Reopened without animation, so the drawer is VISIBLE at once.
            if (openDrawerId != NO_ID) this.openDrawerById(openDrawerId, false);
        }
    }

    protected void registerChild(View child, ViewGroup.LayoutParams params) {
        // Pruning first frees the content slot if the old content view was detached, so a
        // replacement does not trip the one-content-child check.
        this.removeDetachedChildren();

        if (child instanceof ActionBarLayout) {
            this.addDrawer((ActionBarLayout) child);
        }
        else {
            this.setContentChild(child);
        }
    }

    protected void removeDetachedChildren() {
        int count = this.drawers.size();
        // Ids are collected first and removed afterwards, because removing while walking by index
        // would shift the later entries.
        List<Integer> ids = new ArrayList<>(count);

        for (int i = 0; i < count; i++) {
            if (this.drawers.valueAt(i).getParent() != this) {
                ids.add(this.drawers.keyAt(i));
            }
        }

        for (int id : ids) {
            this.removeDrawer(this.drawers.get(id));
        }
        ids.clear();

        if ((this.contentView != null) && (this.contentView.getParent() != this)) {
            this.clearContentChild(this.contentView);
        }
    }

    /**
     * Drawers are keyed by id, so a view without one is given a generated id here.
     */
    protected int ensureViewId(View view) {
        int viewId = view.getId();
        if (viewId == NO_ID) {
            viewId = generateViewId();
            view.setId(viewId);
        }
        return viewId;
    }

    protected void addDrawer(ActionBarLayout drawer) {
        // Drawers start hidden and become visible only through openDrawer or the animator.
        drawer.setVisibility(View.GONE);
        this.drawers.put(ensureViewId(drawer), drawer);

        // keep the content view stacked above the drawers
        if (this.contentView != null) this.contentView.bringToFront();
    }

    protected void setContentChild(View child) {
        if (this.contentView != null) {
            throw new IllegalStateException("onContentChildAdded(): ActionBarLayout only supports 1 non-ActionBarLayout child at a time");
        }
        this.contentView = child;
    }

    protected void removeDrawer(ActionBarLayout drawer) {
        // Removes by the drawer's current id, so this relies on that id still matching its key.
        this.drawers.remove(drawer.getId());
    }

    protected void clearContentChild(View child) {
        if (this.contentView == null) throw new IllegalStateException("onContentChildRemoved(): don't have a content child");
        this.contentView = null;
    }

    protected void openDrawer(ActionBarLayout drawer, boolean animated) {
        if (drawer.getParent() != this) {
            throw new IllegalStateException("openDrawer(): given actionBarLayout is not a child");
        }
        // Reopening the active drawer does nothing and fires no listener.
        if (this.activeDrawer == drawer) return;

        if (this.activeDrawer != null) {
            // The previous drawer closes with the same animated flag before the new one opens, so
            // listeners see the close before the open.
            this.closeDrawer(this.activeDrawer, animated);
        }

        if (animated) this.animator.animateOpen(this, drawer);
        else drawer.setVisibility(View.VISIBLE);

        this.activeDrawer = drawer;

        for (DrawerListener listener : this.drawerListeners) {
            listener.onDrawerOpened(this, drawer);
        }
    }

    protected void closeDrawer(ActionBarLayout drawer, boolean animated) {
        if (drawer.getParent() != this) {
            throw new IllegalStateException("closeDrawer(): given actionBarLayout is not a child");
        }
        // The early return checks whether this layout's active drawer is visible, not whether the
        // given drawer is.
        if (!this.isDrawerOpen()) return;

        if (animated) this.animator.animateClose(this, drawer);
        else drawer.setVisibility(View.GONE);

        this.activeDrawer = null;

        for (DrawerListener listener : this.drawerListeners) {
            listener.onDrawerClosed(this, drawer);
        }
    }

    protected void setupDrawerHandle() {
        ViewParent nativeParent = getParent();
        if (!(nativeParent instanceof ActionBarLayout)) {
            throw new IllegalArgumentException("setupDrawerHandle(): called when this ActionBarLayout doesn't have an ActionBarLayout parent");
        }

        ActionBarLayout actionBarParent = (ActionBarLayout) nativeParent;

        // findViewById searches the parent's whole subtree; if no view has the id, no handle is
        // wired.
        View handle = actionBarParent.findViewById(this.drawerHandleId);
        if (handle != null) handle.setOnClickListener(this.drawerHandleClickListener);
    }
}
