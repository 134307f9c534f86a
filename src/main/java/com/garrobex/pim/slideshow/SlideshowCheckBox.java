/*
 * A checkbox bound to the ThemeManager flavour. It starts checked when the current flavour is the
 * dark one, and a change of its checked state switches the flavour to dark or light, disabling the
 * box meanwhile.
 */
package com.garrobex.pim.slideshow;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.garrobex.theme.ThemeManager;

/**
 * A checkbox that also serves as a theme selector.
 */
public class SlideshowCheckBox extends AppCompatCheckBox {
    protected final ThemeManager preferences;

    public SlideshowCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        preferences = ThemeManager.getInstance(context);

        setChecked(preferences.getCurrentFlavour().equals(preferences.getDarkFlavour()));
    }

    @Override
    public void setChecked(boolean checked) {
        // Computed before super.setChecked, because afterwards isChecked already reports the new
        // state; setting the same state again leaves the flavour alone.
        boolean theCheckChanged = checked != isChecked();

        super.setChecked(checked);

        if (!theCheckChanged) {
            return;
        }

        String theCurrent = preferences.getCurrentFlavour();
        String theDefault = preferences.getLightFlavour();
        String theDark = preferences.getDarkFlavour();

        // Only a mismatch switches: checking while light selects dark, and unchecking while dark
        // selects the light flavour. Nothing here enables the box again.
        boolean isDark = theCurrent.equalsIgnoreCase(theDark);

        // Disable the checkbox while the flavour is being switched.
        if ((checked) && (!isDark)) {
            setEnabled(false);
            preferences.setCurrentFlavour(theDark);
        } else if ((!checked) && (isDark)) {
            setEnabled(false);
            preferences.setCurrentFlavour(theDefault);
        }
    }
}
