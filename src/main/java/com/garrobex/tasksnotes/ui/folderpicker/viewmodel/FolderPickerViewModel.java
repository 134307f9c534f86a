/*
 * View model that exposes one account's folders of two types as LiveData. getFolders creates a
 * content-observing LiveData on its first call and starts a load, and each content change starts
 * another. Loads query the provider on the thread pool and keep only folders that FolderFilter
 * accepts. They publish the list only if they are still the latest task started.
 */
package com.garrobex.tasksnotes.ui.folderpicker.viewmodel;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.database.Cursor;
import android.os.AsyncTask;

import lib.common.core.data.livedata.ContentLiveData;
import lib.common.core.util.LogUtils;
import lib.common.folders.FolderContract;
import lib.common.folders.UriHelper;

import com.garrobex.folder.service.FolderValue;
import com.garrobex.tasksnotes.ui.filter.FolderFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * View model for holding a list of folders.
 */
public class FolderPickerViewModel extends ViewModel {

    /**
     * The query reads only entries 0 and 1. A shorter array makes queryFolders log an error and
     * return an empty list.
     */
    private int[] folderTypes;
    private Application application;
    private long accountId;
    private ContentLiveData<List<FolderValue>> folders;
    /**
     * The most recently started load. onPostExecute compares against it so that an older task
     * finishing later cannot overwrite newer data.
     */
    private LoadFoldersTask loadTask;

    public FolderPickerViewModel(Application application, long accountId, int[] folderTypes) {
        this.application = application;
        this.accountId = accountId;
        this.folderTypes = folderTypes;
    }

    private void loadFolders() {
        loadTask = new LoadFoldersTask(this);
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private List<FolderValue> queryFolders() {
        List<FolderValue> result = new ArrayList<>();

        // Sorted by type, then _id. Try-with-resources closes the cursor, and any failure,
        // including in building the query, returns whatever was collected so far.
        try (final Cursor cursor = application.getContentResolver().query(UriHelper
                .prepare(FolderContract.Folders.QUERY_URI), FolderContract.Folders.PROJECTION,
                "account_id=? AND (type=? OR type=?)",
                new String[] {Long.toString(accountId),
                              Integer.toString(folderTypes[0]),
                              Integer.toString(folderTypes[1])},
                "type,_id")) {

            while (cursor != null && cursor.moveToNext()) {
                if (FolderFilter.accepts(new FolderValue(cursor))) {
                    result.add(new FolderValue(cursor));
                }
            }
        } catch (Exception e) {
            LogUtils.error("FolderPickerViewModel", "Failed to fetch folders.");
        }
        return result;
    }

    public LiveData<List<FolderValue>> getFolders() {
        if (folders == null) {
            folders = new ContentLiveData<List<FolderValue>>(application, FolderContract.Folders
                    .CONTENT_URI) {
                @Override
                protected void onContentChanged() {
                    loadFolders();
                }
            };
            // The first load runs only here, once; later loads come from onContentChanged.
            loadFolders();
        }
        return folders;
    }

    /**
     * Loads run in parallel on the thread pool; when several overlap, only the most recently
     * started one sets the data.
     */
    private static class LoadFoldersTask extends AsyncTask<Void, Void, List<FolderValue>> {
        WeakReference<FolderPickerViewModel> viewModelRef;

        LoadFoldersTask(FolderPickerViewModel viewModel) {
            viewModelRef = new WeakReference<>(viewModel);
        }

        @Override
        protected List<FolderValue> doInBackground(Void... voids) {
            // Returns null once the view model has been collected, and onPostExecute then does
            // nothing because the reference stays cleared.
            return viewModelRef.get() != null ? viewModelRef.get().queryFolders() : null;
        }

        @Override
        protected void onPostExecute(List<FolderValue> folders) {
            if (viewModelRef.get() != null && viewModelRef.get().loadTask == this) {
                viewModelRef.get().folders.setData(folders);
            }
        }
    }
}
