/*
 * Exercises MenuService from stored rows to a click. setUp inserts menu rows, each holding a mime
 * type, an action number, a label and an intent URI, through the content resolver. Each test asks
 * a new service for the items matching the requested notes or folders, fills a RoboMenu with them,
 * and clicks one to see what starts. A single note gets both of its rows, in action order. A note
 * and a folder together get only the row both types have, and its click goes through
 * MultiIntentActivity, which starts one activity per item.
 */
package com.garrobex.menu.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.garrobex.menu.MenuItemDetails;
import com.garrobex.menu.MultiIntentActivity;
import com.garrobex.menu.RequestedItem;
import com.garrobex.menu.provider.contract.MenuContract;
import com.garrobex.stubs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuServiceTest {
    /**
     * These mime types must match the rows that put stores, or no item would match.
     */
    private static final String NOTE = "vnd.android.cursor.item/vnd.garrobex.note";
    private static final String FOLDER = "vnd.android.cursor.item/vnd.bb.notes-folder";
    private static final Uri NOTE_1 = Uri.parse("content://com.garrobex.note.provider/notes/1");
    private static final Uri FOLDER_2 = Uri.parse("content://com.garrobex.folder/folders/2");

    private Activity activity;

    @Before
    public void setUp() {
        StandIns.install();
        // The activity gives put its content resolver and gives the service and the menu their
        // context.
        activity = Robolectric.setupActivity(Activity.class);
        // The menu items another app puts into the Menu Service
        put(NOTE, 5, "Share", new Intent(Intent.ACTION_SEND));
        // Edit (action 4) exists only for notes, so combining a note with a folder leaves only
        // Share. The first test expects Edit before Share, although Share was inserted first.
        put(NOTE, 4, "Edit", new Intent(Intent.ACTION_EDIT));
        put(FOLDER, 5, "Share", new Intent(Intent.ACTION_SEND));
    }

    private void put(String mime, int action, String label, Intent intent) {
        ContentValues values = new ContentValues();
        values.put("mime_type", mime);
        values.put("action", action);
        values.put("label", label);
        // The intent is stored as its intent-scheme URI string, since a row value holds text.
        values.put("intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        activity.getContentResolver().insert(MenuContract.ProviderUris.CONTENT_URI, values);
    }

    /**
     * Each requested item goes to the same service; getAllMenuItems reads the matching rows, and
     * populateMenu adds them to a fresh menu.
     */
    private RoboMenu menuFor(RequestedItem... items) {
        MenuService service = new MenuService();
        for (RequestedItem item : items) {
            service.addRequestedItem(item);
        }
        List<MenuItemDetails> details = service.getAllMenuItems(activity);
        RoboMenu menu = new RoboMenu(activity);
        MenuService.populateMenu(activity, menu, details);
        return menu;
    }

    @Test
    public void aNotesMenuHoldsItsItemsInActionOrderAndAClickActsOnTheNote() {
        RoboMenu menu = menuFor(new RequestedItem(NOTE_1, NOTE, 0, null));

        assertEquals(2, menu.size());
        assertEquals("Edit", menu.getItem(0).getTitle());
        assertEquals("Share", menu.getItem(1).getTitle());
        ((RoboMenuItem) menu.getItem(0)).click();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals(NOTE_1, started.getData());
    }

    @Test
    public void itemsOfTwoTypesShareTheCommonActionWhichRunsForBoth() {
        RoboMenu menu = menuFor(new RequestedItem(NOTE_1, NOTE, 0, null),
                new RequestedItem(FOLDER_2, FOLDER, 0, null));

        assertEquals(1, menu.size());
        MenuItem share = menu.getItem(0);
        assertEquals("Share", share.getTitle());
        ((RoboMenuItem) share).click();
        Intent multi = shadowOf(activity).getNextStartedActivity();
        // With two items, a click starts MultiIntentActivity instead of either Share intent.
        assertEquals(MultiIntentActivity.class.getName(), multi.getComponent().getClassName());

        // Running it with the click's intent makes it start two activities; their data are
        // compared as a set, so their order does not matter.
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(MultiIntentActivity.class, multi).setup().get());
        assertEquals(new HashSet<>(Arrays.asList(NOTE_1, FOLDER_2)), new HashSet<>(Arrays.asList(
                shadow.getNextStartedActivity().getData(), shadow.getNextStartedActivity().getData())));
    }
}
