/*
 * Checks the account and tag drawer of the notes list against data seeded through the content
 * resolver: two accounts and four notes, one without an account and three tagged. setUp resets the
 * process-wide AccountSelection, builds NotesMainListActivity, takes the drawer as the first child
 * of the body container and waits for background work. The tests then find rows by label through
 * the drawer's adapter, tap them and read the main list's cursor. Each list assertion settles
 * background work again first, because a filter change reloads the list there.
 */
package com.garrobex.tasksnotes.ui.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrobex.common.ui.recycler.CursorRecyclerAdapter;
import com.garrobex.notes.BackgroundWork;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.provider.ProviderContract;
import com.garrobex.stubs.StandIns;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.accounts2.AccountSelection;
import com.garrobex.tasksnotes.ui.accounts2.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The drawer of the notes list, started as the app starts it, over two accounts and tagged notes.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsDrawerTest {

    /**
     * Built anew in setUp for each test and taken down in tearDown.
     */
    private ActivityController<NotesMainListActivity> controller;
    private NotesMainListActivity activity;
    private ListView drawer;

    @Before
    public void setUp() {
        StandIns.install();
        final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Work is inserted first, so it gets id 1 and Home gets id 2. That is why the expected
        // counts are Work=2 (Plan, Essay) and Home=1 (Garden).
        account(resolver, "Work");
        account(resolver, "Home");
        // Tags are one ';'-separated string, so Plan carries work and urgent. The expected counts
        // show that tags match whole: homework does not count toward work, which has 2 notes
        // (Plan, Garden).
        note(resolver, "Plan", 1, "work;urgent");
        note(resolver, "Essay", 1, "homework");
        note(resolver, "Garden", 2, "work");
        // Account 0 and no tags: this is the one note counted under Local notes, and it is counted
        // under no tag.
        note(resolver, "Shopping", 0, null);

        // The selection is kept per process, as the app keeps it; each test starts from "All".
        AccountSelection.getInstance().setSelectedAccount(
                AccountUtils.createAllItemsAccount(RuntimeEnvironment.getApplication()));
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the drawer exists before it is looked up.
        controller = Robolectric.buildActivity(NotesMainListActivity.class).setup();
        activity = controller.get();
        // Relies on the drawer list being the first child of body_container; a view added before
        // it breaks this cast.
        drawer = (ListView) ((ViewGroup) activity.findViewById(R.id.body_container)).getChildAt(0);
        // Lets the drawer's counts and the list finish loading before any test reads them.
        BackgroundWork.settle();
    }

    @After
    public void tearDown() {
        // Ends the activity's lifecycle so no running activity is left for the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void listsAccountsAndTagsWithCountsAndTheSubscribeRow() {
        // The licence service refuses, so the subscribe row follows the header.
        assertEquals(Arrays.asList("Subscribe to keep using all features", "Accounts", "All notes=4",
                "Local notes=1", "Home=1", "Work=2", "Tags", "homework=1", "urgent=1", "work=2"),
                rows());
    }

    @Test
    public void tapsFilterTheListAtOnceAndAllBringsAllBack() {
        // Filters by account id 1, and only Essay and Plan belong to it.
        tap("Work");
        // The ListView's own count must equal its adapter's right after the tap, so the drawer
        // stays in step with its data.
        assertEquals(drawer.getAdapter().getCount(), drawer.getCount());
        assertListed("Essay", "Plan");
        assertEquals("Work", activity.getSupportActionBar().getTitle().toString());

        // The tag filter does not combine with the Work account: Garden, which belongs to Home, is
        // listed too.
        tap("work");
        assertListed("Garden", "Plan");

        tap("All notes");
        assertListed("Essay", "Garden", "Plan", "Shopping");
    }

    @Test
    public void plusBesideAccountsOpensTheAddAccountDialog() {
        // The adapter inflates this row fresh, so the click works only because getView itself
        // wires the add button.
        rowView("Accounts").findViewById(R.id.account_add).performClick();
        // The dialog fragment is shown through a posted transaction, so the main looper must run
        // before the fragment is looked up.
        ShadowLooper.idleMainLooper();

        final DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("main_list_activity.f_add_account_info_dialog");
        assertTrue(dialog.getDialog().isShowing());
        final View content = dialog.getDialog().getWindow().getDecorView();
        assertEquals(activity.getString(R.string.notes_add_account_info),
                ((TextView) content.findViewById(R.id.textViewInfo)).getText().toString());
        assertEquals("Microsoft Exchange ActiveSync",
                ((TextView) content.findViewById(R.id.textViewAccountType)).getText().toString());
    }

    private static void account(ContentResolver resolver, String name) {
        final ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("capabilities", 32);
        resolver.insert(ProviderContract.Accounts.CONTENT_URI, values);
    }

    /**
     * body repeats the subject. tags is the raw ';'-separated string or null, and account 0 means
     * the note has no account.
     */
    private static void note(ContentResolver resolver, String subject, long account, String tags) {
        final ContentValues values = new ContentValues();
        values.put("subject", subject);
        values.put("body", subject);
        values.put("account_id", account);
        values.put("tags", tags);
        resolver.insert(NotesUris.CONTENT_URI, values);
    }

    /** The drawer rows that show a label, as "label" or "label=count". */
    private List<String> rows() {
        final List<String> rows = new ArrayList<>();
        final ListAdapter adapter = drawer.getAdapter();
        // A null adapter gives an empty list rather than an exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // With no convertView, getView inflates a new row on each call, so reading it does not
            // depend on what the ListView has laid out.
            final View row = adapter.getView(i, null, drawer);
            final TextView label = (TextView) row.findViewById(R.id.account_list_item_label);
            final TextView count = (TextView) row.findViewById(R.id.account_list_item_count);
            // Rows without a label view are left out. A row without a count view is listed by its
            // label alone, as the headers are.
            if (label != null) {
                rows.add(label.getText() + (count == null ? "" : "=" + count.getText()));
            }
        }
        return rows;
    }

    /** The position of the drawer row with the label. */
    private int position(String label) {
        final ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final TextView text = (TextView) adapter.getView(i, null, drawer)
                    .findViewById(R.id.account_list_item_label);
            // Compares the text as a CharSequence. The first match wins, and the comparison is
            // case-sensitive, so "Work" and "work" find different rows.
            if (text != null && label.contentEquals(text.getText())) {
                return i;
            }
        }
        // A missing label fails the test here, with the label named in the message.
        throw new AssertionError("No drawer row " + label);
    }

    private View rowView(String label) {
        return drawer.getAdapter().getView(position(label), null, drawer);
    }

    private void tap(String label) {
        final int i = position(label);
        // Clicks through the ListView's item listener, passing a fresh row view and the adapter's
        // own id for that position.
        drawer.performItemClick(rowView(label), i, drawer.getAdapter().getItemId(i));
    }

    /** The subjects of the notes the list shows, sorted. */
    private List<String> listed() {
        // The first RecyclerView found depth-first under main_container is taken as the notes
        // list.
        final RecyclerView list = findRecycler(activity.findViewById(R.id.main_container));
        final List<String> subjects = new ArrayList<>();
        // Reads the adapter's cursor rather than bound views, so rows off screen count too. A null
        // cursor lists nothing.
        final Cursor cursor = ((CursorRecyclerAdapter) list.getAdapter()).getCursor();
        for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            subjects.add(cursor.getString(cursor.getColumnIndex("primary_text")));
        }
        // Sorted so the assertion ignores the list's own order.
        Collections.sort(subjects);
        return subjects;
    }

    private void assertListed(String... subjects) {
        // Settles first, because a tap starts the list reload in the background.
        BackgroundWork.settle();
        assertEquals(Arrays.asList(subjects), listed());
    }

    /**
     * Searches depth-first, children in index order, and returns null when the tree holds no
     * RecyclerView.
     */
    private static RecyclerView findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final RecyclerView found = findRecycler(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
