/*
 * Exercises the notes folder activity against a small folder tree held in the content provider.
 * setUp inserts four folders for account 7 with parent links, checks that a view intent with the
 * folder MIME type resolves to this activity, and starts it with the account id as an extra. Tests
 * read the tree through its adapter, tap rows by their shown name, and drive create, rename and
 * delete through the dialog activity that a menu item starts, comparing both the shown rows and
 * the stored names.
 */
package com.garrobex.notes.ui.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garrobex.common.ui.tree.TreeViewList;
import com.garrobex.stubs.StandIns;
import com.garrobex.tasksnotes.ui.R;

import lib.common.folders.FolderContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesFolderActivityTest {
    /**
     * Type of the stored folder rows, also used to resolve the view intent.
     */
    private static final String MIME = "vnd.android.cursor.item/vnd.bb.notes-folder";

    private ContentResolver resolver;
    private NotesFolderActivity activity;
    private TreeViewList tree;

    @Before
    public void setUp() {
        StandIns.install();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Account 7: Work > Projects > Alpha, and Home.
        final Uri work = addFolder("Work", null);
        final Uri projects = addFolder("Projects", work);
        addFolder("Alpha", projects);
        addFolder("Home", null);

        final Intent intent = new Intent(Intent.ACTION_VIEW).setType(MIME).putExtra("account_id", 7L);
        // Fails if the manifest doesn't route this intent type to the folder activity.
        assertEquals(NotesFolderActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        activity = Robolectric.buildActivity(NotesFolderActivity.class, intent).setup().get();
        tree = (TreeViewList) activity.findViewById(R.id.folder_tree);
    }

    private Uri addFolder(String name, Uri parent) {
        final ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mime_type", MIME);
        values.put("type", 49);
        // Account 7 matches the extra in the intent, so these are the folders the activity shows.
        values.put("account_id", 7);
        if (parent != null) {
            // A root folder has no parent column at all; a child stores its parent's URI as a
            // string.
            values.put("parent_entity_uri", parent.toString());
        }
        return resolver.insert(FolderContract.Folders.CONTENT_URI, values);
    }

    private List<String> shownNames() {
        final ListAdapter adapter = tree.getAdapter();
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Row views are built from the adapter rather than taken from laid-out children, so
            // every row counts whether on screen or not.
            names.add(((TextView) adapter.getView(i, null, tree).findViewById(android.R.id.text1))
                    .getText().toString());
        }
        return names;
    }

    private void tap(String name) {
        // Position of the first row with that name; a name that isn't shown gives -1.
        final int position = shownNames().indexOf(name);
        tree.performItemClick(null, position, position);
    }

    private List<String> storedNames() {
        final List<String> names = new ArrayList<>();
        try (Cursor c = resolver.query(FolderContract.Folders.CONTENT_URI, new String[] {"name"}, null, null,
                "_id")) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    private NotesFolderCrudDialogActivity openDialog(int menuId) {
        shadowOf(activity).clickMenuItem(menuId);
        // The menu item only records a started intent, so the dialog activity is built from it
        // here.
        return Robolectric.buildActivity(NotesFolderCrudDialogActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private void confirm(NotesFolderCrudDialogActivity dialog, String name) {
        ((EditText) dialog.findViewById(com.garrobex.common.ui.R.id.commonui_folder_name)).setText(name);
        dialog.findViewById(com.garrobex.common.ui.R.id.commonui_folder_ok).performClick();
        // Runs the main-looper work queued by the click, so stored and shown results are current.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheTreeAndCollapsesAndExpandsABranch() {
        assertEquals(Arrays.asList("Work", "Projects", "Alpha", "Home"), shownNames());
        // Collapsing Work hides both levels below it.
        tap("Work");
        assertEquals(Arrays.asList("Work", "Home"), shownNames());
        // Work expands with Projects still collapsed, so Alpha stays hidden until Projects is
        // tapped.
        tap("Work");
        assertEquals(Arrays.asList("Work", "Projects", "Home"), shownNames());
        tap("Projects");
        assertEquals(Arrays.asList("Work", "Projects", "Alpha", "Home"), shownNames());
    }

    @Test
    public void createsRenamesAndDeletesFoldersThroughTheDialog() {
        tap("Home");
        NotesFolderCrudDialogActivity dialog = openDialog(R.id.folder_menu_create);
        // A name of only spaces is rejected: the field gets an error, the dialog stays open and no
        // folder is stored.
        confirm(dialog, "  ");
        assertTrue(((EditText) dialog.findViewById(com.garrobex.common.ui.R.id.commonui_folder_name)).getError() != null);
        assertEquals(4, storedNames().size());
        confirm(dialog, "Garden");
        assertTrue(dialog.isFinishing());
        assertEquals(Arrays.asList("Work", "Projects", "Alpha", "Home", "Garden"), shownNames());

        tap("Garden");
        // The rename changes the row in place, so it keeps its place in the _id order.
        confirm(openDialog(R.id.folder_menu_rename), "Greenhouse");
        assertEquals(Arrays.asList("Work", "Projects", "Alpha", "Home", "Greenhouse"), storedNames());
        assertEquals(Arrays.asList("Work", "Projects", "Alpha", "Home", "Greenhouse"), shownNames());

        tap("Work");
        dialog = openDialog(R.id.folder_menu_delete);
        // Delete needs no name, only the OK click.
        dialog.findViewById(com.garrobex.common.ui.R.id.commonui_folder_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting Work also removes Projects and Alpha from the shown tree.
        assertEquals(Arrays.asList("Home", "Greenhouse"), shownNames());
    }
}
