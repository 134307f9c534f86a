package com.garrobex.tasksnotes.ui;

/**
 * Layouts of the tasks and notes UI: aliases of {@link R.layout}.
 */
public final class ResourceLayouts {

    private ResourceLayouts() {
    }

    public static final int tasksnotesui_folder_property_edit = R.layout.tasksnotesui_folder_property_edit;
}
