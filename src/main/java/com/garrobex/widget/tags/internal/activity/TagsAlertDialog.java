/*
 * Shows an alert with a fixed title and a caller-supplied message and theme, and ends the hosting
 * activity with RESULT_CANCELED once it is dismissed. newInstance puts the text and theme into the
 * fragment's argument Bundle, and onCreateDialog reads them back from there.
 */
package com.garrobex.widget.tags.internal.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garrobex.widget.tags.R;

public class TagsAlertDialog extends DialogFragment {

    /**
     * The values go in arguments rather than fields because the framework recreates fragments
     * through the no-argument constructor and restores only the arguments.
     */
    static TagsAlertDialog newInstance(String message, int theme) {
        Bundle args = new Bundle();
        TagsAlertDialog frag = new TagsAlertDialog();
        args.putString("text", message);
        args.putInt("theme", theme);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String message = args.getString("text");
        int theme = args.getInt("theme");
        // theme is a style resource id chosen by the caller, here one of two Material alert
        // themes.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), theme);
        builder.setTitle(R.string.tags_no_activity_warning_title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel() triggers onCancel, which sets RESULT_CANCELED and finishes, so finish runs
                // twice on this path.
                dialog.cancel();
                getActivity().finish();
            }
        });

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back, touching outside, and the button all report RESULT_CANCELED, since no contact was
        // picked.
        getActivity().setResult(Activity.RESULT_CANCELED);
        // Runs for every dismissal path, so the activity always ends with RESULT_CANCELED.
        getActivity().finish();
    }

}
