package com.garrobex.tasksnotes.ui.list;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.garrobex.common.log.Logger;
import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.list.a.AlertUndoHandler;

/**
 * Delegate used to help in the processing of results returned from the details activities.
 */
public class DetailsResultHandler
{
    private final MainListActivity actions;
    private final TaskQueryManager profile;
    private final int deletedMessageId;
    private final int deletedSubjectFormatId;

    private boolean lastResultWasCreate;

    /**
     * Create delegate class used to help manage the results returned from the details activities.
     *
     * @param actions of the containing activity.
     * @param profile used when deleting an item.
     * @param deletedMessageId the undo message for a deleted item without a subject.
     * @param deletedSubjectFormatId the undo message format for a deleted item with a subject.
     */
    public DetailsResultHandler(final MainListActivity actions, final TaskQueryManager profile, final int deletedMessageId, final int deletedSubjectFormatId)
    {
        this.actions = actions;
        this.profile = profile;
        this.deletedMessageId = deletedMessageId;
        this.deletedSubjectFormatId = deletedSubjectFormatId;
    }

    /**
     * Calls the corresponding handler for the given activity result.
     *
     * Call this from {@code Activity.onActivityResult} of the owning activity.
     *
     * @param requestCode passed into the {@code Activity.onActivityResult}.
     * @param resultCode passed into the {@code Activity.onActivityResult}.
     * @param data passed into the {@code Activity.onActivityResult}.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Result codes other than these three are ignored.
        switch (resultCode)
        {
            case Activity.RESULT_CANCELED:
                break;

            case Activity.RESULT_FIRST_USER:
            {
                // Store whether it's a create result for later.
                lastResultWasCreate = requestCode == 1;
                // Request code 1 counts as a create request. The flag decides below whether the
                // undo alert is delayed.
                handleDetailsResult(data);
                break;
            }

            case Activity.RESULT_OK:
                handleSavedResult(data);
                break;
        }
    }

    /**
     * Deals with RESULT_FIRST_USER meaning that an item is to be deleted.
     *
     * @param data from the activity result.
     */
    private void handleDetailsResult(final Intent data)
    {
        // Ensure that we can deal with the custom Parcelables
        data.setExtrasClassLoader(ProfileValue.class.getClassLoader());

        // The extras class loader must be set before the first extra is read.
        final String subject = data.getStringExtra("key_extra_subject");
        final ProfileValue profileValue = data.getParcelableExtra("key_extra_profile");
        final long accountId = data.getLongExtra("key_extra_account_id", -1);
        final Uri uri = data.getParcelableExtra("key_extra_uri");
        final boolean deleteAllInstances = data.getBooleanExtra("key_extra_delete_all_instances", false);
        // -1 is the sentinel for a missing account ID. A null subject is allowed and carried
        // through as the item's text.
        if (profileValue == null || uri == null || accountId == -1)
        {
            Logger.error("DetailsResultHandler", "Could not delete item due to missing profile, account, or uri");
            return;
        }

        // The ID is the uri's last path segment, so ".../42" gives 42. A non-numeric segment
        // throws NumberFormatException.
        final int id = Integer.parseInt(uri.getLastPathSegment());
        final ItemInfo item = new ItemInfo(profileValue, accountId, id, subject);
        final AlertUndoHandler undoHandler = this.actions.createUndoHandler(profile, item, deleteAllInstances);

        // After a create request the alert is posted 300 ms later on the current thread's looper.
        // Otherwise it is shown at once.
        if (lastResultWasCreate)
        {
            // Show the undo alert after a short delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ItemActions.showSubjectSnackBar(actions, undoHandler, subject, deletedMessageId, deletedSubjectFormatId);
                }
            }, 300);
        }
        else
        {
            ItemActions.showSubjectSnackBar(actions, undoHandler, subject, deletedMessageId, deletedSubjectFormatId);
        }
    }

    /**
     * Deals with RESULT_OK meaning that the item has been saved in the details activity.
     *
     * @param data from the activity result.
     */
    private void handleSavedResult(final Intent data)
    {
        // A missing extra counts as not saved, in which case neither the selection nor the toast
        // is touched.
        final boolean isSaved = data.getBooleanExtra("key_extra_is_item_saved", false);
        if (isSaved)
        {
            final boolean isCreatingNewItem = data.getBooleanExtra("key_extra_is_creating_new", false);

            if (isCreatingNewItem)
            {
                // Deselect all of the items on create
                this.actions.clearSelection();
            }

            this.actions.showToast();
        }
    }
}
