/*
 * Gives subclasses action buttons, styled through a themed context and wired to this view's click
 * handler, plus matching layout parameters for stacking them in a LinearLayout. Subclasses
 * override onClick and compare the clicked view against their buttons.
 */
package com.garrobex.pim.slideshow.permission;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrobex.pim.slideshow.R;

/**
 * Base class for slides that have "action buttons" in addition to the standard slideshow
 * content. Includes utility methods and resources for getting these buttons to show up in
 * a standard manner.
 */
public class ActionSlideBase extends FrameLayout implements View.OnClickListener {
    public ActionSlideBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected TextView createActionButton() {
        // The ContextThemeWrapper applies the action button style, and registering this view as
        // the listener sends every button's click to onClick.
        TextView actionButton = new AppCompatTextView(new ContextThemeWrapper(getContext(), R.style.slideshow_Text_Button_Action));

        actionButton.setOnClickListener(this);
        return actionButton;
    }

    protected LinearLayout.LayoutParams createButtonLayoutParams() {
        Resources res = getContext().getResources();

        int margin = (int) res.getDimension(R.dimen.slideshow_action_button_horizontal_margin);

        // Full width with equal horizontal margins; the bottom margin reuses the elevation
        // dimension, and the int cast truncates it to whole pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = (int) res.getDimension(R.dimen.slideshow_action_button_elevation);

        return params;
    }

    @Override
    public void onClick(View v) {

    }
}
