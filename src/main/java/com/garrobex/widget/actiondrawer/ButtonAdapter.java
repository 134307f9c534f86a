package com.garrobex.widget.actiondrawer;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrobex.widget.actiondrawer.button.ActionButtonView;
import com.garrobex.widget.actiondrawer.button.BaseActionButton;
import com.garrobex.widget.actiondrawer.button.SelectableActionButton;

import java.util.List;

/**
 * Class that implements the recycler view adapter for the action drawer.
 */
public class ButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The button data shown by this adapter.
     */
    private List<ButtonData> buttons;

    /**
     * The click listener that wraps the button in this view.
     */
    private ButtonClickListener clickListener;

    /**
     * A reference to the action listener that knows how to process this button
     */
    private DrawerActionListener actionListener;

    /**
     * A reference to the nested recycler view.
     */
    protected View nestedRecyclerView;

    /**
     * The divider inserted between rows in the nested view.
     */
    private RowDividerDecoration decoration;

    /**
     * The default state list.
     */
    private ColorStateList colorStateList;

    /**
     * Whether the buttons are shown in compact form.
     */
    private boolean compact;

    /**
     * The top color of the item.
     */
    private int topColor;

    /**
     * The bottom color of the item.
     */
    private int bottomColor;

    /**
     * Whether this adapter holds the buttons of a drawer rather than those of the bar.
     */
    private boolean nested;

    /**
     * Each int is what ButtonData.getType stores and what onCreateViewHolder compares view types
     * against, so the values must stay distinct and match the stored types.
     */
    public enum ButtonType {
        DEFAULT(0),
        BAR(1),
        BAR_NO_SELECTION(2),
        BAR_TOGGLE(3),
        BAR_ICON_NOT_REPLACED(4);

        private int value;
        ButtonType(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }
    }

    public interface ButtonClickListener {
        void onButtonClick(View view, ButtonAdapter buttonAdapter, final int position);
    }

    public ButtonAdapter(List<ButtonData> buttons) {
        this(buttons, false);
    }

    /**
     * Item ids come from ButtonData.getId and must be unique within one list, because the
     * selection trackers find views with findViewHolderForItemId.
     */
    public ButtonAdapter(List<ButtonData> buttons, boolean compact) {
        this.buttons = buttons;
        this.compact = compact;
        //the ids come from the button data, see getItemId
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseActionButton actionButton;
        // Every BAR variant gets a selectable button. DEFAULT and any unknown view type fall back
        // to a plain BaseActionButton.
        if (viewType == ButtonType.BAR.getValue() ||
                viewType == ButtonType.BAR_NO_SELECTION.getValue() ||
                viewType == ButtonType.BAR_TOGGLE.getValue() ||
                viewType == ButtonType.BAR_ICON_NOT_REPLACED.getValue()) {
            actionButton = new SelectableActionButton(parent.getContext());
            // BAR_NO_SELECTION still uses the selectable class, but with selection turned off.
            if(viewType == ButtonType.BAR_NO_SELECTION.getValue()) {
                ((SelectableActionButton) actionButton).setIsSelectable(false);
            }
        } else {
            actionButton = new BaseActionButton(parent.getContext());
        }
        actionButton.setButtonType(viewType);
        //only BAR and BAR_NO_SELECTION buttons may have their icon replaced
        actionButton.setCanReplaceIcon(
                (viewType == ButtonType.BAR.getValue() || viewType == ButtonType.BAR_NO_SELECTION.getValue()));
        return wrapInViewHolder(actionButton);
    }

    /**
     * Compact padding and the colour state list are applied only here, when the holder is created.
     * A state list set later does not reach buttons that already exist.
     */
    public ButtonViewHolder wrapInViewHolder(BaseActionButton actionButton) {
        if (compact) {
            actionButton.adjustButtonPadding();
        }

        actionButton.setColorStateList(colorStateList);

        return new ButtonViewHolder(actionButton);
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the button data, and a value outside ButtonType is shown as
        // a BaseActionButton.
        return buttons.get(position).getType();
    }


    @Override
    public long getItemId(int position) {
        return buttons.get(position).getId();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ButtonViewHolder) {
            final ActionButtonView buttonView = ((ButtonViewHolder)viewHolder).getButtonView();
            if (buttonView == null) { // paranoid safety check
                return;
            }
            final ButtonData buttonData = buttons.get(position);

            buttonView.setButtonDataUIState(buttonData.getButtonDataUIState());

            buttonView.setId(buttonData.getId());

            // With no image object, the secondary id is used as the image instead.
            if (buttonData.getImage() == null) {
                buttonView.setImage(buttonData.getSecondaryId());
            } else {
                buttonView.setImage(buttonData.getImage());
            }

            String buttonText = buttonData.getText();

            // compact or BAR buttons with drawer content show their text as a tooltip,
            // all others show it inside the button
            if ((isCompact() || buttonData.getType() == ButtonType.BAR.getValue())

                     && buttonData.hasContent()) {
                // A null text string falls back to the text resource id, both for the tooltip and
                // for the inline text.
                if (buttonText != null) {
                    buttonView.setTooltipText(buttonText);
                } else {
                    buttonView.setTooltipText(buttonData.getTextResId());
                }
            } else {
                if (buttonText != null) {
                    buttonView.setText(buttonText);
                } else {
                    buttonView.setText(buttonData.getTextResId());
                }
            }

            if (buttonData.getText() == null) { // in case text isn't set
                buttonView.setContentDescription(buttonData.getTextResId());
            } else {
                buttonView.setContentDescription(buttonData.getText());
            }

            //We need to flip state when we are rebound
            final ButtonDataUIState buttonDataUIState = buttonData.getButtonDataUIState();
            viewHolder.itemView.setSelected(buttonDataUIState.isSelected());
        }

        // This is set for every holder type, not only ButtonViewHolder. An action listener takes
        // the click when one is set. The click listener is called directly only when there is no
        // action listener, and with neither set the click does nothing.
        setItemClickListener(viewHolder, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onButtonClicked(ButtonAdapter.this, v, viewHolder.getAdapterPosition(), clickListener);
                } else if (clickListener != null) {
                    clickListener.onButtonClick(v, ButtonAdapter.this, viewHolder.getAdapterPosition());
                }
            }
        });
    }


    public void setItemClickListener(RecyclerView.ViewHolder viewHolder,
    View.OnClickListener onClickListener) {
        // A holder without an item view gets no listener.
        if (viewHolder.itemView == null) {
            return;
        }
        viewHolder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return buttons == null ? 0 : buttons.size();
    }

    /**
     * Returns the button data for the given child index.
     */

    public ButtonData getButtonData(int childIndex) {
        // A null list or an index out of range gives null rather than throwing.
        return buttons != null && childIndex >= 0 && childIndex < buttons.size() ? buttons.get(
                childIndex) : null;
    }

    /**
     * The listener is stored even when the list is null.
     */
    public void setClickListener(ButtonClickListener clickListener) {
        this.clickListener = clickListener;

        if (this.buttons == null) {
            return;
        }

        // Forward the click listener to any currently existing drawer buttons, as
        // recursively as necessary.
        for (ButtonData buttonData : this.buttons) {
            if (buttonData.getDrawer() != null) {
                buttonData.getDrawer().setClickListener(clickListener);
            }
        }
    }

    public ButtonClickListener getClickListener() {
        return clickListener;
    }


    /**
     * Assigns an action listener that knows how to interpret the button click for this view.
     */
    public void setActionListener(DrawerActionListener listener) {
        actionListener = listener;
    }

    /**
     * Returns the action listener that knows how to interpret the button click for this view.
     */
    public DrawerActionListener getActionListener() {
        return actionListener;
    }

    /**
     * Returns the nested recycler view for this adapter, if any.
     */
    public View getNestedRecyclerView() {
        return nestedRecyclerView;
    }

    /**
     * Drops the nested recycler view reference when that view is the one passed in.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (nestedRecyclerView == recyclerView) {
            nestedRecyclerView = null;
        }
    }


    /**
     * Creates a recycler view with a single column grid layout.
     */

    public View createRecyclerView(ViewGroup parent) {
        // A single column. Fixed size lets RecyclerView skip re-measuring itself when the adapter
        // contents change.
        RecyclerView recyclerView = new RecyclerView(parent.getContext());
        recyclerView.setLayoutManager(new FlexibleGridLayoutManager(parent.getContext(), 1));
        recyclerView.setHasFixedSize(true);
        return recyclerView;
    }

    /**
     * Sets the top color of this item.
     *
     * @param topColor the top color of this item.
     */
    public void setTopColor(int topColor) {
        this.topColor = topColor;
    }

    /**
     * Sets the bottom color of this item.
     *
     * @param bottomColor the bottom color of this item.
     */
    public void setBottomColor(int bottomColor) {
        this.bottomColor = bottomColor;
    }

    /**
     * The view must already have FrameLayout.LayoutParams, or the cast throws. The elevation
     * dimension is truncated to whole pixels, and only a RecyclerView gets the ripple, in
     * topColor.
     */
    public void styleBarView(View view) {
        Resources resources = view.getResources();
        int bar_elevation = (int) resources.getDimension(R.dimen.bar_elevation);

        view.setElevation(bar_elevation);

        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(layoutParams);
        if (view instanceof RecyclerView) {
            setupRippleBackground((RecyclerView) view, topColor);
        }

    }

    /**
     * Sets up a ripple effect for the view that also implements the touch events so that
     * 'background presses' like borders or lines between items work.
     */
    void setupRippleBackground(final RecyclerView recyclerView, int bgColor) {
        // The RecyclerView takes no focus or clicks itself. Presses on its background reach the
        // ripple only through the touch listener below.
        recyclerView.setFocusable(false);
        recyclerView.setClickable(false);
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
                // The ripple is the foreground from M on and the background before M, matching how
                // it is set up at the end of this method.
                Drawable foreground;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    foreground = recyclerView.getForeground();
                } else {
                    foreground = recyclerView.getBackground();
                }

                // Up or cancel clears the pressed look by setting an empty state set.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP ||
                        motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {

                    foreground.setState(new int[]{});
                }
                // The hotspot is set before the pressed state so the ripple starts at the touch
                // point.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    foreground.setHotspot(motionEvent.getX(), motionEvent.getY());
                    foreground.setState(new int[]{android.R.attr.state_pressed,
                            android.R.attr.state_enabled});

                }
                return false;
            }
        });

        // If Marshmallow or higher, the ripple is drawn as the foreground over the background color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setBackgroundColor(bgColor);
            recyclerView.setForeground(android.support.v4.content.ContextCompat.getDrawable(recyclerView.getContext(), R.drawable.ripple));
        } else {
            // In less than Marshmallow, we need to create ripple manually.
            final TypedValue value = new TypedValue();
            // Before M the highlight colour is resolved from the theme, following references.
            // bgColor becomes the ripple content and no mask is used.
            recyclerView.getContext().getTheme().resolveAttribute(R.attr.colorControlHighlight,
                    value, true);
            int actualColor = value.data;
            recyclerView.setBackground(
                    new RippleDrawable(ColorStateList.valueOf(actualColor),
                            new ColorDrawable(bgColor),
                            null));
        }
    }


    /**
     * Sets up the 'secondary' flyout recycler view.
     */
    public View createNestedRecyclerView(ButtonData buttonData, ViewGroup parent) {

        // Each call replaces nestedRecyclerView, so the selection trackers only search the most
        // recently created nested view.
        nestedRecyclerView = new RecyclerView(parent.getContext());

        final FlexibleGridLayoutManager nestedLayoutManager = new FlexibleGridLayoutManager(
                parent.getContext(), 1);

        ((RecyclerView) nestedRecyclerView).setLayoutManager(nestedLayoutManager);
        nestedLayoutManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        // The divider is added only if it was set before this call. Calling setDecoration
        // afterwards does not reach this view.
        if (decoration != null) {
            ( (RecyclerView) nestedRecyclerView).addItemDecoration(decoration);
        }

        ((RecyclerView) nestedRecyclerView).setNestedScrollingEnabled(false);
        ((RecyclerView) nestedRecyclerView).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((RecyclerView) nestedRecyclerView).setHasFixedSize(true);
        return nestedRecyclerView;
    }

    /**
     * The view starts invisible and sits at the bottom of a FrameLayout parent, so its params must
     * be FrameLayout.LayoutParams. It uses bottomColor, read at this point, while the bar uses
     * topColor.
     */
    public void styleNestedView(ButtonData buttonData, View nestedView) {
        nestedView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) nestedView.getLayoutParams();

        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        nestedView.setLayoutParams(layoutParams);
        if (nestedView instanceof RecyclerView) {
            setupRippleBackground((RecyclerView) nestedView, bottomColor);
        }
    }

    /**
     * Sets the divider inserted between each button.
     */
    public void setDecoration(RowDividerDecoration decoration) {
        this.decoration = decoration;
    }

    /**
     * Returns the divider inserted between each button.
     */
    public RowDividerDecoration getDecoration() {
        return decoration;
    }

    /**
     * Sets the default state list of this item.
     *
     * @param colorStateList the state list of this item.
     */
    public void setColorStateList(ColorStateList colorStateList) {
        this.colorStateList = colorStateList;
    }

    /**
     * Returns the default state list of this item.
     */
    public ColorStateList getColorStateList() {
        return colorStateList;
    }

    public boolean isCompact() {
        return compact;
    }

    /**
     * Marks this adapter as the one of a drawer opened from a bar button.
     */
    public void setNested(boolean nested) {
        this.nested = nested;
    }

    public List<ButtonData> getButtons() {
        return buttons;
    }
}
