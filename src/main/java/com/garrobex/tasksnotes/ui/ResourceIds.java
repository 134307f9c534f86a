package com.garrobex.tasksnotes.ui;

/**
 * View ids of the tasks and notes UI: aliases of {@link R.id}.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final int property_edit_layout = R.id.property_edit_layout;
    public static final int property_edit_folder_text = R.id.property_edit_folder_text;
    public static final int property_edit_layouts = R.id.property_edit_layouts;
}
