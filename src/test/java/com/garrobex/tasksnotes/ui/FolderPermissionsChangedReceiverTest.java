/*
 * Checks how a broadcast of the folder-permissions action changes FolderFilter, a static filter on
 * folders by account id. While the note list is not running, the broadcast leaves the filter
 * accepting a folder of an account that was not inserted. Once the list is set up, the same
 * broadcast makes it accept the inserted account and account id 0 and reject other ids. tearDown
 * clears the current filter so this static state does not carry into other tests.
 */
package com.garrobex.tasksnotes.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.garrobex.folder.service.FolderValue;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.provider.ProviderContract;
import com.garrobex.stubs.StandIns;
import com.garrobex.tasksnotes.ui.filter.FolderFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FolderPermissionsChangedReceiverTest {
    private static final String ACTION = "com.garrobex.folder.service.action.FOLDER_PERMISSIONS_CHANGED";

    @After
    public void tearDown() {
        FolderFilter.setCurrent(null);
    }

    /**
     * Builds a folder that differs only in its account id, the value these tests vary.
     */
    private static FolderValue folderOf(long accountId) {
        final FolderValue folder = new FolderValue();
        folder.accountId = accountId;
        return folder;
    }

    @Test
    public void broadcastLimitsTheFoldersToTheAccountsOnlyWhileTheMainScreenRuns() {
        StandIns.install();
        final Application app = RuntimeEnvironment.getApplication();
        final ContentValues account = new ContentValues();
        account.put("display_name", "Work");
        // parseId reads the new row id from the returned URI; work + 1 is then an id no account
        // inserted here has.
        final long work = ContentUris.parseId(app.getContentResolver().insert(ProviderContract.Accounts.CONTENT_URI, account));

        app.sendBroadcast(new Intent(ACTION));
        // Idling the main looper delivers the broadcast to receivers before the filter is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With no list running, a folder of an unknown account still passes.
        assertTrue(FolderFilter.accepts(folderOf(work + 1)));

        final ActivityController<NotesMainListActivity> list =
                Robolectric.buildActivity(NotesMainListActivity.class).setup();
        app.sendBroadcast(new Intent(ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FolderFilter.accepts(folderOf(work)));
        // Account id 0 is accepted as well as the inserted account.
        assertTrue(FolderFilter.accepts(folderOf(0)));
        assertFalse(FolderFilter.accepts(folderOf(work + 1)));
        list.pause().stop().destroy();
    }
}
