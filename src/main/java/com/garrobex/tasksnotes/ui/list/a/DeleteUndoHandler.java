/*
 * Hides items pending deletion by filtering them out of the task query while the undo alert shows,
 * and deletes them through ItemActions when the alert is dismissed without undo. The filter is one
 * criterion built from the items grouped by account, set on and cleared from the shared
 * TaskQueryManager. saveState writes the item list into a bundle.
 */
package com.garrobex.tasksnotes.ui.list.a;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrobex.common.content.query.Criterion;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.snackbar.SnackBarHost;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the {@link AlertUndoHandler} with actions required to be taken when
 * items in a list should be deleted.
 */
public class DeleteUndoHandler extends AlertUndoHandler {

    private static final String BUNDLE_KEY_ITEMS_TO_DELETE = "item_info_undo_delete_handler.items_to_delete";

    /**
     * This is fixed at construction: either one item or a copy of the given list.
     */
    protected final ArrayList<ItemInfo> itemsToDelete;
    private final TaskQueryManager queryManager;
    private final Uri deleteUri;

    public DeleteUndoHandler(Context context, SnackBarHost controller, TaskQueryManager queryManager, ItemInfo item, Uri deleteUri) {
        super(context, controller);
        this.queryManager = queryManager;
        Preconditions.checkNotNullWithMessage(this.queryManager, "Query manager cannot be null.");
        Preconditions.checkNotNullWithMessage(item, "Item to delete cannot be null.");
        this.deleteUri = deleteUri;
        Preconditions.checkNotNullWithMessage(this.deleteUri, "Delete uri cannot be null.");
        itemsToDelete = new ArrayList<ItemInfo>();
        itemsToDelete.add(item);
    }

    public DeleteUndoHandler(Context context, SnackBarHost controller, TaskQueryManager queryManager, ArrayList<ItemInfo> items, Uri deleteUri) {
        super(context, controller);
        this.queryManager = queryManager;
        Preconditions.checkNotNullWithMessage(this.queryManager, "Query manager cannot be null.");
        // ArrayList.clone makes a shallow copy, so later changes to the caller's list do not
        // change what is deleted.
        itemsToDelete = (ArrayList<ItemInfo>) items.clone();
        Preconditions.checkNotNullWithMessage(itemsToDelete, "Items to delete cannot be null.");
        this.deleteUri = deleteUri;
        Preconditions.checkNotNullWithMessage(this.deleteUri, "Delete uri cannot be null.");
    }

    @Override
    protected void applyCriterion() {
        // An empty list builds a null criterion, so setCriterion then only removes any earlier
        // one.
        queryManager.setCriterion(buildDeleteCriterion(itemsToDelete));
    }

    @Override
    protected void clearCriterion(boolean deferCommit) {
        queryManager.clearCriterion(deferCommit);
    }

    @Override
    protected void performAction() {
        // Commit the items to deletion.
        ItemActions.deleteItems(mContext, deleteUri, itemsToDelete);
    }

    @Override
    protected void onConfirmed() {

    }

    @Override
    public void saveState(Bundle outState) {
        // A null bundle is ignored.
        if (outState != null) {
            outState.putParcelableArrayList(BUNDLE_KEY_ITEMS_TO_DELETE, itemsToDelete);
        }
    }

    /**
     * Example: items 1 and 2 in account a and item 3 in account b give NOT ((account_id IS ? AND
     * in-clause) OR (account_id IS ? AND in-clause)) with arguments [a, 1, 2, b, 3]. Each clause
     * and its arguments are appended in the same loop pass, so placeholders and values stay
     * aligned. An empty list returns null.
     */
    static Criterion buildDeleteCriterion(List<ItemInfo> items) {
        Criterion result = null;
        Preconditions.checkNotNullWithMessage(items, "List of items cannot be null.");
        Map<String, List<String>> groupedMap = ItemActions.groupByAccount(items);
        if (groupedMap.size() > 0) {
            List<String> whereClauseList = new ArrayList<>();
            List<String> selectionArgsList = new ArrayList<>();
            for (String account : groupedMap.keySet()) {
                final Criterion accountQuery = buildAccountCriterion(account, groupedMap.get(account));
                whereClauseList.add(accountQuery.selection);
                selectionArgsList.addAll(Arrays.asList(accountQuery.selectionArgs));
            }
            // The NOT keeps every row except those matching one of the per-account clauses.
            final String where = String.format(Locale.US, "NOT (%s)", TextUtils.join(" OR ", whereClauseList));
            result = new Criterion(where, selectionArgsList.toArray(new String[selectionArgsList.size()]));
        }
        return result;
    }

    private static Criterion buildAccountCriterion(String accountId, List<String> instanceIds) {
        final int numItems = instanceIds.size();
        final String where = String.format(Locale.US, "(%s IS ? AND %s)",
                "account_id", ItemActions.buildInClause(numItems));
        // The capacity is numItems + 1: the account id comes first, then the instance ids,
        // matching the order of the placeholders in where.
        final List<String> selectionArgsList = new ArrayList<>(numItems + 1);
        selectionArgsList.add(accountId);
        selectionArgsList.addAll(instanceIds);

        return new Criterion(where, selectionArgsList.toArray(new String[selectionArgsList.size()]));
    }
}
