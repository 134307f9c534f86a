/*
 * Gathers resource ids from this package's R class into nested classes named by resource type, so
 * callers can pick a resource by kind. Each field has the same value as the R field it is set
 * from, and one group points at the platform's android.R instead. Nothing here runs beyond setting
 * these fields, so adding a resource means adding the R entry first and then a matching field in
 * the right group, or this class will not compile.
 */
package com.garrobex.common.ui;

/**
 * The common UI's resources, by type: aliases of {@link R}.
 */
public final class CommonUiResources {

    /**
     * Private so the class is never instantiated; it is used only through its static nested
     * classes.
     */
    private CommonUiResources() {
    }

    /**
     * Theme attribute ids from R.attr. An attribute id is not a value itself: it has to be
     * resolved against the current theme, for example with Theme.resolveAttribute or
     * obtainStyledAttributes, and the result depends on which theme is applied, so the same field
     * can give different values under different themes.
     */
    public static final class AttrRes {
        public static final int actionbar_backgroundTint = R.attr.actionbar_backgroundTint;
        public static final int appbar_ribbonTintColor = R.attr.appbar_ribbonTintColor;
        public static final int bbtheme_textColourPrimary = R.attr.bbtheme_textColourPrimary;
        public static final int commonui_actionDrawer_iconTintColor = R.attr.commonui_actionDrawer_iconTintColor;
        public static final int commonui_backgroundColourPrimary = R.attr.commonui_backgroundColourPrimary;
        public static final int commonui_backgroundColourSecondary = R.attr.commonui_backgroundColourSecondary;
        public static final int commonui_drawableTintColourPrimary = R.attr.commonui_drawableTintColourPrimary;
        public static final int commonui_textColourPrimary = R.attr.commonui_textColourPrimary;
    }

    /**
     * Colour resource ids from this package's R.color. The int is an id, not a colour, so it has
     * to go through Resources or ContextCompat.getColor before it can be painted; passing it
     * straight to a setter that expects an ARGB value draws the wrong colour. The framework colour
     * is kept apart in ResColor.
     */
    public static final class ColorRes {
        public static final int bbtheme_light_textColourPrimary = R.color.bbtheme_light_textColourPrimary;
        public static final int commonui_app_default_left_color = R.color.commonui_app_default_left_color;
        public static final int commonui_app_default_overlay_color = R.color.commonui_app_default_overlay_color;
        public static final int commonui_app_default_overlay_inactive_color = R.color.commonui_app_default_overlay_inactive_color;
        public static final int commonui_app_default_right_color = R.color.commonui_app_default_right_color;
        public static final int commonui_light_backgroundColourPrimary = R.color.commonui_light_backgroundColourPrimary;
        public static final int commonui_light_backgroundColourSecondary = R.color.commonui_light_backgroundColourSecondary;
        public static final int commonui_light_drawableTintColourPrimary = R.color.commonui_light_drawableTintColourPrimary;
        public static final int commonui_light_textColourPrimary = R.color.commonui_light_textColourPrimary;
        public static final int commonui_rtf_divider_inverse = R.color.commonui_rtf_divider_inverse;
        public static final int commonui_selected_state = R.color.commonui_selected_state;
        public static final int minion_yellow_900 = R.color.minion_yellow_900;
    }

    /**
     * Integer resource ids from R.integer, read with Resources.getInteger. The unit of each value
     * is set by the resource definition and whatever reads it; the field only names the entry.
     */
    public static final class IntegerRes {
        public static final int commonui_app_default_activate_animation_time = R.integer.commonui_app_default_activate_animation_time;
        public static final int commonui_app_default_cancel_animation_time = R.integer.commonui_app_default_cancel_animation_time;
        public static final int commonui_app_default_color_animation_time = R.integer.commonui_app_default_color_animation_time;
        public static final int commonui_app_default_grow_animation_delay_time = R.integer.commonui_app_default_grow_animation_delay_time;
        public static final int commonui_app_default_grow_animation_time = R.integer.commonui_app_default_grow_animation_time;
        public static final int commonui_app_default_reset_animation_time = R.integer.commonui_app_default_reset_animation_time;
    }

    /**
     * Ids of XML resource files from R.xml, parsed at run time through Resources.getXml or an API
     * that inflates XML, not read as plain values.
     */
    public static final class PreferenceXml {
        public static final int commonui_help_preferences_fragment_general = R.xml.commonui_help_preferences_fragment_general;
        public static final int commonui_preferences_app_info = R.xml.commonui_preferences_app_info;
        public static final int commonui_preferences_legal = R.xml.commonui_preferences_legal;
    }

    /**
     * The only group that points at the platform's android.R rather than this package's R, so its
     * id comes from the framework and not from this package's resources; colours defined by this
     * package belong in ColorRes instead.
     */
    public static final class ResColor {
        public static final int primary_text_dark = android.R.color.primary_text_dark;
    }

    /**
     * Dimension resource ids from R.dimen. Values are read with Resources.getDimension,
     * getDimensionPixelSize or getDimensionPixelOffset, which convert the stored unit to pixels
     * for the current screen density.
     */
    public static final class ResDimen {
        public static final int commonui_themed_toast_text_size = R.dimen.commonui_themed_toast_text_size;
        public static final int commonui_tree_indicator_margin = R.dimen.commonui_tree_indicator_margin;
    }

    /**
     * Drawable resource ids from R.drawable, loaded through Resources or
     * ContextCompat.getDrawable. Ids that share a name but end in _dark or _light are separate
     * resources, so the caller has to pick one by theme; nothing in this class chooses between
     * them.
     */
    public static final class ResDrawable {
        public static final int commonui_bb_list_item_selector = R.drawable.commonui_bb_list_item_selector;
        public static final int commonui_bb_list_item_selector_dark = R.drawable.commonui_bb_list_item_selector_dark;
        public static final int commonui_rtf_format_button_selector_dark = R.drawable.commonui_rtf_format_button_selector_dark;
        public static final int commonui_rtf_format_button_selector_light = R.drawable.commonui_rtf_format_button_selector_light;
        public static final int commonui_themed_toast_background = R.drawable.commonui_themed_toast_background;
        public static final int ic_arrow_drop_down_black_24dp = R.drawable.ic_arrow_drop_down_black_24dp;
        public static final int abc_ic_arrow_drop_right_black_24dp = R.drawable.abc_ic_arrow_drop_right_black_24dp;
    }

    /**
     * View and item ids from R.id, the values that findViewById and menu callbacks compare
     * against. findViewById returns null when the inflated layout holds no view with the id, so an
     * id here is only useful together with a layout or menu that declares it.
     */
    public static final class ResId {
        public static final int abstract_preference_activity_content = R.id.abstract_preference_activity_content;
        public static final int abstract_preference_activity_toolbar = R.id.abstract_preference_activity_toolbar;
        public static final int buttonsContainer = R.id.buttonsContainer;
        public static final int colorPicker = R.id.colorPicker;
        public static final int colorPickerStub = R.id.colorPickerStub;
        public static final int discard_dialog_cancel = R.id.discard_dialog_cancel;
        public static final int discard_dialog_discard = R.id.discard_dialog_discard;
        public static final int discard_dialog_title = R.id.discard_dialog_title;
        public static final int fontResizer = R.id.fontResizer;
        public static final int fontSizerStub = R.id.fontSizerStub;
        public static final int list_item_selector_bottom = R.id.list_item_selector_bottom;
        public static final int list_item_selector_left = R.id.list_item_selector_left;
        public static final int list_item_selector_right = R.id.list_item_selector_right;
        public static final int list_item_selector_top = R.id.list_item_selector_top;
        public static final int menu_delete = R.id.menu_delete;
        public static final int menu_save = R.id.menu_save;
        public static final int rtf_button_bold = R.id.rtf_button_bold;
        public static final int rtf_button_checkbox_list = R.id.rtf_button_checkbox_list;
        public static final int rtf_button_color_picker = R.id.rtf_button_color_picker;
        public static final int rtf_button_font_selector = R.id.rtf_button_font_selector;
        public static final int rtf_button_italic = R.id.rtf_button_italic;
        public static final int rtf_button_ordered_list = R.id.rtf_button_ordered_list;
        public static final int rtf_button_underline = R.id.rtf_button_underline;
        public static final int rtf_button_unordered_list = R.id.rtf_button_unordered_list;
        public static final int toolbar = R.id.toolbar;
        public static final int treeview_list_item_frame = R.id.treeview_list_item_frame;
        public static final int treeview_list_item_indicator = R.id.treeview_list_item_indicator;
        public static final int undoIconLayout = R.id.undoIconLayout;
    }

    /**
     * Layout resource ids from R.layout, passed to LayoutInflater.inflate or setContentView; a
     * view id from ResId can only be found once a layout holding that view has been inflated.
     */
    public static final class ResLayout {
        public static final int commonui_abstract_preference_activity = R.layout.commonui_abstract_preference_activity;
        public static final int commonui_delete_layout = R.layout.commonui_delete_layout;
        public static final int commonui_discard_changes_dialog = R.layout.commonui_discard_changes_dialog;
        public static final int commonui_multi_select_highlightable_layout = R.layout.commonui_multi_select_highlightable_layout;
        public static final int commonui_rtf_toolbar_default = R.layout.commonui_rtf_toolbar_default;
        public static final int commonui_tree_list_item_wrapper = R.layout.commonui_tree_list_item_wrapper;
    }

    /**
     * Menu resource id from R.menu, inflated with MenuInflater into a Menu whose items are then
     * told apart by their R.id values.
     */
    public static final class ResMenu {
        public static final int commonui_details_menu = R.menu.commonui_details_menu;
    }

    /**
     * String resource ids from R.string, read with Context.getString or Resources.getString. The
     * int is an id: concatenating it to text or passing it where a String is expected shows the
     * number, not the string.
     */
    public static final class ResString {
        public static final int commonui_add_account_add = R.string.commonui_add_account_add;
        public static final int commonui_add_account_title = R.string.commonui_add_account_title;
        public static final int commonui_add_rule_button_positive = R.string.commonui_add_rule_button_positive;
        public static final int commonui_add_rule_title = R.string.commonui_add_rule_title;
        public static final int commonui_cancel = R.string.commonui_cancel;
        public static final int commonui_delete_failed = R.string.commonui_delete_failed;
        public static final int commonui_dialog_button_delete = R.string.commonui_dialog_button_delete;
        public static final int commonui_install_browser = R.string.commonui_install_browser;
        public static final int commonui_learning_overlay_progress = R.string.commonui_learning_overlay_progress;
        public static final int commonui_none_text = R.string.commonui_none_text;
        public static final int commonui_preference_base_category_root_tag = R.string.commonui_preference_base_category_root_tag;
        public static final int commonui_preferences_OSL_key = R.string.commonui_preferences_OSL_key;
        public static final int commonui_preferences_TOU_key = R.string.commonui_preferences_TOU_key;
        public static final int commonui_preferences_help_key = R.string.commonui_preferences_help_key;
        public static final int commonui_preferences_help_reset_overlay_toast = R.string.commonui_preferences_help_reset_overlay_toast;
        public static final int commonui_preferences_legal_key = R.string.commonui_preferences_legal_key;
        public static final int commonui_preferences_notices_key = R.string.commonui_preferences_notices_key;
        public static final int commonui_preferences_rate_app_key = R.string.commonui_preferences_rate_app_key;
        public static final int commonui_preferences_replay_tutorial_key = R.string.commonui_preferences_replay_tutorial_key;
        public static final int commonui_preferences_reset_first_time_key = R.string.commonui_preferences_reset_first_time_key;
        public static final int commonui_preferences_reset_tooltips_key = R.string.commonui_preferences_reset_tooltips_key;
        public static final int commonui_preferences_reset_whats_new_key = R.string.commonui_preferences_reset_whats_new_key;
        public static final int commonui_preferences_restart_key = R.string.commonui_preferences_restart_key;
        public static final int commonui_preferences_version_key = R.string.commonui_preferences_version_key;
        public static final int commonui_request_permission_internet = R.string.commonui_request_permission_internet;
        public static final int commonui_syncing = R.string.commonui_syncing;
        public static final int commonui_syncing_unavailable = R.string.commonui_syncing_unavailable;
        public static final int commonui_tou_url = R.string.commonui_tou_url;
    }

    /**
     * Style resource ids from R.style, applied as themes or default styles, for example given to a
     * dialog builder or passed to setTheme before any views are created.
     */
    public static final class ResStyle {
        public static final int TreeViewListStyle = R.style.TreeViewListStyle;
        public static final int commonui_AlertDialogStyle = R.style.commonui_AlertDialogStyle;
        public static final int commonui_Settings_Dark = R.style.commonui_Settings_Dark;
        public static final int commonui_Settings_Light = R.style.commonui_Settings_Light;
    }

    /**
     * Styleable entries from R.styleable, used with obtainStyledAttributes. Each int[] lists the
     * attribute ids of one declare-styleable set in a fixed order, and each int field named after
     * that set is an index into its own array, so TreeViewList_collapsible must be read from a
     * TypedArray obtained with TreeViewList, not with commonui_FlowLayout or commonui_SwipeLayout,
     * and the TypedArray must be recycled after use.
     */
    public static final class Styleable {
        public static final int[] TreeViewList = R.styleable.TreeViewList;
        public static final int TreeViewList_collapsible = R.styleable.TreeViewList_collapsible;
        public static final int TreeViewList_indent_width = R.styleable.TreeViewList_indent_width;
        public static final int TreeViewList_item_selected_background = R.styleable.TreeViewList_item_selected_background;
        public static final int TreeViewList_src_collapsed = R.styleable.TreeViewList_src_collapsed;
        public static final int TreeViewList_src_expanded = R.styleable.TreeViewList_src_expanded;
        public static final int[] commonui_FlowLayout = R.styleable.commonui_FlowLayout;
        public static final int commonui_FlowLayout_commonui_child_horizontal_margin = R.styleable.commonui_FlowLayout_commonui_child_horizontal_margin;
        public static final int commonui_FlowLayout_commonui_child_vertical_margin = R.styleable.commonui_FlowLayout_commonui_child_vertical_margin;
        public static final int[] commonui_SwipeLayout = R.styleable.commonui_SwipeLayout;
        public static final int commonui_SwipeLayout_commonui_bblSwipeInactiveColor = R.styleable.commonui_SwipeLayout_commonui_bblSwipeInactiveColor;
        public static final int commonui_SwipeLayout_commonui_bblSwipeLeftColor = R.styleable.commonui_SwipeLayout_commonui_bblSwipeLeftColor;
        public static final int commonui_SwipeLayout_commonui_bblSwipeLeftIcon = R.styleable.commonui_SwipeLayout_commonui_bblSwipeLeftIcon;
        public static final int commonui_SwipeLayout_commonui_bblSwipeRightColor = R.styleable.commonui_SwipeLayout_commonui_bblSwipeRightColor;
        public static final int commonui_SwipeLayout_commonui_bblSwipeRightIcon = R.styleable.commonui_SwipeLayout_commonui_bblSwipeRightIcon;
    }

    /**
     * Raw resource ids from R.raw, opened as an unprocessed stream with Resources.openRawResource;
     * the lowercase class name mirrors R.raw.
     */
    public static final class raw {
        public static final int editable_webview_checkboxlist_style = R.raw.editable_webview_checkboxlist_style;
    }
}
