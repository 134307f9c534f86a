/*
 * Shows one account's folders of the type in mimeType as a tree, rebuilding it each time the
 * folder store reports a change. loadFolders queries the folders, links each folder to its parent
 * through entity URIs, and refills the tree manager and the names map that the adapter reads. It
 * then restores the collapsed state and the selection it saved before clearing. Taps and reloads
 * update the selected field and invalidate the menu, whose rename and delete items depend on it.
 * Menu actions launch the CRUD dialog with the account id and, when set, the selected folder id.
 */
package com.garrobex.tasksnotes.ui.folders;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import lib.common.folders.FolderContract;
import lib.common.folders.UriHelper;

import com.garrobex.common.ui.folder.FolderCrudDialogActivity;
import com.garrobex.common.ui.folder.FolderTreeNode;
import com.garrobex.common.ui.tree.InMemoryTreeStateManager;
import com.garrobex.common.ui.tree.TreeViewAdapter;
import com.garrobex.common.ui.tree.TreeViewList;
import com.garrobex.folder.service.FolderValue;
import com.garrobex.tasksnotes.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The folders of an account, shown as a tree that follows the folder store. A tap selects a folder
 * and expands or collapses its subfolders. The menu creates a folder (inside the selected one, else
 * at the top level) and renames or deletes the selected one, through the dialog of
 * {@link #getCrudDialogIntent()}.
 *
 * The account comes in the extra {@link FolderCrudDialogActivity#EXTRA_ACCOUNT_ID}. Subclasses set
 * {@link #mimeType}, the type of the folders shown, before onCreate.
 */
public abstract class FolderActivity extends AppCompatActivity {
    /**
     * Read by loadFolders as a query argument, which first runs in onCreate, so it has to be set
     * by then.
     */
    protected String mimeType;

    private long accountId;
    private InMemoryTreeStateManager<FolderTreeNode> treeManager;
    private TreeViewList treeView;
    /**
     * Node to display name, refilled on every reload. Its key set also serves as the set of nodes
     * present after a rebuild.
     */
    private final Map<FolderTreeNode, String> names = new HashMap<>();
    private FolderTreeNode selected;

    /**
     * The handler runs on the main looper, so each reload touches the views on the main thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            loadFolders();
        }
    };

    public abstract String getActivityTitle();

    /**
     * The dialog that creates, renames and deletes a folder.
     */
    protected abstract Intent getCrudDialogIntent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tasksnotesui_folder_activity);
        setTitle(getActivityTitle());
        // A missing extra gives account 0.
        accountId = getIntent().getLongExtra(FolderCrudDialogActivity.EXTRA_ACCOUNT_ID, 0);

        treeManager = new InMemoryTreeStateManager<>();
        treeView = findViewById(R.id.folder_tree);
        treeView.setAdapter(new FolderTreeAdapter(treeManager));
        treeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onFolderClicked(position);
            }
        });

        // Registered with descendants included, so a change on any URI below the folders URI
        // triggers a reload. It is unregistered in onDestroy.
        getContentResolver().registerContentObserver(FolderContract.Folders.CONTENT_URI, true, observer);
        loadFolders();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    private void onFolderClicked(int position) {
        final FolderTreeNode node = (FolderTreeNode) treeView.getItemAtPosition(position);
        // Clears before checking, so at most one row shows as checked.
        treeView.clearChoices();
        treeView.setItemChecked(position, true);
        selected = node;
        if (treeManager.isExpanded(node)) {
            // With a non-collapsible tree, tapping an expanded folder only selects it.
            if (treeView.getConfig().isCollapsible()) {
                treeManager.collapseChildren(node);
            }
        } else {
            treeManager.expandDirectChildren(node);
        }
        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the tree from the store, keeping collapsed the folders that were and the selection.
     */
    private void loadFolders() {
        final List<FolderTreeNode> collapsed = new ArrayList<>();
        // Must run before treeManager.clear, which drops the state being saved. On the first load
        // the tree is empty and nothing is found.
        findCollapsed(null, collapsed);

        final List<FolderValue> folders = new ArrayList<>();
        try (Cursor c = getContentResolver().query(UriHelper.prepare(FolderContract.Folders.QUERY_URI),
                FolderContract.Folders.PROJECTION, "account_id=? AND mime_type=?",
                new String[] {Long.toString(accountId), mimeType}, "_id")) {
            while (c != null && c.moveToNext()) {
                folders.add(new FolderValue(c));
            }
        }

        // A folder's parent is the folder its parent_entity_uri names; without one it is top-level.
        final Map<Uri, Long> idsByUri = new HashMap<>();
        for (FolderValue folder : folders) {
            if (folder.entityUri != null) {
                idsByUri.put(folder.entityUri, folder.id);
            }
        }
        final Map<Long, List<FolderValue>> childrenByParent = new HashMap<>();
        for (FolderValue folder : folders) {
            final Long parentId = folder.parentEntityUri != null ? idsByUri.get(folder.parentEntityUri) : null;
            // -1 marks the top level. It also takes folders whose parent URI names no folder in
            // this result. For example, A (id 5, no parent) and B (parent URI equal to A's entity
            // URI) give {-1: [A], 5: [B]}.
            final long key = parentId != null ? parentId : -1L;
            if (!childrenByParent.containsKey(key)) {
                childrenByParent.put(key, new ArrayList<FolderValue>());
            }
            childrenByParent.get(key).add(folder);
        }

        treeManager.clear();
        names.clear();
        // Starts from the top-level key -1 and recurses down each folder's children.
        addFolders(null, -1L, childrenByParent);
        final Set<FolderTreeNode> present = new HashSet<>(names.keySet());
        for (FolderTreeNode node : collapsed) {
            // Nodes saved before the rebuild are looked up among the new ones, so collapsing
            // applies only to folders still present.
            if (present.contains(node)) {
                treeManager.collapseChildren(node);
            }
        }

        treeView.clearChoices();
        // A selected folder that disappeared from the store is dropped, which also hides rename
        // and delete.
        if (selected != null && !present.contains(selected)) {
            selected = null;
        }
        // Looks only at visible rows, so a selected folder inside a collapsed parent stays
        // selected but no row is checked.
        final int position = selected != null ? treeManager.getVisibleIds().indexOf(selected) : -1;
        if (position >= 0) {
            treeView.setItemChecked(position, true);
        }
        invalidateOptionsMenu();
    }

    /**
     * Adds each child of parentId under the given parent node, then that child's own children.
     * With no entry for parentId, nothing is added.
     */
    private void addFolders(FolderTreeNode parent, long parentId, Map<Long, List<FolderValue>> childrenByParent) {
        final List<FolderValue> children = childrenByParent.get(parentId);
        if (children == null) {
            return;
        }
        for (FolderValue folder : children) {
            final FolderTreeNode node = new FolderTreeNode(folder.id, parentId);
            treeManager.addNode(parent, node);
            names.put(node, folder.name);
            addFolders(node, folder.id, childrenByParent);
        }
    }

    /**
     * Collects, depth first from the top level, every folder that has children and is not
     * expanded.
     */
    private void findCollapsed(FolderTreeNode parent, List<FolderTreeNode> collapsed) {
        for (FolderTreeNode node : treeManager.getChildren(parent)) {
            if (!treeManager.getChildren(node).isEmpty() && !treeManager.isExpanded(node)) {
                collapsed.add(node);
            }
            findCollapsed(node, collapsed);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tasksnotesui_folder_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rename and delete need a selected folder. The invalidateOptionsMenu calls after
        // selection changes bring these items up to date.
        menu.findItem(R.id.folder_menu_rename).setVisible(selected != null);
        menu.findItem(R.id.folder_menu_delete).setVisible(selected != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Create maps to INSERT, rename to EDIT and delete to DELETE. Any other item goes to the
        // superclass.
        final String action = id == R.id.folder_menu_create ? Intent.ACTION_INSERT
                : id == R.id.folder_menu_rename ? Intent.ACTION_EDIT
                : id == R.id.folder_menu_delete ? Intent.ACTION_DELETE : null;
        if (action == null) {
            return super.onOptionsItemSelected(item);
        }
        final Intent intent = getCrudDialogIntent().setAction(action)
                .putExtra(FolderCrudDialogActivity.EXTRA_ACCOUNT_ID, accountId);
        // Also added for create, which then places the new folder inside the selected one.
        if (selected != null) {
            intent.putExtra(FolderCrudDialogActivity.EXTRA_FOLDER_ID, selected.folderId);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Shows each folder by its name.
     */
    private class FolderTreeAdapter extends TreeViewAdapter<FolderTreeNode> {
        FolderTreeAdapter(InMemoryTreeStateManager<FolderTreeNode> treeModel) {
            super(treeModel);
        }

        @Override
        protected View getNodeView(FolderTreeNode nodeId, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is passed, else inflates a plain one-line row.
            final TextView view = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext())
                            .inflate(android.R.layout.simple_list_item_1, parent, false);
            // The text comes from the names map filled by addFolders for the current tree.
            view.setText(names.get(nodeId));
            return view;
        }
    }
}
