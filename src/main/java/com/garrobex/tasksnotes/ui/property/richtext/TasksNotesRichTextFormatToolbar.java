/*
 * Adds usage telemetry to the rich-text format toolbar: after the base class handles a button
 * toggle, the button id is mapped to an event name and reported with its new state. Ids 1, 2, 4,
 * 8, 16, 64 and 128 have names. Any other id, including 32, is logged as an internal error and is
 * not reported.
 */
package com.garrobex.tasksnotes.ui.property.richtext;

import android.content.Context;
import android.util.AttributeSet;

import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.richtextformattoolbar.RichTextFormatToolbar;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;

public class TasksNotesRichTextFormatToolbar extends RichTextFormatToolbar {
    public TasksNotesRichTextFormatToolbar(Context context) { super(context); }
    public TasksNotesRichTextFormatToolbar(Context context, AttributeSet attrs) { super(context, attrs); }
    public TasksNotesRichTextFormatToolbar(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    @Override
    public void onButtonActivated(int button, boolean activated) {
        // The base call runs first, so telemetry is sent only after it returns.
        super.onButtonActivated(button, activated);

        switch (button) {
            case 1:
                TelemetryUtils.trackButtonToggle("rte/bold", activated);
                break;
            case 2:
                TelemetryUtils.trackButtonToggle("rte/italic", activated);
                break;
            case 4:
                TelemetryUtils.trackButtonToggle("rte/underline", activated);
                break;
            case 8:
                TelemetryUtils.trackButtonToggle("rte/unordered_list", activated);
                break;
            case 16:
                TelemetryUtils.trackButtonToggle("rte/ordered_list", activated);
                break;
            case 64:
                TelemetryUtils.trackButtonToggle("rte/color_picker", activated);
                break;
            case 128:
                TelemetryUtils.trackButtonToggle("rte/checkbox_list", activated);
                break;
            default:
                Logger.e("TasksNotesRichTextFormatToolbar", "Internal error: could not find format option: %d", button);
                break;
        }
    }
}
