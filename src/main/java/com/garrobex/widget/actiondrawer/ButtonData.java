/*
 * Holds the data for one button of the action bar or its drawer: ids, an image, text given as a
 * resource id or a string, a type code, optional child buttons and a ButtonDataUIState that
 * carries the selection and expansion flags. The adapter that shows its drawer is attached later
 * through setDrawer. Instances are Parcelable so that a tree of buttons and their UI state can be
 * written and read back. The image and the drawer adapter are not written, so a restored instance
 * has both null until they are set again.
 */
package com.garrobex.widget.actiondrawer;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ButtonData implements Parcelable {

    private int id;

    private int secondaryId;

    private Drawable image;

    private int textResId;

    private String text;

    private ButtonAdapter drawer;

    private List<ButtonData> children;

    private int type;

    private ButtonDataUIState uiState;

    private boolean initiallySelected;

    public ButtonData() {
    }

    public ButtonData(int id, Drawable icDrawable, String text, List<ButtonData> children,
                      ButtonAdapter.ButtonType type, boolean initiallySelected) {
        // A null type becomes 0, and secondaryId and textResId are 0 for buttons built this way.
        this(id, 0, icDrawable, 0, text, children, type == null ? 0 : type.getValue(), initiallySelected);
    }

    public ButtonData(int id, int secondaryId, Drawable icDrawable, int textResId, String text,
                      List<ButtonData> children, int type, boolean initiallySelected) {
        this.id = id;
        this.secondaryId = secondaryId;
        this.image = icDrawable;
        this.textResId = textResId;
        this.text = text;
        this.children = children;
        this.type = type;
        this.initiallySelected = initiallySelected;
        // Each instance built by this constructor gets a UI state; only the no-argument
        // constructor leaves it null. initiallySelected only seeds the selected flag, which can
        // change later while initiallySelected keeps the given value.
        this.uiState = new ButtonDataUIState();
        if(this.initiallySelected) {
            this.uiState.setSelected(true);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value. Children are read into a new list with this class's loader,
     * so each child is rebuilt through CREATOR as well.
     */
    protected ButtonData(Parcel in) {
        id = in.readInt();
        secondaryId = in.readInt();
        textResId = in.readInt();
        text = in.readString();
        children = new ArrayList<>();
        in.readList(children, getClass().getClassLoader());
        type = in.readInt();
        initiallySelected = in.readByte() != 0;
        uiState = in.readParcelable(getClass().getClassLoader());
    }

    public int getId() {
        return id;
    }

    public int getSecondaryId() {
        return secondaryId;
    }

    protected void setImage(Drawable image) {
        this.image = image;
    }

    public Drawable getImage() {
        return image;
    }

    public int getTextResId() {
        return textResId;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setDrawer(ButtonAdapter drawer) {
        this.drawer = drawer;
    }

    public ButtonAdapter getDrawer() {
        return drawer;
    }

    public boolean hasContent() {
        // True when there is an image or a nonzero secondaryId; text alone does not count as
        // content.
        return getImage() != null || getSecondaryId() != 0;
    }

    public List<ButtonData> getChildren() {
        return children;
    }

    public ButtonDataUIState getButtonDataUIState() {
        return uiState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(secondaryId);
        dest.writeInt(textResId);
        dest.writeString(text);
        dest.writeList(children);
        dest.writeInt(type);
        dest.writeByte((byte) (initiallySelected ? 1 : 0));
        dest.writeParcelable(uiState, flags);
    }

    public static final Parcelable.Creator<ButtonData> CREATOR = new Parcelable.Creator<ButtonData>() {

        @Override
        public ButtonData createFromParcel(Parcel in) {
            return new ButtonData(in);
        }

        @Override
        public ButtonData[] newArray(int size) {
            return new ButtonData[size];
        }
    };
}
