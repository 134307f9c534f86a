/*
 * Tests the main notes list: order and date labels, the sort menu, search with highlighting, empty
 * states, the intent a tap sends, filter intents, scroll layout, the backup reminder and pull to
 * refresh. Each test stores its notes with putNote before start builds the activity, because start
 * settles the first load. Cards are read through a RecyclerView that subjects measures and lays
 * out at 1080 by 4000 pixels. tearDown destroys the controller only when a test started one.
 */
package com.garrobex.notes.ui.list;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrobex.notecontract.NoteItems;
import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.stubs.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesMainListActivityTest {
    /**
     * One minute in milliseconds, for timestamps set relative to now.
     */
    private static final long MINUTE = 60 * 1000L;

    private ActivityController<NotesMainListActivity> controller;
    private NotesMainListActivity activity;

    @Before
    public void setUp() {
        StandIns.install();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * timestamp holds the creation time and lastModifiedDate the modification time, both in
     * milliseconds.
     */
    private void putNote(String subject, String body, long created, long modified) {
        ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", body);
        values.put("timestamp", created);
        values.put("lastModifiedDate", modified);
        RuntimeEnvironment.getApplication().getContentResolver().insert(NotesUris.CONTENT_URI, values);
    }

    private void start() {
        start(null);
    }

    private void start(Intent intent) {
        // With a null intent the activity is built from its default launch intent.
        controller = Robolectric.buildActivity(NotesMainListActivity.class, intent).setup();
        activity = controller.get();
        BackgroundWork.settle();
    }

    private RecyclerView list() {
        return ((NotesContentFragment) activity.getFragmentManager().findFragmentById(R.id.main_container)).getRecyclerView();
    }

    private List<String> subjects() {
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.subject_text)).getText().toString());
        }
        return subjects;
    }

    private String textOf(int position, int viewId) {
        // Forces measure and layout so the card at position exists before it is read.
        subjects();
        return ((TextView) list().getChildAt(position).findViewById(viewId)).getText().toString();
    }

    private String emptyText() {
        TextView message = (TextView) activity.findViewById(R.id.no_content_text_view);
        // The message counts only while its parent is visible; otherwise the result is null, so a
        // hidden empty state reads as null.
        return ((View) message.getParent()).getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    private void search(String text) {
        // The search field is opened from the menu before text is set; settling lets the filtered
        // query finish.
        shadowOf(activity).clickMenuItem(com.garrobex.common.ui.R.id.commonui_search_menu_button);
        ((EditText) activity.findViewById(R.id.search_view)).setText(text);
        BackgroundWork.settle();
    }

    @Test
    public void listShowsTheNotesNewestFirstWithTheirDates() {
        long now = System.currentTimeMillis();
        putNote("Older", "first body", now - 5 * MINUTE, now - 5 * MINUTE);
        putNote("Newer", "second body", now - 10 * 1000L, now - 10 * 1000L);
        start();

        // The default order is by creation time, newest first.
        assertEquals(List.of("Newer", "Older"), subjects());
        assertEquals("second body", textOf(0, R.id.body_text));
        // Ten seconds ago reads as just now, and five minutes ago as a count of minutes.
        assertEquals("Just now", textOf(0, R.id.time_text));
        assertEquals("5 minutes ago", textOf(1, R.id.time_text));
    }

    @Test
    public void aNoteOfAnEarlierYearShowsItsFullDate() {
        long time = new GregorianCalendar(2019, Calendar.MARCH, 5, 12, 0).getTimeInMillis();
        putNote("Old", "old body", time, time);
        start();

        // A note from an earlier year shows month, day and year instead of a relative time.
        assertEquals("March 5, 2019", textOf(0, R.id.time_text));
    }

    @Test
    public void theSortMenuReordersTheNotes() {
        long now = System.currentTimeMillis();
        // Newest first by creation gives gamma, Alpha, beta; by modification, beta, gamma, Alpha;
        // by title the order ignores case, so Alpha comes before lowercase beta.
        putNote("beta", "b", now - 3 * MINUTE, now - 1 * MINUTE);
        putNote("Alpha", "a", now - 2 * MINUTE, now - 3 * MINUTE);
        putNote("gamma", "c", now - 1 * MINUTE, now - 2 * MINUTE);
        start();
        assertEquals(List.of("gamma", "Alpha", "beta"), subjects());

        shadowOf(activity).clickMenuItem(R.id.menu_sort_last_modified_date);
        BackgroundWork.settle();
        assertEquals(List.of("beta", "gamma", "Alpha"), subjects());

        shadowOf(activity).clickMenuItem(R.id.menu_sort_title);
        BackgroundWork.settle();
        assertEquals(List.of("Alpha", "beta", "gamma"), subjects());
    }

    @Test
    public void searchShowsTheMatchingNotesHighlightedOrTheNoResultsText() {
        long now = System.currentTimeMillis();
        putNote("Shopping", "buy milk and bread", now - 2 * MINUTE, now);
        putNote("Work", "call the office", now - MINUTE, now);
        start();

        search("milk");
        assertEquals(List.of("Shopping"), subjects());
        CharSequence body = ((TextView) list().getChildAt(0).findViewById(R.id.body_text)).getText();
        CharacterStyle[] spans = ((Spanned) body).getSpans(0, body.length(), CharacterStyle.class);
        assertEquals(1, spans.length);
        // getUnderlying unwraps the span so the foreground color span inside it can be checked.
        assertTrue(spans[0].getUnderlying() instanceof ForegroundColorSpan);
        assertEquals("milk", body.subSequence(((Spanned) body).getSpanStart(spans[0]),
                ((Spanned) body).getSpanEnd(spans[0])).toString());

        ((EditText) activity.findViewById(R.id.search_view)).setText("holiday");
        BackgroundWork.settle();
        // A search with no match shows the no-results text, not the empty-store text.
        assertEquals("No notes found", emptyText());
    }

    @Test
    public void anEmptyStoreShowsTheEmptyState() {
        start();
        assertEquals("No notes yet", emptyText());
    }

    @Test
    public void aTapAsksForTheEditorWithTheNote() {
        putNote("Only", "one", System.currentTimeMillis(), System.currentTimeMillis());
        start();
        subjects();
        list().getChildAt(0).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, intent.getAction());
        // The first inserted note has id 1, so the data is the content URI with /1 appended.
        assertEquals(NotesUris.CONTENT_URI + "/1", intent.getDataString());
        assertEquals(NotesUris.CONTENT_ITEM_TYPE, intent.getType());
        // No component is set, so the editor is resolved by action and type.
        assertTrue(intent.getComponent() == null);
    }

    @Test
    public void aFilterIntentOpensTheSearchWithItsTerm() {
        putNote("Shopping", "buy milk", System.currentTimeMillis(), System.currentTimeMillis());
        putNote("Work", "call the office", System.currentTimeMillis(), System.currentTimeMillis());
        // The term after filter/ in the path, here milk, fills the search field and filters the
        // list.
        start(new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(NoteItems.CONTENT_URI, "filter/milk")));

        assertEquals("milk", ((EditText) activity.findViewById(R.id.search_view)).getText().toString());
        assertEquals(List.of("Shopping"), subjects());
    }

    @Test
    public void aLongScrollStopsWithTheLastNoteAtTheBottomEdge() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 30; i++) {
            putNote("Note " + i, "body", now - i * MINUTE, now - i * MINUTE);
        }
        start();
        RecyclerView list = list();
        // An 800 pixel list can't hold 30 cards, so a 2000 pixel scroll reaches the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);

        list.scrollBy(0, 2000);
        // The scroll stops with the last card's bottom on the list's bottom edge rather than past
        // it.
        assertEquals(800, list.getChildAt(list.getChildCount() - 1).getBottom());
    }

    @Test
    public void scrollingBackKeepsTheRowsOfAnOddRunOfShortNotes() {
        long now = System.currentTimeMillis();
        // Two hundred x characters, enough that notes 0 and 4 take more height than the others.
        String longBody = new String(new char[200]).replace('\0', 'x');
        for (int i = 0; i < 30; i++) {
            putNote("Note " + i, i == 0 || i == 4 ? longBody : "body", now - i * MINUTE, now - i * MINUTE);
        }
        start();
        RecyclerView list = list();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);

        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, 100);
        }
        for (int i = 0; i < 20; i++) {
            list.scrollBy(0, -100);
        }
        RecyclerView.LayoutManager rows = list.getLayoutManager();
        // After scrolling down and back, notes 1 and 2 still share a top, so they sit in one row,
        // and note 3 starts below them.
        assertEquals(rows.findViewByPosition(1).getTop(), rows.findViewByPosition(2).getTop());
        assertTrue(rows.findViewByPosition(3).getTop() > rows.findViewByPosition(2).getTop());
    }

    @Test
    public void localNotesShowTheBackupReminderAgainAfterARecreation() {
        putNote("Local", "kept on this device", System.currentTimeMillis(), System.currentTimeMillis());
        start();
        assertEquals(activity.getString(R.string.notes_backup_reminder), reminderText());

        // recreate rebuilds the activity, and the new instance must show the reminder again.
        activity = controller.recreate().get();
        BackgroundWork.settle();
        assertEquals(activity.getString(R.string.notes_backup_reminder), reminderText());
    }

    private String reminderText() {
        TextView reminder = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        // Null while no snackbar text view is in the layout.
        return reminder != null ? reminder.getText().toString() : null;
    }

    @Test
    public void pullToRefreshAsksForASync() throws Exception {
        Account account = new Account("user@example.com", "com.garrobex.account");
        // Adds an account to the shadow account manager, so there is an account that a sync can be
        // requested for.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        start();
        // The refresh listener sits in a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(
                activity.getFragmentManager().findFragmentById(R.id.main_container).getView())).onRefresh();

        // onRefresh must have requested a sync for the account on the notes authority.
        assertTrue(ContentResolver.isSyncActive(account, NotesUris.AUTHORITY));
    }
}
