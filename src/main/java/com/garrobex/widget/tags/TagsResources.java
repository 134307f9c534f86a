/*
 * Gathers the tag widget's resource ids as int constants, grouped into nested classes by resource
 * type like R, with each field set to the R field of the same name. Callers can then refer to the
 * widget's resources through this one class. The values are only ids, which are resolved into
 * actual resources through a Context or its Resources.
 */
package com.garrobex.widget.tags;

/**
 * The tags widget's resources, by type: aliases of {@link R}.
 */
public final class TagsResources {

    /**
     * The class only groups constants, so it has no instances.
     */
    private TagsResources() {
    }

    /**
     * The id of the attribute named state_soft_focus, as declared by the widget.
     */
    public static final class attr {
        public static final int state_soft_focus = R.attr.state_soft_focus;
    }

    /**
     * Color resource ids; they give color values once resolved through the Context's resources.
     */
    public static final class color {
        public static final int tags_basetag_error_color = R.color.tags_basetag_error_color;
        public static final int tags_basetag_text_color = R.color.tags_basetag_text_color;
        public static final int tags_email_active_address_highlight = R.color.tags_email_active_address_highlight;
        public static final int tags_list_item_font_primary = R.color.tags_list_item_font_primary;
        public static final int tags_list_item_font_primary_dark = R.color.tags_list_item_font_primary_dark;
        public static final int tags_list_item_font_secondary = R.color.tags_list_item_font_secondary;
        public static final int tags_list_item_font_secondary_dark = R.color.tags_list_item_font_secondary_dark;
        public static final int tags_tagtextview_more_text_color = R.color.tags_tagtextview_more_text_color;
    }

    /**
     * Dimension resource ids; they give sizes, for example in pixels through
     * Resources.getDimensionPixelSize, which depend on the device's display density.
     */
    public static final class dimen {
        public static final int tags_basetag_height = R.dimen.tags_basetag_height;
        public static final int tags_basetag_spacing = R.dimen.tags_basetag_spacing;
        public static final int tags_basetag_text_padding_left = R.dimen.tags_basetag_text_padding_left;
        public static final int tags_basetag_text_padding_right = R.dimen.tags_basetag_text_padding_right;
        public static final int tags_basetag_text_size = R.dimen.tags_basetag_text_size;
        public static final int tags_tagtextview_completions_left_offset = R.dimen.tags_tagtextview_completions_left_offset;
        public static final int tags_tagtextview_more_padding_left = R.dimen.tags_tagtextview_more_padding_left;
        public static final int tags_tagtextview_more_padding_right = R.dimen.tags_tagtextview_more_padding_right;
        public static final int tags_tagtextview_more_text_size = R.dimen.tags_tagtextview_more_text_size;
    }

    /**
     * Drawable resource ids for tag backgrounds, a list item overlay, a shadow and a spinner; each
     * is loaded into a Drawable through the Context's resources.
     */
    public static final class drawable {
        public static final int tags_list_item_overlay = R.drawable.tags_list_item_overlay;
        public static final int tags_shadow_effect = R.drawable.tags_shadow_effect;
        public static final int tags_spinner_white_76 = R.drawable.tags_spinner_white_76;
        public static final int tags_tag_background = R.drawable.tags_tag_background;
        public static final int tags_tag_dark_background = R.drawable.tags_tag_dark_background;
    }

    /**
     * View ids that are assigned in layouts and looked up with findViewById on the inflated views.
     */
    public static final class id {
        public static final int liDeleteImage = R.id.liDeleteImage;
        public static final int liDescriptionTextView = R.id.liDescriptionTextView;
        public static final int liInformationTextView = R.id.liInformationTextView;
        public static final int liLeftImage = R.id.liLeftImage;
        public static final int liMessageTextView = R.id.liMessageTextView;
        public static final int liRightImage = R.id.liRightImage;
        public static final int liStatusTextView = R.id.liStatusTextView;
        public static final int liTitleTextView = R.id.liTitleTextView;
        public static final int liViewDetails = R.id.liViewDetails;
        public static final int stRootLayout = R.id.stRootLayout;
    }

    /**
     * The only layout alias here, the list row layout, which is inflated by its id.
     */
    public static final class layout {
        public static final int tags_list_item = R.layout.tags_list_item;
    }

    public static final class plurals {
    }

    /**
     * String resource ids; the text is resolved in the Context's current locale.
     */
    public static final class string {
        public static final int tags_no_activity_warning_title = R.string.tags_no_activity_warning_title;
        public static final int tags_tagtextview_more_text = R.string.tags_tagtextview_more_text;
    }
}
