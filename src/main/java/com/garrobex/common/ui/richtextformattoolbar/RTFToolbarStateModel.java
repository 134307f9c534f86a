/*
 * Holds the states of the format toolbar buttons as plain fields that callers set and read, and
 * moves them between instances and through parcels. The parcel constructor reads the values in the
 * same order writeToParcel writes them: six booleans as 0 or 1 ints, then the text colour, the
 * selected colour and the font size ordinal, so the two methods must change together. copyFrom
 * takes over all nine fields and equals compares all nine, so a new field has to be added to each
 * of them, to hashCode and to both parcel methods.
 */
package com.garrobex.common.ui.richtextformattoolbar;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The states of the format toolbar buttons: the formats at the text cursor, the text colour and
 * the colour shown on the colour button, and the last font size step. Parcelable, so the states
 * can be kept in saved instance state.
 */
public class RTFToolbarStateModel implements Parcelable {

    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean unorderedList;
    private boolean orderedList;
    private boolean checkboxList;
    private int textColor;
    private int selectedColor;
    /**
     * Normal is the starting step, so a new model stands at the middle font size; every boolean
     * starts false and both colours start at 0.
     */
    private FormatToolbar.FontSize fontSize = FormatToolbar.FontSize.Normal;

    public RTFToolbarStateModel() {
    }

    /**
     * Only CREATOR calls this, and the parcel must hold the nine ints written by writeToParcel.
     */
    private RTFToolbarStateModel(Parcel in) {
        bold = in.readInt() != 0;
        italic = in.readInt() != 0;
        underline = in.readInt() != 0;
        unorderedList = in.readInt() != 0;
        orderedList = in.readInt() != 0;
        checkboxList = in.readInt() != 0;
        textColor = in.readInt();
        selectedColor = in.readInt();
        // The ordinal indexes values(), so reordering FontSize constants changes what a saved
        // model reads back, and an ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        fontSize = FormatToolbar.FontSize.values()[in.readInt()];
    }

    public static final Creator<RTFToolbarStateModel> CREATOR = new Creator<RTFToolbarStateModel>() {
        @Override
        public RTFToolbarStateModel createFromParcel(Parcel in) {
            return new RTFToolbarStateModel(in);
        }

        @Override
        public RTFToolbarStateModel[] newArray(int size) {
            return new RTFToolbarStateModel[size];
        }
    };

    /**
     * @return a new model with the same states
     */
    public RTFToolbarStateModel copy() {
        // Going through copyFrom keeps copy in step with the field list.
        RTFToolbarStateModel copy = new RTFToolbarStateModel();
        copy.copyFrom(this);
        return copy;
    }

    /**
     * Takes over all states of the given model.
     */
    public void copyFrom(RTFToolbarStateModel other) {
        // Overwrites the fields of this instance, so anyone holding it sees the new states; a null
        // other throws NullPointerException.
        bold = other.bold;
        italic = other.italic;
        underline = other.underline;
        unorderedList = other.unorderedList;
        orderedList = other.orderedList;
        checkboxList = other.checkboxList;
        textColor = other.textColor;
        selectedColor = other.selectedColor;
        fontSize = other.fontSize;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isUnorderedList() {
        return unorderedList;
    }

    public void setUnorderedList(boolean unorderedList) {
        this.unorderedList = unorderedList;
    }

    public boolean isOrderedList() {
        return orderedList;
    }

    public void setOrderedList(boolean orderedList) {
        this.orderedList = orderedList;
    }

    public boolean isCheckboxList() {
        return checkboxList;
    }

    public void setCheckboxList(boolean checkboxList) {
        this.checkboxList = checkboxList;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public FormatToolbar.FontSize getFontSize() {
        return fontSize;
    }

    public void setFontSize(FormatToolbar.FontSize fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A null argument fails this test and gives false; a subclass instance with the same
        // states compares equal.
        if (!(o instanceof RTFToolbarStateModel)) {
            return false;
        }
        RTFToolbarStateModel other = (RTFToolbarStateModel) o;
        return bold == other.bold && italic == other.italic && underline == other.underline
                && unorderedList == other.unorderedList && orderedList == other.orderedList
                && checkboxList == other.checkboxList && textColor == other.textColor
                && selectedColor == other.selectedColor && fontSize == other.fontSize;
    }

    @Override
    public int hashCode() {
        // Each boolean sets its own bit, so bold with underline gives 1 | 4 = 5, then 31 * 5 +
        // textColor folds in the first colour.
        int result = (bold ? 1 : 0) | (italic ? 2 : 0) | (underline ? 4 : 0)
                | (unorderedList ? 8 : 0) | (orderedList ? 16 : 0) | (checkboxList ? 128 : 0);
        result = 31 * result + textColor;
        result = 31 * result + selectedColor;
        return 31 * result + fontSize.ordinal();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bold ? 1 : 0);
        dest.writeInt(italic ? 1 : 0);
        dest.writeInt(underline ? 1 : 0);
        dest.writeInt(unorderedList ? 1 : 0);
        dest.writeInt(orderedList ? 1 : 0);
        dest.writeInt(checkboxList ? 1 : 0);
        dest.writeInt(textColor);
        dest.writeInt(selectedColor);
        // Written last to match the read order; the constant must keep its ordinal for saved
        // states to read back the same size.
        dest.writeInt(fontSize.ordinal());
    }
}
