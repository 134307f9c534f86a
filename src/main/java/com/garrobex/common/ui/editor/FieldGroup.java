package com.garrobex.common.ui.editor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * FieldGroup manages a group of FieldBinding fields of a ContentEditor. Queued
 * steps are run one at a time; a step is completed once every binding it marked
 * has reported back through its listener, after which the next step is started.
 */
class FieldGroup implements FieldBinding.FieldChangeListener {
    private final List<FieldBinding<?>> bindings = new ArrayList<FieldBinding<?>>();
    private final Queue<Step> pendingSteps = new LinkedList<Step>();
    /**
     * These are bindings marked by the running step that have not reported back yet. The step is
     * complete when this list empties.
     */
    private final List<FieldBinding<?>> dirtyBindings = new LinkedList<FieldBinding<?>>();
    private final ContentEditor editor;

    /**
     * A queued step: apply starts it, complete is called once it has completed.
     */
    private interface Step {
        void apply();
        void complete();
    }

    FieldGroup(ContentEditor editor) {
        this.editor = editor;
    }

    public void queueSave(final ContentEditor.SaveCallback callback) {
        enqueueStep(new Step() {

            @Override
            public void apply() {
                markDirtyBindings();
            }

            @Override
            public void complete() {
                callback.onSaveComplete(editor);
            }
        });
    }

    public void queueSaveAll(final ContentEditor.SaveCallback callback) {
        enqueueStep(new Step() {

            @Override
            public void apply() {
                markAllBindings();
            }

            @Override
            public void complete() {
                callback.onSaveComplete(editor);
            }
        });
    }

    public void addBinding(FieldBinding<?> binding) {
        bindings.add(binding);
        binding.addListener(this);
    }

    public boolean isEmpty() {
        return bindings.isEmpty();
    }

    private void enqueueStep(Step step) {
        // With no bindings nothing would ever report back, so the step is dropped and its callback
        // never runs.
        if (bindings.isEmpty()) {
            return;
        }

        pendingSteps.add(step);
        // Only the head step is applied here. Later steps wait for runNextStep.
        if (pendingSteps.size() == 1) {
            step.apply();
        }
    }

    private void runNextStep() {
        // The head is the step that just completed. It is removed and its callback runs, then the
        // following step is applied.
        Step step = pendingSteps.poll();
        if (step != null) {
            step.complete();
        }
        step = pendingSteps.peek();
        if (step != null) {
            step.apply();
        }
    }

    private void markDirtyBindings() {
        if (dirtyBindings.isEmpty()) {
            // The dirty bindings are all listed before any is marked, because markDirty may report
            // back at once and the remove in onFieldChanged must find it without emptying the list early.
            List<FieldBinding<?>> toMark = new ArrayList<FieldBinding<?>>();
            for (FieldBinding<?> binding : bindings) {
                if (binding.isDirty()) {
                    toMark.add(binding);
                }
            }
            if (toMark.isEmpty()) {
                runNextStep();
                return;
            }
            dirtyBindings.addAll(toMark);
            for (FieldBinding<?> binding : toMark) {
                binding.markDirty();
            }
        }
    }

    private void markAllBindings() {
        if (dirtyBindings.isEmpty()) {
            // All bindings are listed before any is marked, so an immediate report cannot empty
            // the list while others are still unmarked.
            dirtyBindings.addAll(bindings);
            for (FieldBinding<?> binding : bindings) {
                binding.markDirty();
            }
        }
    }

    public boolean hasDirtyBindings() {
        for (ContentField<?> field : bindings) {
            if (field.isDirty()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onFieldChanged(FieldBinding<?> binding) {
        // A report from a binding that was not marked, or a repeated report, returns false and
        // does not advance the queue.
        boolean hasEvent = dirtyBindings.remove(binding);

        if (dirtyBindings.isEmpty() && hasEvent) {
            runNextStep();
        }
    }
}
