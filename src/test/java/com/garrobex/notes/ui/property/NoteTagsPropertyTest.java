/*
 * Drives the note editor under Robolectric to check how tags typed into the tags property are
 * kept, saved to the notes provider and shown again. The helpers open the editor from an intent,
 * find the tags view, type a tag and press Done, and save through the menu. Each helper ends by
 * settling background work, so later reads of the provider or of the tag list see finished
 * results. Tests query the provider directly to compare the stored tag text, which joins tags with
 * semicolons. One test also checks that typing offers tags already used by other notes.
 */
package com.garrobex.notes.ui.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.details.NoteDetailsActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.stubs.ShadowPageEngine;
import com.garrobex.stubs.StandIns;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;
import com.garrobex.widget.tags.TagTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageEngine.class)
public class NoteTagsPropertyTest {

    @Before
    public void setUp() {
        StandIns.install();
    }

    /**
     * setup() takes the activity through create, start and resume; settling afterwards lets the
     * editor finish loading its note before a test reads its views.
     */
    static ActivityController<NoteDetailsActivity> open(Intent intent) {
        ActivityController<NoteDetailsActivity> controller =
                Robolectric.buildActivity(NoteDetailsActivity.class, intent).setup();
        BackgroundWork.settle();
        return controller;
    }

    /**
     * An insert intent on the notes content URI opens an empty editor for a new note.
     */
    public static ActivityController<NoteDetailsActivity> openNew() {
        return open(new Intent(Intent.ACTION_INSERT)
                .setDataAndType(NotesUris.CONTENT_URI, NotesUris.CONTENT_ITEM_TYPE));
    }

    public static TagsProperty tags(ActivityController<NoteDetailsActivity> editor) {
        return (TagsProperty) editor.get().findViewById(R.id.note_tags);
    }

    /** Types text into the tag field and presses the keyboard's Done key. */
    public static void typeTag(TagsProperty tags, String text) {
        // The cast assumes the tags property's text view is a TagTextView.
        TagTextView view = (TagTextView) tags.getTextView();
        view.requestFocus();
        view.append(text);
        // Done turns the typed text into a tag; settling lets any work it starts finish before the
        // caller checks the list.
        view.onEditorAction(EditorInfo.IME_ACTION_DONE);
        BackgroundWork.settle();
    }

    public static void save(ActivityController<NoteDetailsActivity> editor) {
        // clickMenuItem returns false when no menu item with the save id is handled, which fails
        // the test here.
        assertTrue(shadowOf(editor.get()).clickMenuItem(R.id.menu_save));
        // Closing the editor after the save click, then settling, gives the save time to reach the
        // provider before tests query it.
        editor.pause().stop().destroy();
        BackgroundWork.settle();
    }

    /**
     * Rows come back ordered by _id, so moveToFirst reaches the earliest note; column 0 is the id
     * and column 1 the stored tags.
     */
    private static Cursor notes() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(NotesUris.CONTENT_URI,
                new String[] {"_id", "tags"}, null, null, "_id");
    }

    @Test
    public void tagsAreSavedReopenedAndRemoved() {
        ActivityController<NoteDetailsActivity> editor = openNew();
        ((EditText) editor.get().findViewById(R.id.note_subject)).setText("Plans");
        typeTag(tags(editor), "work");
        // Text of only spaces is expected to add no tag, so the list ends with two tags, not
        // three.
        typeTag(tags(editor), "   ");
        typeTag(tags(editor), "home");
        assertEquals(Arrays.asList("work", "home"), tags(editor).getTagsAsList());
        save(editor);

        Cursor note = notes();
        note.moveToFirst();
        // Tags are stored in typing order joined by semicolons: "work" then "home" become
        // "work;home".
        assertEquals("work;home", note.getString(1));
        // Appending the row id to the content URI gives the note's item URI, used to reopen it for
        // editing.
        Uri uri = Uri.withAppendedPath(NotesUris.CONTENT_URI, note.getString(0));

        editor = open(new Intent(Intent.ACTION_EDIT).setDataAndType(uri, NotesUris.CONTENT_ITEM_TYPE));
        assertEquals(Arrays.asList("work", "home"), tags(editor).getTagsAsList());

        // Backspace at the end takes the whole last tag.
        TagTextView view = (TagTextView) tags(editor).getTextView();
        view.requestFocus();
        // With the cursor at the end of the text, the delete key acts on the last tag, "home".
        view.setSelection(view.length());
        view.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(Collections.singletonList("work"), tags(editor).getTagsAsList());
        save(editor);

        note = notes();
        note.moveToFirst();
        // Once "home" is removed the stored text is just "work", with no trailing semicolon.
        assertEquals("work", note.getString(1));
    }

    @Test
    public void tagsHiddenBehindTheMoreIndicatorAreSavedAsTheyAre() {
        // The note is inserted straight into the provider with five tags; editing only the subject
        // and saving must leave all five stored unchanged.
        ContentValues values = new ContentValues();
        values.put("subject", "Old");
        values.put("tags", "a;b;c;d;e");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(NotesUris.CONTENT_URI, values);

        ActivityController<NoteDetailsActivity> editor =
                open(new Intent(Intent.ACTION_EDIT).setDataAndType(uri, NotesUris.CONTENT_ITEM_TYPE));
        ((EditText) editor.get().findViewById(R.id.note_subject)).setText("New");
        save(editor);

        Cursor note = notes();
        note.moveToFirst();
        assertEquals("a;b;c;d;e", note.getString(1));
    }

    @Test
    public void typingOffersTheTagsOfOtherNotes() {
        ContentValues values = new ContentValues();
        values.put("subject", "Old");
        values.put("tags", "work;home");
        RuntimeEnvironment.getApplication().getContentResolver().insert(NotesUris.CONTENT_URI, values);

        ActivityController<NoteDetailsActivity> editor = openNew();
        TagTextView view = (TagTextView) tags(editor).getTextView();
        view.requestFocus();
        // Typing "wo" and settling lets the suggestion lookup run; only "work" from the other note
        // matches, so the adapter holds a single item.
        view.append("wo");
        BackgroundWork.settle();

        ListAdapter offered = view.getAdapter();
        assertEquals(1, offered.getCount());
        assertEquals("work", offered.getItem(0));
    }
}
