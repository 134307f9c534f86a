/*
 * Keeps one selected bar button and one selected drawer button as ButtonData, and finds their
 * views by stable item id. Bar buttons are looked up in the root RecyclerView and drawer buttons
 * in each drawer's nested RecyclerView. When a view is found, its selected state is changed
 * directly. When the view is off screen or recycled, the change goes into the button's
 * ButtonDataUIState, which onBindViewHolder copies back on the next bind. Lookups rely on
 * ButtonAdapter's stable ids and on setRecyclerView pointing at the current root view.
 */
package com.garrobex.widget.actiondrawer;

import android.support.v7.widget.RecyclerView;

import com.garrobex.widget.actiondrawer.button.BaseActionButton;
import com.garrobex.widget.actiondrawer.button.SelectableButton;

import java.util.List;

/**
 * Tracks the selection for the action drawer button adapter.
 */
public class ButtonSelectionTracker {
    private RecyclerView recyclerView;
    private ButtonData selectedButton;
    private ButtonData selectedNestedButton;

    public ButtonSelectionTracker(RecyclerView recyclerView) {
        //this view is used only for fast search of the recycler view
        this.recyclerView = recyclerView;
    }

    /**
     * Restores both tracked buttons without touching any view or UI state; their views are found
     * lazily on the next lookup.
     */
    public ButtonSelectionTracker(RecyclerView recyclerView,
                                  ButtonData selectedButton,
                                  ButtonData selectedNestedButton) {
        //this view is used only for fast search of the recycler view
        this.recyclerView = recyclerView;
        this.selectedButton = selectedButton;
        this.selectedNestedButton = selectedNestedButton;
    }

    /**
     * Handles a bar button click. A selectable button replaces the previous bar selection and
     * takes isSelected. Any other button clears a selected bar button that has a drawer but no
     * drawer button chosen.
     */
    public void updateSelection(ButtonData buttonData, BaseActionButton baseActionButton,
                                boolean isSelected) {
        SelectableButton selectedChild = getSelectedButtonView();

        if (baseActionButton instanceof SelectableButton) {
            // A different button is detected by view identity when the old one is on screen and by
            // id otherwise, so clicking the already selected button keeps its selection.
            if ((selectedChild != null && baseActionButton != selectedChild)
                    || (selectedChild == null && selectedButton != null &&
                     buttonData.getId() != selectedButton.getId())) {
                //clear selection when we need to select another button
                //double check and leave selection on the last button,
                //when this click is on the same button
                clearSelection();
            }
            //update the selection after we clear it
            selectedButton = buttonData;
            baseActionButton.setSelected(isSelected);

            return;
        }
        //unselect element on the top that does not have children selected
        if ((selectedChild != null && selectedChild.isSelected() && selectedNestedButton == null &&
                selectedButton != null && selectedButton.getDrawer() != null) ||
                (selectedChild == null && selectedButton != null &&
                        selectedButton.getButtonDataUIState() != null &&
                        selectedButton.getButtonDataUIState().isSelected() &&
                        selectedNestedButton == null &&
                        selectedButton.getDrawer() != null)) {
            clearSelection();
        }
    }

    public void selectButton(ButtonData buttonData, BaseActionButton actionButton, int id) {
        // Passing false means a click on an already selected drawer button only deselects the bar
        // button and keeps the drawer button tracked.
        toggleSelection(buttonData, actionButton, id, false);
    }

    /**
     * Selects the given nested button and deselects any other selected nested button.
     * If the button is already selected, it is deselected instead.
     */
    public void toggleSelection(ButtonData buttonData, BaseActionButton baseActionButton, int id,
                                boolean toggleSelection) {
        final SelectableButton selectedChild = getSelectedButtonView();

        // Calls whose id differs from the tracked bar button's id are dropped; with no bar button
        // tracked, every call passes this check.
        if (selectedButton != null && selectedButton.getId() != id) {
            //a different element is selected on the root, ignore
            return;
        }
        //toggle the element clicked
        if (baseActionButton.isSelected()) {
            // When true, the clicked view is unselected and both tracked buttons are dropped; when
            // false, only the bar button's selected flag is cleared.
            if (toggleSelection) {
                baseActionButton.setSelected(false);
                clearSelection();
            } else {
                deselectPrimary();
            }
            return;
        }

        final BaseActionButton selectedNestedChild = getSelectedNestedView();

        //if there is a selected child, deselect it
        if (selectedNestedChild == null && selectedNestedButton != null &&
                selectedNestedButton.getButtonDataUIState() != null &&
                buttonData.getId() != selectedNestedButton.getId()) {
            // The previous drawer button is off screen, so only its UI state is cleared for its
            // next bind; the reference is replaced below only when a bar button is tracked.
            selectedNestedButton.getButtonDataUIState().setSelected(false);
        } else if (selectedNestedChild != null && baseActionButton != selectedNestedChild) {
            selectedNestedChild.setSelected(false);
        }

        // This amounts to a tracked bar button whose view is found or which has a UI state. The
        // bar button then loses its selected look and the clicked drawer button gains it, so only
        // one of the two appears selected.
        if (selectedChild != null || (selectedChild == null && selectedButton != null &&
                selectedButton.getButtonDataUIState() != null)) {

            deselectPrimary();
            selectedNestedButton = buttonData;
            baseActionButton.setSelected(true);
        }
    }


    /**
     * Unlike deselectPrimary, this also undoes icon replacement: restoreImage on a visible view,
     * or a null replacement ButtonData in the UI state when off screen. Both references are
     * dropped even when no view or state was found.
     */
    public void clearSelection() {

        //clear the primary selection
        SelectableButton selectedChild = getSelectedButtonView();
        if(selectedChild == null && selectedButton != null &&
                selectedButton.getButtonDataUIState() != null) {
            selectedButton.getButtonDataUIState().setReplacementButtonData(null);
            selectedButton.getButtonDataUIState().setSelected(false);
        } else if(selectedChild != null) {
            selectedChild.restoreImage();
            selectedChild.setSelected(false);
        }
        selectedButton = null;

        //clear the secondary selection
        BaseActionButton selectedNestedChild = getSelectedNestedView();
        if(selectedNestedChild == null && selectedNestedButton != null &&
                selectedNestedButton.getButtonDataUIState() != null) {
            selectedNestedButton.getButtonDataUIState().setSelected(false);
        } else if(selectedNestedChild != null) {
            selectedNestedChild.setSelected(false);
        }
        selectedNestedButton = null;
    }

    /**
     * While a drawer button is tracked this does nothing at all.
     */
    public void clearPrimarySelection() {

        // don't disrupt the nested selection
        if (selectedNestedButton != null) return;

        clearSelection();
    }

    /**
     * Returns null when nothing is tracked, when the item is not laid out, or when its view is not
     * a SelectableButton; callers then fall back to ButtonDataUIState.
     */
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
     * Searches each root button's drawer in list order and returns the first nested view holding
     * the tracked id, so equal ids in two drawers resolve to the earlier one. Drawers whose nested
     * view is null, never created or detached, are skipped.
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

    /**
     * Clears only the selected flag; the tracked reference and any replaced icon stay, so a later
     * clearSelection can still undo them.
     */
    public void deselectPrimary() {
        SelectableButton selectedChild = getSelectedButtonView();
        if(selectedChild == null && selectedButton != null &&
                selectedButton.getButtonDataUIState() != null) {
            selectedButton.getButtonDataUIState().setSelected(false);
        } else if(selectedChild != null) {
            selectedChild.setSelected(false);
        }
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
