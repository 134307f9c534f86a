/*
 * Builds an AlertDialog with an empty single-choice list, then fills it from the LiveData of a
 * FolderPickerViewModel made for the account id and folder types in the arguments. Each delivery
 * replaces both the folder list and the adapter rows, so a row index stays the index of its
 * folder, and rechecks the row whose id equals the current folder. A tap reports that folder's id
 * to the listener, if one is set, and dismisses the dialog. Cancel only closes it.
 */
package com.garrobex.tasksnotes.ui.dialogs.folderpicker;

import android.app.Dialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrobex.folder.service.FolderValue;
import com.garrobex.tasksnotes.ui.R;
import com.garrobex.tasksnotes.ui.folderpicker.viewmodel.FolderPickerViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the folders of an account of two folder types, the current one checked; a tap
 * picks a folder and closes the dialog.
 */
public class FolderPickerDialogFragment extends DialogFragment {

    /**
     * Told of the folder picked.
     */
    public interface FolderPickerListener {
        void onFolderPicked(int folderId);
    }

    /**
     * Argument keys; newInstance writes them and onCreateDialog reads them back, so a renamed key
     * must change in both places.
     */
    private static final String ARG_CREATING_NEW = "creating_new";
    private static final String ARG_ACCOUNT_ID = "account_id";
    private static final String ARG_FOLDER_ID = "folder_id";
    private static final String ARG_FOLDER_TYPES = "folder_types";

    private FolderPickerListener listener;
    /**
     * Kept in the same order as the adapter rows, so the position a tap reports indexes straight
     * into this list.
     */
    private final List<FolderValue> folders = new ArrayList<>();

    /**
     * @param creatingNew whether the item the folder is picked for is being created
     * @param accountId the account whose folders are listed
     * @param folderId the current folder
     * @param folderTypes the two types of the folders listed
     */
    public static FolderPickerDialogFragment newInstance(boolean creatingNew, long accountId, long folderId,
            int[] folderTypes) {
        final Bundle args = new Bundle();
        args.putBoolean(ARG_CREATING_NEW, creatingNew);
        args.putLong(ARG_ACCOUNT_ID, accountId);
        args.putLong(ARG_FOLDER_ID, folderId);
        args.putIntArray(ARG_FOLDER_TYPES, folderTypes);
        final FolderPickerDialogFragment fragment = new FolderPickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setFolderPickerListener(FolderPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice);
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(args.getBoolean(ARG_CREATING_NEW) ? R.string.tasksnotesui_folder_picker_title_new
                        : R.string.tasksnotesui_folder_picker_title)
                .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // The tapped row's position picks the folder, e.g. row 2 gives
                            // folders.get(2) and its id.
                            listener.onFolderPicked(folders.get(which).id.intValue());
                        }
                        dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();

        // The factory hands the account id and folder types from the arguments to the model. A
        // model already held for this fragment is reused rather than created again.
        final FolderPickerViewModel model = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new FolderPickerViewModel(getActivity().getApplication(),
                        args.getLong(ARG_ACCOUNT_ID), args.getIntArray(ARG_FOLDER_TYPES));
            }
        }).get(FolderPickerViewModel.class);
        model.getFolders().observe(this, new Observer<List<FolderValue>>() {
            @Override
            public void onChanged(List<FolderValue> loaded) {
                // Both lists are cleared before refilling, so a repeated delivery replaces the
                // rows instead of appending to them.
                folders.clear();
                adapter.clear();
                for (FolderValue folder : loaded) {
                    folders.add(folder);
                    adapter.add(folder.name);
                }
                // The list view can be null, and the loop then sets no check. A null list leaves
                // the single choice unset until the next delivery.
                final ListView list = dialog.getListView();
                for (int i = 0; list != null && i < folders.size(); i++) {
                    list.setItemChecked(i, folders.get(i).id == args.getLong(ARG_FOLDER_ID));
                }
            }
        });
        return dialog;
    }
}
