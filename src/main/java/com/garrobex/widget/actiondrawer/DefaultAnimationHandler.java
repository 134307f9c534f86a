/*
 * Drives a drawer below a bar of buttons in a RecyclerView: a bar click updates the selection
 * trackers, then opens, switches or closes the drawer by animating drawerView's height to the bar
 * height plus the nested view's height, or to zero. Clicks arrive through two DrawerActionListener
 * callbacks, routed to onButtonClick for the bar and onDrawerItemClick for drawer items, and
 * clicks are dropped while a height animation runs. The drawer state, the open nested view and the
 * selected button are shared by all of these paths. For saving, updateSelectionIds copies the
 * trackers into plain ids that writeToParcel stores; after restoring, bindViews must run before
 * any click, since it rebuilds the trackers and the open view from those ids.
 */
package com.garrobex.widget.actiondrawer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.garrobex.widget.actiondrawer.button.BaseActionButton;

/**
 * Animates a drawer open and closed below a bar of buttons and keeps track of the selected buttons, so that the
 * state can be written to a Parcel and restored later.
 */
public class DefaultAnimationHandler implements ActionDrawerHost {

    /**
     * The bar whose height is added to the open nested view's height to size drawerView.
     */
    private RecyclerView recyclerView;

    /**
     * Its layout params must be FrameLayout.LayoutParams, since the height is set through that
     * cast both when resizing and when animating.
     */
    private View drawerView;

    /**
     * Id of the button whose drawer is open, or -1 when none; onDrawerItemClick passes it to the
     * trackers as the parent of the chosen child.
     */
    private int selectedButtonId = -1;

    /**
     * These four ids are -1 when nothing is selected. They are only filled by updateSelectionIds
     * and by the Parcel constructor, and bindViews reads them to rebuild the trackers.
     */
    private int primaryId = -1;

    private int primaryChildId = -1;

    private int secondaryId = -1;

    private int secondaryChildId = -1;

    private ButtonSelectionTracker primarySelection;

    private MultiSelectionTracker secondarySelection;

    private int animationDuration;

    private int fadeDuration;

    private OpenOnLayoutListener openListener;

    private ResizeOnLayoutListener resizeListener;

    private DrawerState state = DrawerState.CLOSED;

    /**
     * The nested view now shown in the drawer, or null when closed; openDrawer cross-fades from it
     * to a new view.
     */
    private View openView = null;

    /**
     * UI state of the button whose drawer is open; its expanded flag is cleared whenever another
     * drawer opens or this one closes.
     */
    private ButtonDataUIState selectedUIState;

    /**
     * Returned as the primary listener and routes clicks to the bar handling, while
     * instantCallback routes them to the drawer item handling.
     */
    private DrawerActionListener animatedCallback;

    private DrawerActionListener instantCallback;

    /**
     * ANIMATING_TO_HEIGHT and ANIMATING_CLOSED hold while animateHeight runs; clicks are dropped
     * in those states and writeToParcel stores the state they lead to.
     */
    private enum DrawerState {
        CLOSED, OPENED, ANIMATING_TO_HEIGHT, ANIMATING_CLOSED
    }

    public DefaultAnimationHandler(RecyclerView recyclerView, View drawerView, int animationDuration,
                                   int fadeDuration) {
        this.recyclerView = recyclerView;
        this.drawerView = drawerView;
        this.animationDuration = animationDuration;
        this.fadeDuration = fadeDuration;
        // The trackers start empty here; bindViews later replaces them with trackers seeded from
        // stored ids.
        primarySelection = new ButtonSelectionTracker(recyclerView);
        secondarySelection = new MultiSelectionTracker(recyclerView);
        openListener = new OpenOnLayoutListener();
        resizeListener = new ResizeOnLayoutListener();
        animatedCallback = new AnimatedCallback();
        instantCallback = new InstantCallback();
    }

    /**
     * Tells the handler which views it works with and restores the selected buttons and the open drawer
     * from the ids stored in this handler.
     * @param recyclerView the bar of buttons
     * @param drawerView the view whose height is animated
     */
    protected void bindViews(RecyclerView recyclerView, View drawerView) {
        this.recyclerView = recyclerView;
        this.drawerView = drawerView;

        ButtonData primary = null;
        ButtonData secondary = null;
        ButtonData primaryChild = null;
        ButtonData secondaryChild = null;

        // Only a ButtonAdapter can be searched; otherwise both trackers are built with null
        // selections.
        if (this.recyclerView.getAdapter() instanceof ButtonAdapter) {
            // Only top-level buttons and their direct children are matched, so an id stored deeper
            // than one level is not found. If more than one button is expanded and has a drawer,
            // the last one in the list sets openView.
            for (ButtonData button : ((ButtonAdapter) this.recyclerView.getAdapter()).getButtons()) {
                if (primaryId == button.getId()) {
                    primary = button;
                }
                if (secondaryId == button.getId()) {
                    secondary = button;
                }
                if(selectedButtonId == button.getId()) {
                    selectedUIState = button.getButtonDataUIState();
                }
                if(button.getButtonDataUIState() != null &&
                        button.getButtonDataUIState().isExpanded()  &&
                        button.getDrawer() != null) {
                    openView = button.getDrawer().getNestedRecyclerView();
                }
                if (button.getChildren() == null) {
                    continue;
                }
                for (ButtonData child : button.getChildren()) {
                    if (primaryChildId == child.getId()) {
                        primaryChild = child;
                    }
                    if (secondaryChildId == child.getId()) {
                        secondaryChild = child;
                    }
                }
            }
        }
        this.primarySelection = new ButtonSelectionTracker(this.recyclerView, primary, primaryChild);
        this.secondarySelection = new MultiSelectionTracker(this.recyclerView, secondary, secondaryChild);
        // Sizes drawerView to the restored openView once the bar is laid out, so that its height
        // is known.
        resizeListener.attachTo(this.recyclerView);
    }

    /**
     * Defers opening until the nested view has a measured height, because openDrawer needs that
     * height to compute the target size.
     */
    private class OpenOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View.OnClickListener clickListener;

        private View hiddenView;

        void openWhenLaidOut(View hiddenView, View.OnClickListener callback) {
            this.hiddenView = hiddenView;
            this.clickListener = callback;
            // An INVISIBLE view still takes part in layout and has a height, so it can open at
            // once. Otherwise it is made INVISIBLE, which gets it laid out without showing it, and
            // the open runs on the next global layout.
            if (this.hiddenView.getVisibility() == View.INVISIBLE) {
                onGlobalLayout();
            } else {
                this.hiddenView.getViewTreeObserver().addOnGlobalLayoutListener(this);
                this.hiddenView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onGlobalLayout() {
            // Removing itself first makes each request one-shot; the fields are then cleared so
            // the view is not held after opening.
            hiddenView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            openDrawer(hiddenView, clickListener);
            this.hiddenView = null;
            this.clickListener = null;
        }
    }

    /**
     * One-shot listener that resizes the drawer for the restored openView, either at once or after
     * the next layout of the attached view.
     */
    private class ResizeOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View attachedView;

        void attachTo(View view) {
            // Only one view is watched at a time, so a previous registration is removed before
            // attaching to the new view.
            if (this.attachedView != null) {
                this.attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            this.attachedView = view;
            if (this.attachedView.getVisibility() == View.VISIBLE && this.attachedView.isLaidOut()) {
                onGlobalLayout();
            } else {
                this.attachedView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            }
        }

        @Override
        public void onGlobalLayout() {
            if (attachedView != null) {
                attachedView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                attachedView = null;
            }
            resizeDrawerView();
        }
    }

    /**
     * Sets drawerView without animation to the bar height plus openView's height, e.g. a 56 px bar
     * and a 200 px drawer give 256 px. Does nothing when no drawer is open.
     */
    private void resizeDrawerView() {
        if(openView != null) {
            this.openView.setVisibility(View.VISIBLE);
            int height = openView.getHeight() + this.recyclerView.getHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.drawerView.getLayoutParams();
            params.height = height;
            this.drawerView.setLayoutParams(params);
        }
    }

    /**
     * Copies the trackers' current selections into the id fields that writeToParcel stores; call
     * it before saving, or the parcel holds ids from the last call or from restore.
     */
    protected void updateSelectionIds() {
        primaryId = -1;
        primaryChildId = -1;
        secondaryId = -1;
        secondaryChildId = -1;
        if (primarySelection.getSelectedButton() != null) {
            primaryId = primarySelection.getSelectedButton().getId();
        }
        if (primarySelection.getSelectedNestedButton() != null) {
            primaryChildId = primarySelection.getSelectedNestedButton().getId();
        }
        if (secondarySelection.getSelectedButton() != null) {
            secondaryId = secondarySelection.getSelectedButton().getId();
        }
        if (secondarySelection.getSelectedNestedButton() != null) {
            secondaryChildId = secondarySelection.getSelectedNestedButton().getId();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly.
        dest.writeInt(selectedButtonId);
        dest.writeInt(animationDuration);
        dest.writeInt(fadeDuration);
        // A running animation cannot be resumed, so it is saved as the state it leads to: opening
        // as OPENED, closing as CLOSED.
        dest.writeString((state == DrawerState.ANIMATING_TO_HEIGHT ? DrawerState.OPENED
                : state == DrawerState.ANIMATING_CLOSED ? DrawerState.CLOSED : state).name());
        dest.writeInt(primaryId);
        dest.writeInt(primaryChildId);
        dest.writeInt(secondaryId);
        dest.writeInt(secondaryChildId);
    }

    /**
     * Leaves recyclerView, drawerView and both trackers null; bindViews must be called before any
     * click or layout reaches this handler.
     */
    protected DefaultAnimationHandler(Parcel in) {
        openListener = new OpenOnLayoutListener();
        animatedCallback = new AnimatedCallback();
        instantCallback = new InstantCallback();
        selectedButtonId = in.readInt();
        animationDuration = in.readInt();
        fadeDuration = in.readInt();
        state = DrawerState.valueOf(in.readString());
        primaryId = in.readInt();
        primaryChildId = in.readInt();
        secondaryId = in.readInt();
        secondaryChildId = in.readInt();
        resizeListener = new ResizeOnLayoutListener();
    }

    /**
     * Only OPENED and CLOSED are accepted; any other state throws. Closing calls deselectPrimary
     * on the primary tracker before the close starts.
     */
    private void toggleDrawer(DrawerState drawerState, final View view, final View.OnClickListener clickListener) {
        if (drawerState == DrawerState.OPENED) {
            openListener.openWhenLaidOut(view, clickListener);
        } else if (drawerState == DrawerState.CLOSED) {
            if(this.primarySelection != null) {
                this.primarySelection.deselectPrimary();
            }
            closeDrawer(view, clickListener);
        } else {
            throw new IllegalArgumentException("Unhandled drawer state : " + drawerState);
        }
    }

    private void setState(DrawerState drawerState) {
        state = drawerState;
    }

    private DrawerState getState() {
        return state;
    }

    /**
     * The state is set before starting, so isAnimating blocks clicks for the whole animation. The
     * start value is drawerView's current height, so the animation continues from wherever the
     * drawer is. The end wrapper removes the animator's listeners before calling endListener.
     */
    private void animateHeight(int height, DrawerState drawerState, final AnimatorListenerAdapter endListener) {
        setState(drawerState);
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(drawerView.getHeight(), height);
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                valueAnimator.removeAllListeners();
                endListener.onAnimationEnd(animation);
            }
        });
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the animated value as the layout height, which requests a new
                // layout of drawerView.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) drawerView.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                drawerView.setLayoutParams(params);
            }
        });
        valueAnimator.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
        valueAnimator.setDuration(animationDuration);
        valueAnimator.start();
    }

    private void crossFade(final View outView, View inView) {
        // Both fades run for fadeDuration at the same time, separately from any height animation.
        inView.setAlpha(0f);
        inView.setVisibility(View.VISIBLE);
        // View.animate returns the same animator for a view each time, so clearing the listener
        // keeps an end listener left from an earlier fade-out from hiding inView.
        inView.animate().alpha(1f).setDuration(fadeDuration).setListener(null);
        final ViewPropertyAnimator outAnimator = outView.animate();
        outAnimator.alpha(0f).setDuration(fadeDuration).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The faded view is hidden and its alpha reset to 1, so it is opaque when it is
                // next made visible without a fade.
                outView.setVisibility(View.GONE);
                outView.setAlpha(1f);
                outAnimator.setListener(null);
            }
        });
    }

    private void closeDrawer(final View drawerView, final View.OnClickListener clickListener) {
        // When already closed there is nothing to animate, so the listener runs at once.
        if (getState() == DrawerState.CLOSED) {
            invokeListener(drawerView, clickListener);
            return;
        }
        animateHeight(0, DrawerState.ANIMATING_CLOSED, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                // Cleanup happens only when the animation ends, and the state becomes CLOSED
                // before the listener runs, so the listener sees a closed drawer.
                if(drawerView != null) {
                    drawerView.setVisibility(View.GONE);
                }
                if (openView != null && openView.getVisibility() == View.VISIBLE) {
                    openView.setVisibility(View.GONE);
                }
                openView = null;
                selectedButtonId = -1;
                if(selectedUIState != null) {
                    selectedUIState.setExpanded(false);
                }
                setState(DrawerState.CLOSED);
                invokeListener(drawerView, clickListener);
            }
        });
    }

    private void openDrawer(final View newView, final View.OnClickListener clickListener) {
        // A button without a nested view gives null here; nothing opens and the click listener is
        // not called.
        if (newView == null) {
            return;
        }
        int viewHeight = recyclerView.getHeight();
        // Target height is the bar plus the nested view, e.g. 56 + 200 = 256.
        int drawerHeight = viewHeight + newView.getHeight();
        boolean animate = true;

        // Switching from one open drawer to another cross-fades the views, and the height animates
        // only when the two heights differ. With equal heights the state stays as it was and the
        // listener runs right away.
        if (openView != null && newView != null) {
            crossFade(openView, newView);
            animate = openView.getHeight() != newView.getHeight();
        } else {
            newView.setVisibility(View.VISIBLE);
        }
        openView = newView;
        if (animate) {
            animateHeight(drawerHeight, DrawerState.ANIMATING_TO_HEIGHT, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    super.onAnimationEnd(animation);
                    setState(DrawerState.OPENED);
                    invokeListener(newView, clickListener);
                }
            });
        } else {
            invokeListener(newView, clickListener);
        }
    }

    private void invokeListener(View viewToPass, View.OnClickListener clickListener) {
        if (clickListener != null) {
            clickListener.onClick(viewToPass);
        }
    }

    /**
     * Opens when the button has a drawer adapter and either the drawer is closed, or it is open
     * but this button's nested view is GONE or INVISIBLE. When the clicked button's own view is
     * showing the result is false, so a second click on it closes the drawer. A null drawerView is
     * never read, because isOpenable is false then and the checks short-circuit.
     */
    public boolean shouldOpen(final ButtonData buttonData, final View drawerView) {
        DefaultAnimationHandler.DrawerState currentState = getState();
        ButtonAdapter buttonAdapter = buttonData.getDrawer();
        final boolean isOpenable = buttonAdapter != null;
        final boolean shouldOpenClosed = isOpenable && currentState == DefaultAnimationHandler.DrawerState.CLOSED;
        final boolean shouldReopenHiddenView = currentState == DefaultAnimationHandler.DrawerState.OPENED && isOpenable
                && (drawerView.getVisibility() == View.GONE || drawerView.getVisibility() == View.INVISIBLE);
        return shouldOpenClosed || shouldReopenHiddenView;
    }

    private boolean isAnimating() {
        DefaultAnimationHandler.DrawerState currentState = getState();
        return  currentState == DefaultAnimationHandler.DrawerState.ANIMATING_TO_HEIGHT
                || currentState == DefaultAnimationHandler.DrawerState.ANIMATING_CLOSED;
    }

    /**
     * Should be called when a ButtonData view is clicked. Depending on the state will open or close the drawer
     * of the button.
     *
     * @param buttonData the clicked button
     * @param view the clicked view
     * @param clickListener called once the drawer has opened or closed
     */
    public void onButtonClick(final ButtonData buttonData, final View view, final View.OnClickListener clickListener) {
        // Dropping clicks during an animation keeps the state from changing under a running
        // animator.
        if(isAnimating()) {
            return;
        }
        ButtonAdapter buttonAdapter = buttonData.getDrawer();
        View drawerView = buttonAdapter != null ? buttonAdapter.getNestedRecyclerView() : null;
        // Selection only changes when the view is a BaseActionButton; other views still open or
        // close the drawer.
        if (view instanceof BaseActionButton) {
            BaseActionButton button = (BaseActionButton) view;
            if (buttonData.getType() == ButtonAdapter.ButtonType.BAR_NO_SELECTION.getValue()) {
                primarySelection.clearPrimarySelection();
                secondarySelection.handleNoSelection(buttonData, button, buttonData.getType());
            } else if (buttonData.getType() == ButtonAdapter.ButtonType.BAR_TOGGLE.getValue()) {
                button.setSelected(!button.isSelected());
                invokeListener(view, clickListener);
                return; //early return for toggle
            } else {
                // A normal bar button clears the secondary tracker and selects in the primary one,
                // telling it whether the button has a drawer.
                secondarySelection.clear();
                primarySelection.updateSelection(buttonData, button, drawerView != null);
            }
        }

        boolean shouldOpen = shouldOpen(buttonData, drawerView);

        // The previous button's expanded flag is cleared first, so the flag moves to the newly
        // opened button or is dropped.
        if(selectedUIState != null) {
            selectedUIState.setExpanded(false);
        }
        if(shouldOpen) {
            selectedButtonId = buttonData.getId();
            selectedUIState = buttonData.getButtonDataUIState();
            selectedUIState.setExpanded(true);
        } else {
            selectedButtonId = -1;
            selectedUIState = null;
        }
        DrawerState drawerState = shouldOpen ? DrawerState.OPENED : DrawerState.CLOSED;

        toggleDrawer(drawerState, drawerView, clickListener);
    }

    /**
     * Should be called when an child item in a Drawer is clicked. Will select the appropriate item in the Drawer
     * and close the Drawer;
     * @param buttonData Child/TertiaryButtonData
     * @param drawer Child RecyclerView
     * @param viewInItem Item in the child RecyclerView
     * @param clickListener Listener
     */
    public void onDrawerItemClick(ButtonData buttonData, View drawer, View viewInItem, View.OnClickListener clickListener) {
        if(isAnimating()) {
            return;
        }
        // When the secondary tracker has a selected bar button the child is recorded there,
        // otherwise in the primary tracker; selectedButtonId names the bar button whose drawer
        // holds the child.
        if (viewInItem instanceof BaseActionButton) {
            BaseActionButton button = (BaseActionButton) viewInItem;
            if (secondarySelection.getSelectedButtonView() != null) {
                secondarySelection.selectButton(buttonData, button, selectedButtonId);
            }else {
                primarySelection.selectButton(buttonData, button, selectedButtonId);
            }
        }
        // Choosing an item closes the drawer; the listener runs once the close animation ends, or
        // at once if already closed.
        toggleDrawer(DrawerState.CLOSED, drawer, clickListener);
    }

    /**
     * Updates the selection shown in the bar and in the drawer without opening or closing the drawer and
     * without triggering any callbacks.
     * @param view View from inside the BarView
     * @param buttonData the selected button
     * @param drawer view of the selected item in the drawer
     */
    public void onBarItemSelected(View view, ButtonData buttonData, View drawer) {


        // Unlike onButtonClick there is no animation check and no drawer toggle, and
        // updateSelection is told the button has no drawer.
        if (view instanceof BaseActionButton) {
            BaseActionButton button = (BaseActionButton) view;
            if (buttonData.getType() == ButtonAdapter.ButtonType.BAR_NO_SELECTION.getValue()) {
                primarySelection.clearPrimarySelection();
                secondarySelection.handleNoSelection(buttonData, button, buttonData.getType());
            } else if (buttonData.getType() == ButtonAdapter.ButtonType.BAR_TOGGLE.getValue()) {
                button.setSelected(!button.isSelected());
            }else {
                secondarySelection.clear();
                primarySelection.updateSelection(buttonData, button, false);
            }
        }

        // The id and UI state are recorded so a later item click or close treats this button as
        // the open one.
        if(buttonData != null) {
            selectedButtonId = buttonData.getId();
        }

        if(selectedButtonId != -1) {
            if(buttonData != null) {
                selectedUIState = buttonData.getButtonDataUIState();
            }
        }

        // The child is found by comparing each child id with the drawer view's View id; with no
        // match, null is passed to the tracker along with the view.
        if(drawer instanceof BaseActionButton) {
            BaseActionButton childButton = (BaseActionButton) drawer;
            ButtonData inChild = null;
            if (buttonData != null && buttonData.getChildren() != null) {
                for (ButtonData child : buttonData.getChildren()) {
                    if (child.getId() == drawer.getId()) {
                        inChild = child;
                        break;
                    }
                }
            }

            if (secondarySelection.getSelectedButtonView() != null) {
                //Behavior for multi state
                secondarySelection.selectButton(inChild, childButton, selectedButtonId);
            }else {
                primarySelection.toggleSelection(inChild, childButton, selectedButtonId, true);
            }
        }
    }

    /**
     * Wraps the outer listener so that, once the drawer finishes, it receives the original view,
     * adapter and position. barClick sends the click to onButtonClick; otherwise it is a drawer
     * item and the adapter's nested view is the drawer to close. Adapters that are not a
     * ButtonAdapter are ignored.
     */
    private void handleItemClick(RecyclerView.Adapter adapter, final View view, final int position, final ButtonAdapter.ButtonClickListener buttonClickListener, boolean barClick) {
        if(isAnimating()) {
            return;
        }
        if (adapter != null) {
            if(adapter instanceof ButtonAdapter) {
                final ButtonAdapter bAdapter = (ButtonAdapter) adapter;
                final View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonClickListener == null) {
                            return;
                        }
                        buttonClickListener.onButtonClick(view, bAdapter, position);
                    }
                };
                if(barClick) {
                    onButtonClick(bAdapter.getButtonData(position), view, clickListener);
                } else {
                    View drawerView = bAdapter.getNestedRecyclerView();
                    onDrawerItemClick(bAdapter.getButtonData(position), drawerView, view, clickListener);
                }
            }
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if(primarySelection != null) {
            this.primarySelection.setRecyclerView(recyclerView);
        }
        if(secondarySelection != null) {
            this.secondarySelection.setRecyclerView(recyclerView);
        }
    }

    @Override
    public DrawerActionListener getPrimaryListener() {
        return animatedCallback;
    }

    @Override
    public DrawerActionListener getSecondaryListener() {
        return instantCallback;
    }

    private abstract class BaseCallback implements DrawerActionListener {

        @Override
        public boolean isOpen() {
            // A drawer still growing counts as open, while a closing one does not.
            DrawerState currentState = getState();
            return currentState == DrawerState.OPENED || currentState == DrawerState.ANIMATING_TO_HEIGHT;
        }

        @Override
        public void onDrawerClosed() {
            // Closes whatever is open with no click listener; if already closed, only
            // deselectPrimary runs.
            toggleDrawer(DrawerState.CLOSED, openView, null);
        }

        @Override
        public void onButtonAction(View view, ButtonData buttonData, View drawer) {
            onBarItemSelected(view, buttonData, drawer);
        }
    }

    private class AnimatedCallback extends BaseCallback {
        @Override
        public void onButtonClicked(RecyclerView.Adapter adapter, final View view, final int position,
                                    final ButtonAdapter.ButtonClickListener buttonClickListener) {
            handleItemClick(adapter, view, position, buttonClickListener, true);
        }
    }

    private class InstantCallback extends BaseCallback {
        @Override
        public void onButtonClicked(RecyclerView.Adapter adapter, final View view, final int position,
                                    final ButtonAdapter.ButtonClickListener buttonClickListener) {
            handleItemClick(adapter, view, position, buttonClickListener, false);
        }
    }

    /**
     * Restores through the Parcel constructor, so bindViews must follow before the handler is
     * used.
     */
    public static final Parcelable.Creator<DefaultAnimationHandler> CREATOR = new Parcelable.Creator<DefaultAnimationHandler>() {
        @Override
        public DefaultAnimationHandler createFromParcel(Parcel in) {
            return new DefaultAnimationHandler(in);
        }

        @Override
        public DefaultAnimationHandler[] newArray(int size) {
            return new DefaultAnimationHandler[size];
        }
    };

}
