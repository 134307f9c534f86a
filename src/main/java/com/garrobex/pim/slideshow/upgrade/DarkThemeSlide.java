/*
 * Adds a dark-theme checkbox under the body of a feature slide. The checkbox context stacks two
 * theme wrappers. The inner one applies the style id that Slideshow.resolveThemeResourceId returns
 * for the appcompat checkboxStyle attribute. The outer one layers the subtitle text style on top,
 * so that style wins where the two overlap. The box is tinted with one colour taken from the theme
 * manager.
 */
package com.garrobex.pim.slideshow.upgrade;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.garrobex.pim.slideshow.FeatureSlide;
import com.garrobex.pim.slideshow.R;
import com.garrobex.pim.slideshow.SlideshowCheckBox;
import com.garrobex.theme.ThemeManager;
import com.garrobex.ui.slideshow.Slideshow;

public class DarkThemeSlide extends FeatureSlide {

    public DarkThemeSlide(Context context) {
        this(context, null);
    }

    public DarkThemeSlide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DarkThemeSlide(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DarkThemeSlide(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LinearLayout body = findViewById(R.id.slideshow_body);

        // Null attrs and a zero defStyleAttr leave all styling to the two wrapped contexts.
        CheckBox themeButton = new SlideshowCheckBox(
            new ContextThemeWrapper(
                new ContextThemeWrapper(context,
                    Slideshow.resolveThemeResourceId(context,
                        android.support.v7.appcompat.R.attr.checkboxStyle)),
                R.style.slideshow_Text_Content_Subtitle),
            null, 0);
        themeButton.setText(R.string.slideshow_dark_theme_feature_button_label);

        // getThemeColour gets the inverse-primary theme attribute and a light colour resource; the
        // single resulting colour tints every state of the box.
        themeButton.setButtonTintList(
            ColorStateList.valueOf(ThemeManager.getInstance(context)
                .getThemeColour(context,
                    R.attr.bbtheme_colorPrimaryInverse,
                    R.color.bbtheme_light_colorPrimaryInverse)));

        body.addView(themeButton,
                     ViewGroup.LayoutParams.WRAP_CONTENT,
                     ViewGroup.LayoutParams.WRAP_CONTENT);

        setZoom(1);
    }

}
