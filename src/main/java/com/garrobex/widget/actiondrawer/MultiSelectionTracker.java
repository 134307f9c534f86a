/*
 * Tracks a bar button and one drawer button, finding their views by stable id in the root
 * RecyclerView and in each drawer's nested RecyclerView. selectButton marks the clicked drawer
 * button selected and unselects the previous one, but never unselects the bar button. clear only
 * drops both references and leaves views and ButtonDataUIState as they are.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;

import com.garrobex.widget.actiondrawer.button.BaseActionButton;
import com.garrobex.widget.actiondrawer.button.SelectableButton;

import java.util.List;

/**
 * Tracks the selection for the action drawer button adapter.
 */
public class MultiSelectionTracker {
    private RecyclerView recyclerView;
    private ButtonData selectedButton;
    private ButtonData selectedNestedButton;

    public MultiSelectionTracker(RecyclerView recyclerView) {
        //this view is used only for fast search of the recycler view
        this.recyclerView = recyclerView;
    }

    public MultiSelectionTracker(RecyclerView recyclerView,
                                 ButtonData selectedButton,
                                 ButtonData selectedNestedButton) {
        //this view is used only for fast search of the recycler view
        this.recyclerView = recyclerView;
        this.selectedButton = selectedButton;
        this.selectedNestedButton = selectedNestedButton;
    }

    /**
     * Switches tracking to a BAR_NO_SELECTION bar button. The check compares references, so a
     * different ButtonData with the same id still switches, and the drawer selection is forgotten
     * without unselecting anything.
     */
    public void handleNoSelection(ButtonData buttonData, BaseActionButton actionButton,
                                  int buttonType) {
        if (actionButton instanceof SelectableButton &&
                selectedButton != buttonData &&
                ButtonAdapter.ButtonType.BAR_NO_SELECTION.getValue() == buttonType) {
            selectedButton = buttonData;
            selectedNestedButton = null;
        }
    }

    public void selectButton(ButtonData buttonData, BaseActionButton actionButton, int id) {
        final SelectableButton selectedChild = getSelectedButtonView();

        // Calls for a bar button other than the tracked one are ignored; with none tracked, every
        // call passes.
        if (selectedButton != null && selectedButton.getId() != id) {
            //a different element is selected on the root, ignore
            return;
        }

        BaseActionButton selectedNestedChild = getSelectedNestedView();

        //recover the selected nested button from the state of the children
        if (selectedNestedButton == null &&
                selectedButton != null && selectedButton.getChildren() != null) {
            // When no drawer button is tracked, the first child of the bar button whose UI state
            // is selected is taken as the current one, and its view is looked up again.
            for (ButtonData buttonDataChild : selectedButton.getChildren()) {
                if (buttonDataChild.getButtonDataUIState() != null &&
                        buttonDataChild.getButtonDataUIState().isSelected()) {
                    selectedNestedButton = buttonDataChild;
                    break;
                }
            }
            selectedNestedChild = getSelectedNestedView();
        }

        //if there is a selected child, deselect it
        if (selectedNestedChild == null && selectedNestedButton != null &&
                selectedNestedButton.getButtonDataUIState() != null &&
                buttonData.getId() != selectedNestedButton.getId()) {
            // Another drawer button was selected. It is unselected through its UI state when off
            // screen or through its view when found, and then forgotten so the clicked one is
            // tracked next.
            selectedNestedButton.getButtonDataUIState().setSelected(false);
            selectedNestedButton = null;
        } else if (selectedNestedChild != null && actionButton != selectedNestedChild) {
            selectedNestedChild.setSelected(false);
            selectedNestedButton = null;
        }

        //nothing recovered, track the clicked button
        if (selectedNestedButton == null) {
            // Reached only when nothing was recovered or the previous drawer button was just
            // forgotten; clicking the tracked button skips this.
            selectedNestedButton = buttonData;
            selectedNestedChild = getSelectedNestedView();
        }

        // The clicked view is marked selected only when both the bar and drawer views are found,
        // or when neither is found but both buttons are tracked and the bar button has a UI state.
        // With only one of the two views on screen, nothing changes.
        if ( (selectedChild != null && selectedNestedChild != null)  ||
             (selectedChild == null && selectedNestedChild == null &&
                selectedButton != null && selectedNestedButton != null &&
                selectedButton.getButtonDataUIState() != null) ) {
            actionButton.setSelected(true);
        }
    }

    /**
     * Drawers are searched in root list order and the first nested view with the tracked id wins;
     * drawers without a nested RecyclerView are skipped.
     */
    public BaseActionButton getSelectedNestedView() {
        if (selectedNestedButton == null) {
            return null;
        }

        if (!(recyclerView.getAdapter() instanceof ButtonAdapter)) {
            return null;
        }

        List<ButtonData> rootButtons = ((ButtonAdapter)recyclerView.getAdapter()).getButtons();

        if (rootButtons == null) {
            return null;
        }

        RecyclerView.ViewHolder viewHolder;
        for (ButtonData buttonData : rootButtons) {
            if (buttonData.getDrawer() == null) {
                continue;
            }
            ButtonAdapter buttonAdapter = buttonData.getDrawer();

            if (!(buttonAdapter.getNestedRecyclerView() instanceof RecyclerView)) {
                continue;
            }
            viewHolder = ((RecyclerView)buttonAdapter.getNestedRecyclerView()).findViewHolderForItemId(
                    selectedNestedButton.getId());
            if (viewHolder == null || !(viewHolder.itemView instanceof BaseActionButton)) {
                continue;
            } else {
                return (BaseActionButton)viewHolder.itemView;
            }
        }

        return null;
    }

    public SelectableButton getSelectedButtonView() {
        if (selectedButton == null) {
            return null;
        }

        RecyclerView.ViewHolder viewHolder =
                recyclerView.findViewHolderForItemId(selectedButton.getId());
        if (viewHolder == null || !(viewHolder.itemView instanceof SelectableButton)) {
            return null;
        }

        return (SelectableButton)viewHolder.itemView;
    }

    /**
     * Drops references only; selected flags on views and in UI state are left as they are.
     */
    public void clear() {
        selectedButton = null;
        selectedNestedButton = null;
    }

    public ButtonData getSelectedButton() {
        return selectedButton;
    }

    public ButtonData getSelectedNestedButton() {
        return selectedNestedButton;
    }

    /**
     * Sets the root recycler view used to look up the button views.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
