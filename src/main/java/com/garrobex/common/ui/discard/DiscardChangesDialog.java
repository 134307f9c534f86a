package com.garrobex.common.ui.discard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrobex.common.ui.CommonUiResources.ResColor;
import com.garrobex.common.ui.CommonUiResources.ResId;
import com.garrobex.common.ui.CommonUiResources.ResLayout;
import com.garrobex.common.ui.check.ThemeColors;
import com.garrobex.common.ui.editor.ContentEditorActivity;

/**
 * A Dialog which asks the user for confirmation to Discard, or Cancel the changes made to an Editor. Default title, cancel and discard texts
 * are provided.
 */
public class DiscardChangesDialog extends DialogFragment {
    /**
     * A public interface that provides clients callbacks when one of the buttons are clicked.
     */
    public interface DiscardListener {
        void onCancelClicked(View v);

        void onDiscardClicked(View v);
    }

    private DiscardListener listener;

    /**
     * Zero means no id was set, and the text from the layout is kept.
     */
    private int titleId;
    private int cancelId;
    private int discardId;

    /**
     * Set all 3 messages.
     *
     * @param titleStringId   The string id for the title
     * @param cancelStringId  The string id for the cancel button
     * @param discardStringId The string id for the discard button
     */
    public void setMessageIds(int titleStringId, int cancelStringId, int discardStringId) {
        titleId = titleStringId;
        cancelId = cancelStringId;
        discardId = discardStringId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The view is inflated without a parent because it is handed to the builder below.
        View v = inflater.inflate(ResLayout.commonui_discard_changes_dialog, null);

        // A recreated fragment starts with zero ids, so the ids are read back under the keys
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            titleId = savedInstanceState.getInt("title_id");
            cancelId = savedInstanceState.getInt("cancel_id");
            discardId = savedInstanceState.getInt("discard_id");
        }

        // Title text for the dialog
        TextView titleTextView = v.findViewById(ResId.discard_dialog_title);
        // The dark primary text colour is applied only when the host is a ContentEditorActivity in
        // the dark flavour.
        if (activity instanceof ContentEditorActivity && ThemeColors.isDarkFlavour(activity)) {
            titleTextView.setTextColor(activity.getResources().getColor(ResColor.primary_text_dark));
        }

        if (titleId != 0) {
            titleTextView.setText(titleId);
        }

        // Cancel text for the dialog
        TextView cancelTextView = v.findViewById(ResId.discard_dialog_cancel);
        if (cancelId != 0) {
            cancelTextView.setText(cancelId);
        }
        // otherwise the text from the layout stays

        // Discard text for the dialog
        TextView discardTextView = v.findViewById(ResId.discard_dialog_discard);
        if (discardId != 0) {
            discardTextView.setText(discardId);
        }
        // otherwise the text from the layout stays

        cancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is optional. The dialog is dismissed after the callback either way.
                if (DiscardChangesDialog.this.listener != null) {
                    DiscardChangesDialog.this.listener.onCancelClicked(v);
                }
                dismiss();
            }
        });

        discardTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (DiscardChangesDialog.this.listener != null) {
                    DiscardChangesDialog.this.listener.onDiscardClicked(v);
                }
                dismiss();
            }
        });

        ab.setView(v);
        return ab.create();
    }

    public void setDiscardListener(DiscardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreateDialog. The listener is not saved, so
        // after recreation setDiscardListener must be called again or clicks only dismiss.
        outState.putInt("title_id", titleId);
        outState.putInt("cancel_id", cancelId);
        outState.putInt("discard_id", discardId);
    }
}
