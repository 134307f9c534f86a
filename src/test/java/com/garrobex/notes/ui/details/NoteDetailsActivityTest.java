/*
 * Drives the note editor activity under Robolectric and checks what it writes to the notes content
 * provider and how it works with the notes list. Each test builds the editor from an insert or
 * edit intent through open, which drains BackgroundWork so loading has finished before any
 * assertion. page focuses the body web view and returns its shadow for typing. save clicks the
 * save item and takes the editor through pause, stop and destroy, because the write happens while
 * pausing. Provider reads go through the shared resolver, and note expects exactly one stored row.
 */
package com.garrobex.notes.ui.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.TypedValue;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrobex.common.ui.editablewebview.EditableWebView;
import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.list.NotesContentFragment;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.stubs.ShadowPageEngine;
import com.garrobex.stubs.StandIns;
import com.garrobex.theme.ThemeManager;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPageEngine.class)
public class NoteDetailsActivityTest {

    /**
     * Uses the same application context as the activities, so rows the editor saves are visible
     * here.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // Runs before every test, ahead of any activity being built.
        StandIns.install();
    }

    private static ActivityController<NoteDetailsActivity> open(Intent intent) {
        // setup takes the editor through create, start and resume; settling afterwards lets the
        // note named by the intent finish loading.
        ActivityController<NoteDetailsActivity> controller =
                Robolectric.buildActivity(NoteDetailsActivity.class, intent).setup();
        BackgroundWork.settle();
        return controller;
    }

    private static Intent insert() {
        // An insert on the collection URI with the item type, which the editor opens as a new,
        // empty note.
        return new Intent(Intent.ACTION_INSERT)
                .setDataAndType(NotesUris.CONTENT_URI, NotesUris.CONTENT_ITEM_TYPE);
    }

    private static Intent edit(Cursor note) {
        // Column 0 of the cursor is _id, so for id 1 the data becomes the content URI followed by
        // /1; the cursor must already be positioned on a row, as note leaves it.
        return new Intent(Intent.ACTION_EDIT).setDataAndType(
                Uri.withAppendedPath(NotesUris.CONTENT_URI, note.getString(0)), NotesUris.CONTENT_ITEM_TYPE);
    }

    /** The page of the body editor, focused as after a tap. */
    private static ShadowPageEngine page(Activity activity) {
        EditableWebView webView = (EditableWebView) activity.findViewById(R.id.editableWebView);
        // Typing needs focus, so the test fails here if the web view can't take it.
        assertTrue(webView.requestFocus());
        // Robolectric doesn't track the activity's current focus by itself, so it is set to match
        // the web view.
        shadowOf(activity).setCurrentFocus(webView);
        return ShadowPageEngine.of(webView);
    }

    /** Save, then the editor closes; it saves while pausing. */
    private static void save(ActivityController<NoteDetailsActivity> controller) {
        // clickMenuItem returns false when nothing handles the item, so a missing save action
        // fails here.
        assertTrue(shadowOf(controller.get()).clickMenuItem(R.id.menu_save));
        assertTrue(controller.get().isFinishing());
        // The note is written during onPause, so the lifecycle must run before the store is read;
        // settling lets the write complete.
        controller.pause().stop().destroy();
        BackgroundWork.settle();
    }

    private int noteCount() {
        return resolver.query(NotesUris.CONTENT_URI, null, null, null, null).getCount();
    }

    private Cursor note() {
        // The projection fixes the indexes the tests read: 0 _id, 1 subject, 2 body, 3 bodyType, 4
        // account_id.
        Cursor cursor = resolver.query(NotesUris.CONTENT_URI,
                new String[] {"_id", "subject", "body", "bodyType", "account_id"}, null, null, null);
        // Every caller expects exactly one stored note, so an added duplicate or a lost save fails
        // here.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Stored bodies are whole HTML documents, so only the body's inner HTML is kept; pretty
     * printing is off so no newlines or indentation are added and the strings compare exactly.
     */
    private static String bodyOf(String html) {
        Document document = Jsoup.parse(html);
        document.outputSettings().prettyPrint(false);
        return document.body().html();
    }

    @Test
    public void newNoteIsSavedReopenedEditedAndSavedAgain() {
        // Creates a note, then reopens the same row through an edit intent and appends to it; the
        // one-row check in note shows the second save updates rather than adds.
        ActivityController<NoteDetailsActivity> editor = open(insert());
        ((EditText) editor.get().findViewById(R.id.note_subject)).setText("Shopping");
        ShadowPageEngine page = page(editor.get());
        // The newline starts a new block, so Milk lands in a div after Bread, and the bold button
        // pressed before it wraps Milk in b.
        page.type("Bread\n");
        editor.get().findViewById(R.id.rtf_button_bold).performClick();
        page.type("Milk");
        BackgroundWork.settle();
        save(editor);

        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
        Cursor note = note();
        assertEquals("Shopping", note.getString(1));
        assertEquals("Bread<div><b>Milk</b></div>", bodyOf(note.getString(2)));
        // A new note saved here is stored with body type 2 and account id 0.
        assertEquals(2, note.getInt(3));
        assertEquals(0, note.getLong(4));

        editor = open(edit(note));
        assertEquals("Shopping",
                ((EditText) editor.get().findViewById(R.id.note_subject)).getText().toString());
        page = page(editor.get());
        // The reopened page holds the stored body without the surrounding document.
        assertEquals("Bread<div><b>Milk</b></div>", page.getBodyHtml());
        page.type("\nEggs");
        BackgroundWork.settle();
        save(editor);

        assertEquals("Bread<div><b>Milk</b></div><div>Eggs</div>", bodyOf(note().getString(2)));
    }

    @Test
    public void bulletedListButtonListsTheLineAndTheToolbarShowsTheListKind() {
        ActivityController<NoteDetailsActivity> editor = open(insert());
        ShadowPageEngine page = page(editor.get());
        page.type("Milk");
        BackgroundWork.settle();

        // Settling after each toolbar click lets the page change and the toolbar state catch up
        // before the checks.
        editor.get().findViewById(R.id.rtf_button_unordered_list).performClick();
        BackgroundWork.settle();
        assertEquals("<ul class=\"\"><li>Milk</li></ul>", page.getBodyHtml());
        // Toolbar buttons show the list kind at the caret through their activated state.
        assertTrue(editor.get().findViewById(R.id.rtf_button_unordered_list).isActivated());
        assertFalse(editor.get().findViewById(R.id.rtf_button_ordered_list).isActivated());

        // The check list button in a bulleted list makes it a check list.
        editor.get().findViewById(R.id.rtf_button_checkbox_list).performClick();
        BackgroundWork.settle();
        // The check list keeps the same ul and only swaps the empty class of a bulleted list for
        // its own class.
        assertEquals("<ul class=\"bbcheckboxlist\"><li>Milk</li></ul>", page.getBodyHtml());
    }

    @Test
    public void editsMadeAfterReturningToTheEditorSurviveARotation() {
        ActivityController<NoteDetailsActivity> editor = open(insert());
        page(editor.get()).type("Bread");
        BackgroundWork.settle();
        save(editor);

        editor = open(edit(note()));
        page(editor.get()).type("\nMilk");
        BackgroundWork.settle();
        // Stopping and restarting the same instance stands for leaving the editor and coming back
        // to it.
        editor.pause().stop();
        BackgroundWork.settle();
        editor.restart().resume();
        page(editor.get()).type("\nEggs");
        BackgroundWork.settle();
        // recreate destroys the activity and builds a new one from saved instance state, as a
        // rotation does; the text typed after the restart must survive it.
        editor.recreate();
        BackgroundWork.settle();
        assertEquals("Bread<div>Milk</div><div>Eggs</div>", page(editor.get()).getBodyHtml());
    }

    @Test
    public void saveOfAnEmptyNewNoteStoresNothing() {
        // Nothing is typed and no subject is set, yet save still finishes the editor without
        // storing a row.
        save(open(insert()));

        assertEquals(0, noteCount());
    }

    @Test
    public void backWithChangesAsksToDiscardThem() {
        ActivityController<NoteDetailsActivity> editor = open(insert());
        page(editor.get()).type("Draft");
        BackgroundWork.settle();

        // With unsaved text, back does not finish the editor; it shows the discard dialog looked
        // up below by its tag.
        editor.get().onBackPressed();
        BackgroundWork.settle();
        assertFalse(editor.get().isFinishing());
        DialogFragment dialog = (DialogFragment) editor.get().getFragmentManager()
                .findFragmentByTag("DiscardChangesDialogFragment");
        // Choosing discard finishes the editor, and the pause that follows must not save the
        // draft, which the zero count checks.
        dialog.getDialog().findViewById(R.id.discard_dialog_discard).performClick();
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        BackgroundWork.settle();

        assertEquals(0, noteCount());
    }

    @Test
    public void linkTypedInTheBodyIsSavedAndOpensOutsideTheEditor() {
        ActivityController<NoteDetailsActivity> editor = open(insert());
        // Text that looks like a domain is stored as a link, with the http scheme added to its
        // href.
        page(editor.get()).type("See example.com");
        BackgroundWork.settle();
        save(editor);
        Cursor note = note();
        assertEquals("See <a href=\"http://example.com\">example.com</a>", bodyOf(note.getString(2)));

        editor = open(edit(note));
        // tapLink acts like navigation inside the page; the editor must hand it on as a view
        // intent rather than load it in the web view.
        page(editor.get()).tapLink("http://example.com");
        BackgroundWork.settle();

        Intent view = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com"), view.getData());
    }

    private static RecyclerView cards(NotesMainListActivity list) {
        // A RecyclerView has no children until measured and laid out, so a fixed 1080 by 4000
        // pixel pass is forced before its children are read.
        RecyclerView cards = ((NotesContentFragment) list.getFragmentManager()
                .findFragmentById(R.id.main_container)).getRecyclerView();
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, 1080, 4000);
        return cards;
    }

    private static List<String> subjects(NotesMainListActivity list) {
        List<String> subjects = new ArrayList<>();
        RecyclerView cards = cards(list);
        for (int i = 0; i < cards.getChildCount(); i++) {
            subjects.add(((TextView) cards.getChildAt(i).findViewById(R.id.subject_text)).getText().toString());
        }
        return subjects;
    }

    /**
     * Depth-first search for the first Button whose text equals text, or null when none matches;
     * text must not be null.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void inTheDarkThemeTheEditorStaysDarkOnceItsPageHasLoaded() {
        ThemeManager themes = ThemeManager.getInstance(RuntimeEnvironment.getApplication());
        // The dark flavour is set before the editor is built, so its theme is chosen at creation.
        themes.setCurrentFlavour(themes.getDarkFlavour());
        ActivityController<NoteDetailsActivity> editor = open(insert());

        TypedValue light = new TypedValue();
        editor.get().getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        // isLightTheme resolves to 0 when the theme is dark.
        assertEquals(0, light.data);
        editor.pause().stop().destroy();
    }

    @Test
    public void savedNoteShowsInTheListAndDeleteFromItsEditorCanBeUndoneThere() {
        ActivityController<NoteDetailsActivity> editor = open(insert());
        ((EditText) editor.get().findViewById(R.id.note_subject)).setText("Shopping");
        page(editor.get()).type("Bread");
        BackgroundWork.settle();
        save(editor);
        ActivityController<NotesMainListActivity> listController =
                Robolectric.buildActivity(NotesMainListActivity.class).setup();
        NotesMainListActivity list = listController.get();
        BackgroundWork.settle();
        assertEquals(List.of("Shopping"), subjects(list));

        cards(list).getChildAt(0).performClick();
        // The recorded request is reused both to build the editor and later to deliver its result
        // back to the list.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        editor = open(new Intent(request.intent));
        // Gives the editor the list's package as its caller, as a start for a result would.
        shadowOf(editor.get()).setCallingPackage(list.getPackageName());
        assertTrue(shadowOf(editor.get()).clickMenuItem(R.id.menu_delete));
        assertTrue(editor.get().isFinishing());
        // Robolectric doesn't pass results between activities, so the editor's result code and
        // data are handed to the list directly.
        shadowOf(list).receiveResult(request.intent, shadowOf(editor.get()).getResultCode(),
                shadowOf(editor.get()).getResultIntent());
        editor.pause().stop().destroy();
        BackgroundWork.settle();
        assertEquals(List.of(), subjects(list));
        assertEquals("\"Shopping\" deleted",
                ((TextView) list.findViewById(R.id.alert_message)).getText().toString());

        // Undo puts back both the stored row and its card.
        button(list.findViewById(R.id.snackbar), "Undo").performClick();
        BackgroundWork.settle();
        assertEquals(List.of("Shopping"), subjects(list));
        assertEquals(1, noteCount());
        listController.pause().stop().destroy();
    }
}
