package com.garrobex.widget.fab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

/**
 * A round button of a {@link FanLayout}: a circle of one colour with a tinted icon, LARGE or SMALL.
 * <p>
 * Inside a FanLayout a click goes to the layout first. A fanned button hands it to its
 * {@link InternalClickHandler}, which closes the fan and calls {@link #performDelayedClick()}
 * once the button is out of the way; only then the button's own OnClickListener runs. The root
 * button tells its {@link RootClickListener}, which opens or closes the fan.
 */
public class FloatingActionButton extends ImageButton {

    /**
     * Told when the root button of a fan is clicked.
     */
    public interface RootClickListener {
        void onRootClick(View src);
    }

    /**
     * Takes the clicks of a fanned button before its own click listener runs.
     */
    public interface InternalClickHandler {
        void onInternalClick(View view);
    }

    private final GradientDrawable circle = new GradientDrawable();
    private final RippleDrawable background;
    private int color;
    private int icon;
    private int highlightColor;
    private int iconColor;
    private FabConfig.ButtonSize size = FabConfig.ButtonSize.LARGE;
    private InternalClickHandler internalClickHandler;
    private RootClickListener rootClickListener;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        int color = resources.getColor(R.color.fab_default_color);
        int icon = R.drawable.ic_add_grey600_24dp;
        int highlightColor = resources.getColor(R.color.fab_default_highlight);
        int iconColor = resources.getColor(R.color.fab_default_icon_color);
        int sizeAttr = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingActionButton);
            color = a.getColor(R.styleable.FloatingActionButton_fabColor, color);
            icon = a.getResourceId(R.styleable.FloatingActionButton_fabIcon, icon);
            highlightColor = a.getColor(R.styleable.FloatingActionButton_fabHighlightColor, highlightColor);
            iconColor = a.getColor(R.styleable.FloatingActionButton_fabIconColor, iconColor);
            sizeAttr = a.getInt(R.styleable.FloatingActionButton_bbFabSize, 0);
            a.recycle();
        }

        circle.setShape(GradientDrawable.OVAL);
        background = new RippleDrawable(ColorStateList.valueOf(highlightColor), circle, null);
        setBackground(background);
        setScaleType(ScaleType.CENTER);
        setElevation(resources.getDimension(R.dimen.fab_default_elevation));

        setColor(color);
        setIcon(icon);
        setHighlightColor(highlightColor);
        setIconColor(iconColor);
        setSize(sizeAttr == 1 ? FabConfig.ButtonSize.SMALL : FabConfig.ButtonSize.LARGE);
    }

    /**
     * Sets the handler that takes this button's clicks first, or null to click directly.
     */
    public void setInternalClickHandler(InternalClickHandler handler) {
        internalClickHandler = handler;
    }

    /**
     * Sets the listener told when this button is clicked as the root of a fan, or null.
     */
    public void setRootClickListener(RootClickListener listener) {
        rootClickListener = listener;
    }

    @Override
    public boolean performClick() {
        if (internalClickHandler != null) {
            internalClickHandler.onInternalClick(this);
            return true;
        }
        if (rootClickListener != null) {
            rootClickListener.onRootClick(this);
        }
        return super.performClick();
    }

    /**
     * Runs the button's own click, after its fan handled the click.
     */
    public void performDelayedClick() {
        setPressed(false);
        super.performClick();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        circle.setColor(color);
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int resourceId) {
        icon = resourceId;
        setImageResource(resourceId);
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
        background.setColor(ColorStateList.valueOf(color));
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int color) {
        iconColor = color;
        setImageTintList(ColorStateList.valueOf(color));
    }

    public void setSize(FabConfig.ButtonSize size) {
        this.size = size;
        requestLayout();
    }

    /**
     * Turns the icon as the fan opens: 0 is closed, 1 is fully open (the icon turned by 45
     * degrees, so a plus becomes a cross).
     */
    public void setCloseState(float progress) {
        setRotation(45f * progress);
    }

    /**
     * Lays the button out at the given bounds, in its parent's coordinates.
     */
    public void layoutToBounds(Rect bounds) {
        layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = getResources().getDimensionPixelSize(size == FabConfig.ButtonSize.SMALL
                ? R.dimen.fab_small_button_diameter : R.dimen.fab_large_button_diameter);
        setMeasuredDimension(resolveSize(diameter, widthMeasureSpec), resolveSize(diameter, heightMeasureSpec));
    }
}
