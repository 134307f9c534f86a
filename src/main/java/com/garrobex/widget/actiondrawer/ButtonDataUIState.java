/*
 * Holds the changing on-screen state of one button: whether it is selected, whether its drawer is
 * expanded, and an optional ButtonData shown in its place. It is Parcelable so these flags survive
 * together with the owning ButtonData, which writes it inside its own parcel.
 */
package com.garrobex.widget.actiondrawer;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonDataUIState implements Parcelable {
    private boolean selected;
    private ButtonData replacementButtonData;
    private boolean expanded;

    public ButtonDataUIState() {
    }

    /**
     * Reads in the same order writeToParcel writes: selected, replacement, expanded. The
     * replacement is a nested ButtonData read with this class's loader and may be null.
     */
    protected ButtonDataUIState(Parcel in) {
        selected = in.readByte() != 0;
        replacementButtonData = in.readParcelable(getClass().getClassLoader());
        expanded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeParcelable(replacementButtonData, flags);
        dest.writeByte((byte) (expanded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ButtonData getReplacementButtonData() {
        return replacementButtonData;
    }

    public void setReplacementButtonData(ButtonData replacementButtonData) {
        this.replacementButtonData = replacementButtonData;
    }
    public boolean isExpanded() {
        return expanded;
    }
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public static final Creator<ButtonDataUIState> CREATOR = new Creator<ButtonDataUIState>() {
        @Override
        public ButtonDataUIState createFromParcel(Parcel in) {
            return new ButtonDataUIState(in);
        }

        @Override
        public ButtonDataUIState[] newArray(int size) {
            return new ButtonDataUIState[size];
        }
    };
}
