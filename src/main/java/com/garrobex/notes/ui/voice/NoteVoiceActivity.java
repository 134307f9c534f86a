/*
 * Saves a note from a CREATE_NOTE voice action and finishes within onCreate without setting a
 * layout. It reads the text and subject extras, drops the request when both are blank, inserts a
 * row through ResolverWrapper with values from buildContentValues, shows a saved toast and reports
 * title length, body length and MIME type to telemetry. Any other action, or a missing intent,
 * just finishes.
 */
package com.garrobex.notes.ui.voice;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrobex.provider.notes.NotesUris;
import com.garrobex.common.ui.loader.ResolverWrapper;
import com.garrobex.notes.R;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;
import com.garrobex.tasksnotes.ui.base.BaseDetailActivity.Columns;

/**
 * Activity that is invoked via the "Ok Google, note to self ..." command
 */
public class NoteVoiceActivity extends AppCompatActivity {

    private static final String TAG = "NoteVoiceActivity";

    /**
     * Column names and the two format values match those BodyProperty passes to its binding, so
     * voice notes use the same body columns and format values as the note editor's body binding.
     */
    private static final Columns noteColumns =
            new Columns("subject", "body",
                    "bodyType", 2, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if ("com.google.android.gms.actions.CREATE_NOTE".equals(intent.getAction())) {
                String content = intent.getStringExtra(Intent.EXTRA_TEXT);
                String title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                // A note is saved if either field has visible text, e.g. title "  " with content
                // "milk" is saved, while two blank fields just finish.
                if (isBlankText(content) && isBlankText(title)) {
                    finish();
                    return;
                }
                String type = intent.getType();
                ResolverWrapper.insert(NoteVoiceActivity.this, NotesUris.CONTENT_URI,
                        buildContentValues(title, content, type));
                Toast.makeText(getApplicationContext(), R.string.note_saved, Toast.LENGTH_LONG)
                    .show();
                // Null fields count as length 0, but blank non-null ones count their characters,
                // e.g. a title of "  " reports 2.
                TelemetryUtils.trackAssistantLaunched((title == null) ? 0 : title.length(),
                        (content == null) ? 0 : content.length(), type);
            }
        }
        finish();
    }

    /**
     * Checks if the given text is null or does not contain any non-space characters
     */
    private static boolean isBlankText(String text) {
        // isEmpty covers null and "", and getTrimmedLength ignores leading and trailing
        // whitespace, so "\n " also counts as blank.
        return TextUtils.isEmpty(text) || (TextUtils.getTrimmedLength(text) == 0);
    }

    /**
     * Builds a content values using specified title and content
     */
    private ContentValues buildContentValues(String title, String content, String type) {
        ContentValues values = new ContentValues();
        // Only non-null fields are put, so a missing subject leaves the title column out of the
        // insert instead of storing null.
        if (title != null) {
            values.put(noteColumns.titleColumn, title);
        }
        if (content != null) {
            values.put(noteColumns.bodyColumn, content);
            // The format column is written only together with a body; the type "text/html" selects
            // the HTML value, and any other type, including null, selects plain.
            values.put(noteColumns.formatColumn,
                    "text/html".equals(type) ? noteColumns.htmlFormatValue
                            : noteColumns.plainFormatValue);
        }
        return values;
    }
}
