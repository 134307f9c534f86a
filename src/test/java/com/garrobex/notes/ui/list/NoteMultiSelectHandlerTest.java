/*
 * Tests selecting several note cards in the main list and the delete, undo and timeout behaviour
 * that follows. setUp inserts four notes and starts the list activity, and tearDown destroys it.
 * Tests reach cards through a RecyclerView that is measured and laid out on each call, find the
 * action mode's delete item by walking the window's views, and read the snackbar. A delete first
 * only hides cards and shows the snackbar; undo brings them back, while the timeout, a newer
 * delete or a swipe of the snackbar removes the rows from the store.
 */
package com.garrobex.notes.ui.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.MenuView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.R;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.stubs.StandIns;
import com.garrobex.widget.alertview.SnackBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteMultiSelectHandlerTest {

    private ActivityController<NotesMainListActivity> controller;
    private NotesMainListActivity activity;

    @Before
    public void setUp() {
        StandIns.install();
        // Each note's body is its subject, giving four cards to select from.
        for (String subject : new String[] {"one", "two", "three", "four"}) {
            ContentValues values = new ContentValues();
            values.put("subject", subject);
            values.put("body", subject);
            RuntimeEnvironment.getApplication().getContentResolver().insert(NotesUris.CONTENT_URI, values);
        }
        controller = Robolectric.buildActivity(NotesMainListActivity.class).setup();
        activity = controller.get();
        // Lets the first load finish before tests count cards.
        BackgroundWork.settle();
    }

    @After
    public void tearDown() {
        // Every test uses the controller built in setUp, so it is torn down once here.
        controller.pause().stop().destroy();
    }

    private RecyclerView list() {
        RecyclerView list = ((NotesContentFragment) activity.getFragmentManager()
                .findFragmentById(R.id.main_container)).getRecyclerView();
        // A 1080 by 4000 pixel pass, tall enough to lay out all four cards.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private int listed() {
        // Counts laid-out cards, which leaves out cards hidden by a pending delete.
        return list().getChildCount();
    }

    private int stored() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(NotesUris.CONTENT_URI, null, null, null, null)) {
            // Counts rows still in the provider, including notes only hidden by a pending delete.
            return c.getCount();
        }
    }

    private void selectTwo() {
        // The long click starts selection mode with the first card; after that a plain click adds
        // the second.
        list().getChildAt(0).performLongClick();
        list().getChildAt(1).performClick();
        BackgroundWork.settle();
    }

    /** The view of an item of the action mode's menu, or null when the mode shows no such item. */
    private static View menuItem(View view, int id) {
        // Matches only a shown item view bound to a menu item with that id, so an item hidden or
        // dropped from the mode gives null.
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData() != null
                && ((MenuView.ItemView) view).getItemData().getItemId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuItem(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private View deleteAction() {
        return menuItem(activity.getWindow().getDecorView(), R.id.menu_delete);
    }

    private SnackBarView snackBar() {
        return (SnackBarView) activity.findViewById(R.id.snackbar);
    }

    /** The first view of the type under view, with the given text when text is not null. */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view)
                && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletingTwoHidesThemUndoBringsThemBackAndATimeoutDeletesThem() {
        assertEquals(4, listed());

        selectTwo();
        // The action mode title counts the selected cards.
        assertNotNull(find(activity.getWindow().getDecorView(), TextView.class, "2 SELECTED"));
        deleteAction().performClick();
        BackgroundWork.settle();
        // Both cards are hidden while their rows stay stored until undo or commit.
        assertEquals(2, listed());
        assertEquals("2 items deleted", ((TextView) snackBar().findViewById(R.id.alert_message)).getText().toString());

        // The snackbar's only button is its undo action.
        find(snackBar(), Button.class, null).performClick();
        BackgroundWork.settle();
        assertEquals(4, listed());
        assertEquals(4, stored());

        selectTwo();
        deleteAction().performClick();
        // The undo time runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11000));
        BackgroundWork.settle();
        assertEquals(2, stored());
        assertEquals(2, listed());
        assertFalse(snackBar().isAlertShowing());
    }

    @Test
    public void unselectingTheLastCardTakesTheDeleteActionAway() {
        // A long click selects one card; clicking it again unselects it, which ends the mode and
        // its delete item without deleting anything.
        list().getChildAt(0).performLongClick();
        BackgroundWork.settle();
        assertNotNull(deleteAction());

        list().getChildAt(0).performClick();
        BackgroundWork.settle();
        assertNull(deleteAction());
        assertFalse(snackBar().isAlertShowing());
        assertEquals(4, listed());
    }

    @Test
    public void aNewerDeleteOrASwipeCommitsThePendingDeleteAtOnce() {
        String subject = ((TextView) list().getChildAt(0).findViewById(R.id.subject_text)).getText().toString();
        list().getChildAt(0).performLongClick();
        BackgroundWork.settle();
        deleteAction().performClick();
        BackgroundWork.settle();
        // A single delete names the note by its subject.
        assertEquals("\"" + subject + "\" deleted",
                ((TextView) snackBar().findViewById(R.id.alert_message)).getText().toString());

        // With the first card hidden, index 0 is now the next note.
        list().getChildAt(0).performLongClick();
        BackgroundWork.settle();
        deleteAction().performClick();
        BackgroundWork.settle();
        // The second delete commits the first at once: one row is gone while the second delete
        // stays pending.
        assertEquals(3, stored());

        long now = SystemClock.uptimeMillis();
        // A drag across the snackbar from x 10 to x 300 swipes it away, which commits the pending
        // delete straight away.
        snackBar().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        snackBar().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 10, 0));
        snackBar().dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 300, 10, 0));
        assertEquals(2, stored());
        assertEquals(2, listed());
    }

    @Test
    public void aSecondDeleteKeepsItsFullUndoTime() {
        list().getChildAt(0).performLongClick();
        BackgroundWork.settle();
        deleteAction().performClick();
        BackgroundWork.settle();
        // Six seconds into the first delete's undo time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));

        list().getChildAt(0).performLongClick();
        BackgroundWork.settle();
        deleteAction().performClick();
        BackgroundWork.settle();
        // The first delete's timer would have run out here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        BackgroundWork.settle();
        assertTrue(snackBar().isAlertShowing());
        assertEquals(3, stored());
    }
}
