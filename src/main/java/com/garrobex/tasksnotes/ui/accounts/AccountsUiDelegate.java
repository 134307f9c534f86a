/*
 * Turns a pick in the accounts/tags list into a filter on the host's content. onItemSelected reads
 * the picked cursor row's type and records a pending selection string and argument (account id
 * equality or tag regex), updates AccountSelection and the adapter's highlight, then always
 * notifies the host. The pending filter reaches the ContentLoader only when applyPendingFilter
 * runs, which swaps the old SelectionCriterion for a new one, or removes it for all-items.
 * saveState/restoreState keep the applied criterion, the pending fields and the adapter's selected
 * key in one Bundle.
 */
package com.garrobex.tasksnotes.ui.accounts;

import android.app.LoaderManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.garrobex.common.content.ContentLoader;
import com.garrobex.common.content.criteria.SelectionCriterion;
import com.garrobex.common.logging.Logger;
import com.garrobex.common.ui.list.ListItemSource;
import com.garrobex.common.ui.list.SelectionCallbacks;
import com.garrobex.tasksnotes.ui.accounts2.AccountSelection;
import com.garrobex.tasksnotes.ui.accounts2.AccountUtils;
import com.garrobex.tasksnotes.ui.accounts2.TelemetryUtils;
import com.garrobex.tasksnotes.ui.list.MainListActivity;

import java.util.Locale;

/**
 * <p/>
 * List item source that connects MainListActivity to the list of accounts and tags.
 * <p/>
 * Selecting an account or a tag sets the filter that is applied to the host's content.
 */
public class AccountsUiDelegate implements ListItemSource {

    /**
     * These are the content columns that account and tag filters test; the constructor rejects
     * empty values.
     */
    private final String accountColumn;
    private final String tagColumn;

    private final ContentLoader contentLoader;

    /**
     * The criterion currently installed in the loader, or null when none is; applyCriterion needs
     * it in order to remove the previous one.
     */
    private SelectionCriterion criterionQuery = null;

    /**
     * selectionFilter and selectionArg hold the filter last chosen by the user, and
     * selectionChanged marks that it has not yet been pushed to the loader.
     */
    private String selectionFilter = null;
    private String selectionArg = null;
    private boolean selectionChanged = false;

    /**
     * The host activity
     */
    final private MainListActivity host;

    /**
     * The account list adapter
     */
    final private BaseAdapter adapter;

    /**
     * {@link SelectionCallbacks} instance for this list
     */
    final private SelectionCallbacks listActions;

    public AccountsUiDelegate(ContentLoader pContentLoader,
                              MainListActivity pHost,
                              BaseAdapter pAdapter,
                              String pAccountColumn,
                              String pTagColumn) {
        com.google.common.base.Preconditions.checkNotNull(pContentLoader);
        com.google.common.base.Preconditions.checkNotNull(pHost);
        com.google.common.base.Preconditions.checkNotNull(pAdapter);
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(pAccountColumn), "Account column must be set");
        com.google.common.base.Preconditions.checkArgument(!TextUtils.isEmpty(pTagColumn), "Tag column must be set");

        contentLoader = pContentLoader;

        host = pHost;

        adapter = pAdapter;

        // Always the no-op callbacks, so this list offers no bulk-selection behavior.
        listActions = new NoOpSelectionCallbacks();

        accountColumn = pAccountColumn;
        tagColumn = pTagColumn;
    }

    @Override
    public Style getStyle() {
        return Style.LIST;
    }

    private void applyCriterion(String pSelection, String pSelectionArg) {

        // Captured before criterionQuery is overwritten, since the transaction below must remove
        // the old instance.
        final SelectionCriterion oldQuery = criterionQuery;

        // A null selection (all-items) removes the installed criterion directly, outside any
        // transaction.
        if (null == pSelection) {
            contentLoader.removeCriterion(criterionQuery);
            criterionQuery = null;
        } else {
            criterionQuery = new SelectionCriterion(pSelection,
                                                     new String[] {
                                                         pSelectionArg
                                                     });

            // Removing the old criterion and adding the new one go into one transaction and are
            // committed together.
            final ContentLoader.Transaction transaction = contentLoader.beginTransaction();
            if (null != oldQuery) {
                transaction.removeCriterion(oldQuery);
            }

            transaction.addCriterion(criterionQuery);

            transaction.commit();
        }
    }

    public void applyPendingFilter() {
        // Does nothing unless a change is pending, and clears the flag once the criterion has been
        // applied.
        if (selectionChanged) {
            applyCriterion(selectionFilter, selectionArg);
            selectionChanged = false;
        }
    }

    /**
     * This is the method that's called when a user selects an item within the account list.
     * Items could be either an Account (standard or all) or a Tag.
     *
     * @param pItem the selected item, must not be null
     */
    @Override
    public void onItemSelected(Object pItem) {
        com.google.common.base.Preconditions.checkNotNull(pItem, "Selected Account object is null!");

        final String oldFilter = selectionFilter;
        final String oldArg = selectionArg;
        // The do/while(false) lets each failed check break straight to the host notification, so
        // the host is told even for non-cursor items or rows without a type column.
        do {
            // Only items from cursors are currently supported.
            if (!(pItem instanceof Cursor)) {
                break;
            }

            Cursor cursor = (Cursor) pItem;

            int colIndex = cursor.getColumnIndex("type");
            if (colIndex < 0) {
                break;
            }

            final String type = cursor.getString(colIndex);
            switch (type) {
                // Clearing both fields to null makes applyCriterion remove the criterion, so the
                // content is shown unfiltered.
                case "ALL_ITEMS_TYPE":
                    selectionFilter = null;
                    selectionArg = null;
                    AccountSelection.getInstance()
                                    .setSelectedAccount(AccountUtils.createAllItemsAccount(host));
                    updateAdapterSelection(cursor);
                    break;
                case "TAG_TYPE":
                    filterByTag(cursor);
                    break;
                default:
                    filterByAccount(cursor);
                    break;
            }

            // Compared with the values from before this call, so selecting the item that is
            // already applied leaves the flag false unless a change is still pending.
            selectionChanged = selectionChanged
                               || !TextUtils.equals(selectionFilter, oldFilter)
                               || !TextUtils.equals(selectionArg, oldArg);
        } while (false);

        // Runs after every selection, including unsupported items whose filter was left unchanged.
        host.onAccountItemSelected();
    }

    private void filterByAccount(Cursor cursor) {
        final long dbAccountId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
        // With accountColumn "c" and _ID 12, this gives "c=?" with argument "12".
        selectionFilter = String.format(Locale.US, "%s=?", accountColumn);
        selectionArg = String.valueOf(dbAccountId);

        AccountSelection.getInstance()
                        .setSelectedAccount(AccountUtils.accountFromCursor(host, cursor));

        // Only has an effect when the adapter is an AccountListCursorAdapter.
        updateAdapterSelection(cursor);

        TelemetryUtils.trackEvent("filter", "applied", "account");
    }

    private void filterByTag(Cursor cursor) {
        final int displayNameColumn = cursor.getColumnIndex("display_name");

        if (displayNameColumn >= 0) {
            final String tagName = cursor.getString(displayNameColumn);

            // This pattern matches a single item in a list of keys. It's not particularly tolerant of
            // weird input but it's only used for querying.
            selectionFilter = String.format(Locale.US, "%s REGEXP ?", tagColumn);
            // Same pattern as the adapter's tag count, so the count shown for a tag agrees with
            // what this filter returns.
            selectionArg = "(^|.+;)\\Q" + tagName + "\\E($|;.+)";

            AccountSelection.getInstance().setSelectedAccount(AccountUtils.createNamedAccount(host, tagName));
            updateAdapterSelection(cursor);
        } else {
            // The filter and the highlight stay as they were; only an error is logged.
            Logger.logError("AcctsUiDelegate", "Unable to switch to a tag tab. Cursor missing display name column.");
        }
        // Tracked even when the display name was missing and no filter changed.
        TelemetryUtils.trackEvent("filter", "applied", "tag");
    }

    private void updateAdapterSelection(Cursor pCursor) {
        if (adapter instanceof AccountListCursorAdapter) {
            ((AccountListCursorAdapter) adapter).setSelectedFromCursor(pCursor);
        }
    }

    @Override
    public void initLoader(LoaderManager pLm, int pItemId) {
        // nothing doing here
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public SelectionCallbacks getSelectionCallbacks() {
        return listActions;
    }

    @Override
    public void onItemLongPressed(Object pObject) {
        // nothing doing here
    }

    /// Saving and Restoring State /////////////////////////////////////////////////////////////////

    public void saveState(Bundle pBundle) {
        com.google.common.base.Preconditions.checkNotNull(pBundle);

        // Only the first argument is saved, because applyCriterion always builds a criterion with
        // exactly one; the string "null" marks that none was installed.
        if (null != criterionQuery) {
            pBundle.putString("f_criterion_selection",
                              criterionQuery.selection);
            pBundle.putString("f_criterion_selection_arg",
                              criterionQuery.selectionArgs[0]);
        } else {
            pBundle.putString("f_criterion_selection", "null");
        }

        pBundle.putString("f_selection_filter", selectionFilter);
        pBundle.putString("f_selection_arg", selectionArg);
        pBundle.putBoolean("f_selection_changed", selectionChanged);

        if (adapter instanceof AccountListCursorAdapter) {
            ((AccountListCursorAdapter) adapter).onSaveInstanceState(pBundle);
        }
    }

    public void restoreState(Bundle pBundle) {
        com.google.common.base.Preconditions.checkNotNull(pBundle);

        // Missing keys restore as null filter values and a false flag.
        selectionFilter = pBundle.getString("f_selection_filter");
        selectionArg = pBundle.getString("f_selection_arg");
        selectionChanged = pBundle.getBoolean("f_selection_changed");

        // The criterion is applied again only when a real selection and its argument were saved;
        // the "null" marker leaves the loader untouched.
        if (pBundle.containsKey("f_criterion_selection")) {
            final String selection = pBundle.getString("f_criterion_selection");
            if (!"null".equals(selection) &&
                pBundle.containsKey("f_criterion_selection_arg")) {
                applyCriterion(selection,
                               pBundle.getString("f_criterion_selection_arg"));
            }
        }

        // The adapter restores its highlight from the same Bundle that saveState filled.
        if (adapter instanceof AccountListCursorAdapter) {
            ((AccountListCursorAdapter) adapter).onRestoreInstanceState(pBundle);
        }
    }
}
