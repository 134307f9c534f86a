package com.garrobex.common.ui.check;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;

import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.theme.ThemeManager;

/**
 * Utility class for resolving theme specific colours.
 */
public final class ThemeColors {

    /**
     * Returns the ThemeManager defined tint color for drawables.
     *
     * @param context Context
     *
     * @return the tint color.
     */
    @ColorInt
    public static int getTintColourPrimary(@NonNull final Context context) {
        // All four getters delegate to resolveColour and differ only in the attribute and light
        // colour they pass.
        return resolveColour(context, CommonUiResources.AttrRes.commonui_drawableTintColourPrimary, CommonUiResources.ColorRes.commonui_light_drawableTintColourPrimary);
    }

    /**
     * Returns the ThemeManager defined color of the background of a layout.
     *
     * @param context Context
     *
     * @return the background color.
     */
    @ColorInt
    public static int getBackgroundColourPrimary(@NonNull final Context context) {
        return resolveColour(context, CommonUiResources.AttrRes.commonui_backgroundColourPrimary, CommonUiResources.ColorRes.commonui_light_backgroundColourPrimary);
    }

    /**
     * Returns the ThemeManager defined color of the secondary background of a layout.
     *
     * @param context Context
     *
     * @return the secondary background color.
     */
    @ColorInt
    public static int getBackgroundColourSecondary(@NonNull final Context context) {
        return resolveColour(context, CommonUiResources.AttrRes.commonui_backgroundColourSecondary, CommonUiResources.ColorRes.commonui_light_backgroundColourSecondary);
    }

    /**
     * Returns the ThemeManager defined color of the primary text of a layout.
     *
     * @param context Context
     *
     * @return the primary text color.
     */
    @ColorInt
    public static int getTextColourPrimary(@NonNull final Context context) {
        return resolveColour(context, CommonUiResources.AttrRes.commonui_textColourPrimary, CommonUiResources.ColorRes.commonui_light_textColourPrimary);
    }


    /**
     * Whether the current flavour is the dark flavour.
     *
     * @param context Context
     */
    public static boolean isDarkFlavour(@NonNull final Context context) {
        // This returns true only when the current flavour equals the dark
        // flavour. The light flavour and any other flavour give false.
        if (ThemeManager.getInstance(context).getCurrentFlavour().equals(ThemeManager.getInstance(context).getDarkFlavour())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up attrResId in the current theme. Each getter above passes the light-flavour colour
     * resource as defaultColourResId.
     */
    @ColorInt
    public static int resolveColour(@NonNull final Context context, @AttrRes int attrResId,
                                    @ColorRes int defaultColourResId) {
        Preconditions.checkNotNull(context);
        return ThemeManager.getInstance(context).getThemeColour(context, attrResId, defaultColourResId);
    }
}
