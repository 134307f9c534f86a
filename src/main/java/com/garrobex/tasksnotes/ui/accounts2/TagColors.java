package com.garrobex.tasksnotes.ui.accounts2;

import android.content.Context;
import android.database.Cursor;

import com.garrobex.common.log.Logger;
import com.garrobex.tasksnotes.ui.TasksNotesResources;

/**
 * Maps tags to colors or color resources.
 */
public final class TagColors {

    // Create the list of tag colors.
    // There are 16 tag colors total.
    private static final int tagColors[] = {
            TasksNotesResources.color.tasksnotesui_hyper_red,
            TasksNotesResources.color.tasksnotesui_crimson_red,
            TasksNotesResources.color.tasksnotesui_magenta,
            TasksNotesResources.color.tasksnotesui_purple,
            TasksNotesResources.color.tasksnotesui_vivid_indigo,
            TasksNotesResources.color.tasksnotesui_blue,
            TasksNotesResources.color.tasksnotesui_sky_blue,
            TasksNotesResources.color.tasksnotesui_cyan,
            TasksNotesResources.color.tasksnotesui_teal,
            TasksNotesResources.color.tasksnotesui_emerald_green,
            TasksNotesResources.color.tasksnotesui_fresh_green,
            TasksNotesResources.color.tasksnotesui_green,
            TasksNotesResources.color.tasksnotesui_burnt_yellow,
            TasksNotesResources.color.tasksnotesui_orange,
            TasksNotesResources.color.tasksnotesui_orange_rust,
            TasksNotesResources.color.tasksnotesui_brown
    };

    /**
     * Returns the color for the tag specified by cursor at the column 'display_name'.
     * Returns {@code defaultColor} if the color cannot be determined.
     *
     * @param context the calling context
     * @param cursor the cursor whose values to check
     * @param defaultColor default color for the cursor to use if something goes wrong
     * @return the tag color, or the default color
     */
    public static int colorForCursor(Context context, Cursor cursor, int defaultColor) {
        try {
            // getColumnIndex returns -1 when the column is absent. The getString call then throws,
            // and the catch returns defaultColor. The cursor must already be positioned on a row.
            int displayNameColumn = cursor.getColumnIndex("display_name");
            String tagDisplay = cursor.getString(displayNameColumn);
            // A null display name falls through to colorForTag, which returns defaultColor.
            return colorForTag(context, tagDisplay, defaultColor);
        } catch (Exception e) {
            Logger.exception("TagColors", e, "Unable to map tag name to color. Returning default color.");
            return defaultColor;
        }
    }

    /**
     * Maps a tag name to a color, chosen from the tag colors by the name's hash code.
     *
     * @param context context utilized for loading resources
     * @param tag the tag name
     * @param defaultColor default color to return if the context or the tag is null
     * @return the color corresponding to the tag, or {@code defaultColor}
     */
    public static int colorForTag(Context context, String tag, int defaultColor) {
        // Null inputs return defaultColor rather than throwing.
        if (context == null) {
            Logger.error("TagColors", "Null context. Returning default color.");
            return defaultColor;
        }
        if (tag == null) {
            Logger.error("TagColors", "Null tag. Returning default color.");
            return defaultColor;
        }
        // Match string to color value
        int i = Math.abs(tag.hashCode());
        // The same name always maps to the same color. For example, "a".hashCode() is 97, and 97 %
        // 16 = 1 selects crimson red. Adding or reordering entries remaps existing tags.
        int index = i % tagColors.length;

        // Returns a resolved color value, not the resource id held in the array.
        return context.getResources().getColor(tagColors[index]);
    }
}
