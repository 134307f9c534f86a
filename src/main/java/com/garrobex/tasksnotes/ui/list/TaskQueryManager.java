/*
 * Keeps at most one filter criterion active on top of ContentQueryManager. Additions and removals
 * are queued in two lists and only handed to an editor when commitCriteria runs. setCriterion
 * swaps the current criterion and commits at once, while clearCriterion can leave its removal
 * queued so that a later commit applies it.
 */
package com.garrobex.tasksnotes.ui.list;

import android.net.Uri;

import com.garrobex.common.content.ContentQueryManager;
import com.garrobex.common.content.query.Criterion;
import com.garrobex.common.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskQueryManager extends ContentQueryManager {

    /**
     * These hold pending changes; commitCriteria empties both after handing them to the editor.
     */
    private final List<Criterion> addedCriteria = new ArrayList<>();
    private final List<Criterion> removedCriteria = new ArrayList<>();

    private Criterion currentCriterion = null;

    public TaskQueryManager(Uri contentUri, Uri notifyUri) {
        super(contentUri, notifyUri);
    }

    protected void addCriterion(Criterion criterion) {
        if (criterion != null) {
            addedCriteria.add(criterion);
        } else {
            Logger.d("TNContentQueryManager", "Ignoring attempt to add null criterion");
        }
    }

    protected void removeCriterion(Criterion criterion) {
        if (criterion != null) {
            removedCriteria.add(criterion);
        } else {
            Logger.d("TNContentQueryManager", "Ignoring attempt to remove null criterion");
        }
    }

    protected void commitCriteria() {
        // Queued additions go to the editor before queued removals, then both lists are cleared
        // and everything is committed as one batch.
        final ContentQueryManager.Editor builder = edit();
        for (Criterion criterion : addedCriteria) {
            builder.add(criterion);
        }
        addedCriteria.clear();
        for (Criterion criterion : removedCriteria) {
            builder.remove(criterion);
        }
        removedCriteria.clear();
        builder.commit();
    }

    public void setCriterion(Criterion criterion) {

        // Example: with A current, setCriterion(B) queues removal of A and addition of B and
        // commits; setCriterion(null) only removes A.
        if (currentCriterion != null) {
            removeCriterion(currentCriterion);
        }
        currentCriterion = criterion;
        if (currentCriterion != null) {
            addCriterion(currentCriterion);
        }
        commitCriteria();
    }

    public void clearCriterion(boolean deferCommit) {
        // With no current criterion nothing happens, not even a commit of other queued changes.
        if (currentCriterion != null) {
            removeCriterion(currentCriterion);
            currentCriterion = null;

            // When deferred, the removal waits in removedCriteria until the next commitCriteria.
            if (!deferCommit) {
                commitCriteria();
            }
        }
    }
}
