/*
 * Collects, by resource type, the tasks and notes UI's resource references under the names R uses,
 * so code can write TasksNotesResources.id.toolbar where it would write R.id.toolbar. Each nested
 * class mirrors one nested class of R, and each field takes its value from the R field of the same
 * name when that nested class is initialized. No logic runs here; the fields only forward
 * identifiers.
 */
package com.garrobex.tasksnotes.ui;

/**
 * The tasks and notes UI's resources, by type: aliases of {@link R}.
 */
public final class TasksNotesResources {

    /**
     * The private constructor stops instantiation, since the class only groups static fields.
     */
    private TasksNotesResources() {
    }

    /**
     * Animation resource ids, which must be loaded through the framework before they can run; the
     * ints are not animations themselves.
     */
    public static final class anim {
        public static final int tasksnotesui_popup_enter = R.anim.tasksnotesui_popup_enter;
        public static final int tasksnotesui_popup_exit = R.anim.tasksnotesui_popup_exit;
    }

    /**
     * An attribute id names a theme attribute; its value depends on the current theme and is read
     * by resolving it against that theme.
     */
    public static final class attr {
        public static final int actionbar_backgroundTint = R.attr.actionbar_backgroundTint;
    }

    /**
     * These are color resource ids, not ARGB values; the actual color is obtained by passing the
     * id to Resources or ContextCompat, which may also apply the current configuration.
     */
    public static final class color {
        public static final int commonui_transparent = R.color.commonui_transparent;
        public static final int tasksnotesui_account_icon_color = R.color.tasksnotesui_account_icon_color;
        public static final int tasksnotesui_blue = R.color.tasksnotesui_blue;
        public static final int tasksnotesui_brown = R.color.tasksnotesui_brown;
        public static final int tasksnotesui_burnt_yellow = R.color.tasksnotesui_burnt_yellow;
        public static final int tasksnotesui_crimson_red = R.color.tasksnotesui_crimson_red;
        public static final int tasksnotesui_cyan = R.color.tasksnotesui_cyan;
        public static final int tasksnotesui_emerald_green = R.color.tasksnotesui_emerald_green;
        public static final int tasksnotesui_fresh_green = R.color.tasksnotesui_fresh_green;
        public static final int tasksnotesui_green = R.color.tasksnotesui_green;
        public static final int tasksnotesui_hyper_red = R.color.tasksnotesui_hyper_red;
        public static final int tasksnotesui_magenta = R.color.tasksnotesui_magenta;
        public static final int tasksnotesui_orange = R.color.tasksnotesui_orange;
        public static final int tasksnotesui_orange_rust = R.color.tasksnotesui_orange_rust;
        public static final int tasksnotesui_purple = R.color.tasksnotesui_purple;
        public static final int tasksnotesui_sky_blue = R.color.tasksnotesui_sky_blue;
        public static final int tasksnotesui_teal = R.color.tasksnotesui_teal;
        public static final int tasksnotesui_vivid_indigo = R.color.tasksnotesui_vivid_indigo;
    }

    /**
     * Drawable resource ids, to be handed to views or to Resources to load the image.
     */
    public static final class drawable {
        public static final int commonui_ic_back_24 = R.drawable.commonui_ic_back_24;
        public static final int ic_close_white_24dp = R.drawable.ic_close_white_24dp;
        public static final int tasksnotesui_ic_account_box_white_24dp = R.drawable.tasksnotesui_ic_account_box_white_24dp;
        public static final int tasksnotesui_ic_label_white_24dp = R.drawable.tasksnotesui_ic_label_white_24dp;
    }

    /**
     * View and menu item ids, as used with findViewById or when matching a clicked menu item's id.
     */
    public static final class id {
        public static final int account_add = R.id.account_add;
        public static final int account_color_strip = R.id.account_color_strip;
        public static final int account_list_item_container = R.id.account_list_item_container;
        public static final int account_list_item_count = R.id.account_list_item_count;
        public static final int account_list_item_icon = R.id.account_list_item_icon;
        public static final int account_list_item_label = R.id.account_list_item_label;
        public static final int header_image = R.id.header_image;
        public static final int menu_delete = R.id.menu_delete;
        public static final int menu_save = R.id.menu_save;
        public static final int no_content_text_view = R.id.no_content_text_view;
        public static final int property_account_spinner = R.id.property_account_spinner;
        public static final int property_edit_clear = R.id.property_edit_clear;
        public static final int property_edit_default_text = R.id.property_edit_default_text;
        public static final int property_edit_icon = R.id.property_edit_icon;
        public static final int property_edit_layout = R.id.property_edit_layout;
        public static final int property_edit_tags = R.id.property_edit_tags;
        public static final int property_icon_layout = R.id.property_icon_layout;
        public static final int property_view_layout = R.id.property_view_layout;
        public static final int search_clear = R.id.search_clear;
        public static final int search_view = R.id.search_view;
        public static final int spinner_dropdown_image = R.id.spinner_dropdown_image;
        public static final int textViewAccountType = R.id.textViewAccountType;
        public static final int textViewInfo = R.id.textViewInfo;
        public static final int textViewUnsupported = R.id.textViewUnsupported;
        public static final int toolbar = R.id.toolbar;
    }

    /**
     * Layout resource ids, to be inflated with a LayoutInflater or set as content views.
     */
    public static final class layout {
        public static final int tasksnotesui_account_property_edit = R.layout.tasksnotesui_account_property_edit;
        public static final int tasksnotesui_account_spinner_dropdown_item = R.layout.tasksnotesui_account_spinner_dropdown_item;
        public static final int tasksnotesui_account_spinner_item = R.layout.tasksnotesui_account_spinner_item;
        public static final int tasksnotesui_accounts_label_header = R.layout.tasksnotesui_accounts_label_header;
        public static final int tasksnotesui_accounts_list_header = R.layout.tasksnotesui_accounts_list_header;
        public static final int tasksnotesui_accounts_list_header_add = R.layout.tasksnotesui_accounts_list_header_add;
        public static final int tasksnotesui_accounts_list_header_image = R.layout.tasksnotesui_accounts_list_header_image;
        public static final int tasksnotesui_accounts_list_item = R.layout.tasksnotesui_accounts_list_item;
        public static final int tasksnotesui_dialog_add_account_info = R.layout.tasksnotesui_dialog_add_account_info;
        public static final int tasksnotesui_empty_view_root = R.layout.tasksnotesui_empty_view_root;
        public static final int tasksnotesui_horizontal_divider = R.layout.tasksnotesui_horizontal_divider;
        public static final int tasksnotesui_property_edit_view = R.layout.tasksnotesui_property_edit_view;
        public static final int tasksnotesui_search_bar_expanded = R.layout.tasksnotesui_search_bar_expanded;
        public static final int tasksnotesui_supported_account_type_item = R.layout.tasksnotesui_supported_account_type_item;
        public static final int tasksnotesui_tags_property_edit = R.layout.tasksnotesui_tags_property_edit;
    }

    /**
     * A plurals id selects the text form by quantity through getQuantityString; for example, a
     * count of 1 and a count of 3 can give different wordings from the same id.
     */
    public static final class plurals {
        public static final int tasksnotesui_items_deleted = R.plurals.tasksnotesui_items_deleted;
    }

    /**
     * String resource ids; the text itself comes from getString and follows the device locale.
     */
    public static final class string {
        public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
        public static final int commonui_dialog_button_delete = R.string.commonui_dialog_button_delete;
        public static final int tasksnotesui_account_icon = R.string.tasksnotesui_account_icon;
        public static final int tasksnotesui_account_switch_dialog_switch = R.string.tasksnotesui_account_switch_dialog_switch;
        public static final int tasksnotesui_account_switch_dialog_title = R.string.tasksnotesui_account_switch_dialog_title;
        public static final int tasksnotesui_no_tags = R.string.tasksnotesui_no_tags;
        public static final int tasksnotesui_no_viewer_available = R.string.tasksnotesui_no_viewer_available;
        public static final int tasksnotesui_no_viewer_available_china = R.string.tasksnotesui_no_viewer_available_china;
        public static final int tasksnotesui_unable_to_save = R.string.tasksnotesui_unable_to_save;
        public static final int tasksnotesui_undo = R.string.tasksnotesui_undo;
    }

    /**
     * Style ids, applied as themes or text appearances rather than read as values.
     */
    public static final class style {
        public static final int DrawerEmphasisStyle = R.style.DrawerEmphasisStyle;
        public static final int DrawerPrimaryTextStyle = R.style.DrawerPrimaryTextStyle;
        public static final int tasksnotesui_TextAppearance_Property = R.style.tasksnotesui_TextAppearance_Property;
    }

    /**
     * The int[] fields hold the same array object as R's styleable arrays, since assigning an
     * array copies only the reference. They are passed to obtainStyledAttributes, and the int
     * fields with the matching prefix are index positions into the resulting TypedArray, not
     * resource ids. Names containing android_ index framework attributes that the styleable
     * declares.
     */
    public static final class styleable {
        public static final int[] AddAccountInfoDialogView = R.styleable.AddAccountInfoDialogView;
        public static final int AddAccountInfoDialogView_infoText = R.styleable.AddAccountInfoDialogView_infoText;
        public static final int AddAccountInfoDialogView_showHotmail = R.styleable.AddAccountInfoDialogView_showHotmail;
        public static final int[] PropertyEditView = R.styleable.PropertyEditView;
        public static final int PropertyEditView_android_hint = R.styleable.PropertyEditView_android_hint;
        public static final int PropertyEditView_android_textAppearance = R.styleable.PropertyEditView_android_textAppearance;
        public static final int PropertyEditView_clearIconSrc = R.styleable.PropertyEditView_clearIconSrc;
        public static final int PropertyEditView_clearable = R.styleable.PropertyEditView_clearable;
        public static final int PropertyEditView_iconMargin = R.styleable.PropertyEditView_iconMargin;
        public static final int PropertyEditView_iconSrc = R.styleable.PropertyEditView_iconSrc;
        public static final int[] SupportedAccountTypeItem = R.styleable.SupportedAccountTypeItem;
        public static final int SupportedAccountTypeItem_android_text = R.styleable.SupportedAccountTypeItem_android_text;
    }
}
