package com.garrobex.notes.session;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.snackbar.SnackBarHost;
import com.garrobex.notes.R;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.list.ItemInfo;
import com.garrobex.tasksnotes.ui.list.TaskQueryManager;
import com.garrobex.tasksnotes.ui.list.a.DeleteUndoHandler;

import java.util.ArrayList;

/**
 * Utility class with helper methods for UI related app wide tasks.
 */
public final class NotesUtils {

    /**
     * Show the "delete undo" snackbar for the delete operation.
     *
     * @param context  Context, must be an instance of {@link SnackBarHost}
     * @param noteInfo {@link ItemInfo} with the info about the note that was deleted
     */
    private static void showNoteDeletedSnackbar(final Context context,
                                                final TaskQueryManager queryManager,
                                                final ItemInfo noteInfo) {
        // Context is cast to SnackBarHost below, so a non-host fails here with
        // IllegalArgumentException instead of a ClassCastException.
        if (queryManager == null || noteInfo == null || !(context instanceof SnackBarHost)) {
            throw new IllegalArgumentException("Arguments to this method should not be null. " +
                    "Context should be an instance of ISnackbarController.");
        }

        final SnackBarHost snackbarController = (SnackBarHost) context;
        final DeleteUndoHandler undoHandler = new DeleteUndoHandler(context, snackbarController,
                queryManager, noteInfo, com.garrobex.notesprovider.contract.NotesUris.CONTENT_URI);

        // Passes the note's primary text along with both message resources, so the snackbar can
        // name a titled note.
        ItemActions.showSubjectSnackBar(context, undoHandler, noteInfo.primaryText,
                R.string.note_deleted, R.string.titled_note_deleted);
    }

    /**
     * Show the "delete undo" snackbar for the delete operation.
     *
     * @param context Context, must be an instance of {@link SnackBarHost}
     * @param notes   {@link ArrayList<ItemInfo>} with the info about the notes that were deleted
     */
    private static void showNotesDeletedSnackbar(final Context context,
                                                 final TaskQueryManager queryManager,
                                                 final ArrayList<ItemInfo> notes) {
        if (queryManager == null || notes == null || !(context instanceof SnackBarHost)) {
            throw new IllegalArgumentException("Arguments to this method should not be null. " +
                    "Context should be an instance of ISnackbarController.");
        }

        final SnackBarHost snackbarController = (SnackBarHost) context;
        final DeleteUndoHandler undoHandler = new DeleteUndoHandler(context, snackbarController,
                queryManager, notes, com.garrobex.notesprovider.contract.NotesUris.CONTENT_URI);

        // The multi-note message carries only a count. It does not carry titles.
        ItemActions.showItemsDeletedSnackBar(context, undoHandler, notes.size());
    }

    /**
     * Show the "delete undo" snackbar for the given notes.
     */
    public static void deleteItems(final Context context, final TaskQueryManager queryManager,
                                   final ArrayList<ItemInfo> noteInfo) {
        // Only the list is checked here. Null context or queryManager is rejected by the two
        // helpers.
        if (noteInfo == null) {
            throw new IllegalArgumentException("Arguments to this method should not be null.");
        }

        // Exactly one note takes the single-note path. An empty list goes to the multi-note path
        // and reports a count of 0.
        if (noteInfo.size() == 1) {
            // Only 1 note to delete.
            showNoteDeletedSnackbar(context, queryManager, noteInfo.get(0));
        } else {
            // Multiple selection.
            showNotesDeletedSnackbar(context, queryManager, noteInfo);
        }
    }

    /**
     * Replace the given character sequence with an image span
     *
     * @param str         The source string that needs to be processed.
     * @param cSeqOld     The char sequence to be replaced
     * @param imgReplace  The Drawable instance that has to be set in place of old string.
     */
    public static void replaceWithImageSpan(final Spannable str,
            final CharSequence  cSeqOld, final Drawable imgReplace) {
        final String SRC_CLASS = "NotesUtils";

        // Null input logs a warning and leaves str unchanged, with no exception.
        if (str == null) {
            Logger.warn(SRC_CLASS,
                    "Aborting replaceAll. The source string to process is null.");
            return;
        }

        if (cSeqOld == null) {
            Logger.warn(SRC_CLASS,
                    "Aborting replaceAll. The char sequence to look for is null.");
            return;
        }

        if (imgReplace == null) {
            Logger.warn(SRC_CLASS,
                    "Aborting replaceAll. The Drawable to replace "
                    + "with is null.");
            return;
        }

        // Marks every non-overlapping occurrence. For "aaa" and "aa", a single span covers 0–2.
        int start = TextUtils.indexOf(str, cSeqOld);
        while (start >= 0) {
            int end = start + cSeqOld.length();
            // Each match gets its own ImageSpan over the same Drawable. EXCLUSIVE_EXCLUSIVE keeps
            // text typed at either edge out of the span.
            str.setSpan(new ImageSpan(imgReplace), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Resumes at end so that matches never overlap, and at least at start + 1.
            start = TextUtils.indexOf(str, cSeqOld, Math.max(end, start + 1));
        }
    }
}
