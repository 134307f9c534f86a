package com.garrobex.common.ui.folder;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import lib.common.folder.util.FolderHelper;
import lib.common.folders.FolderContract;

import com.garrobex.common.ui.R;
import com.garrobex.folder.service.FolderValue;
import com.garrobex.theme.ThemeFlavour;
import com.garrobex.theme.ThemeManager;

/**
 * Dialog that creates ({@link Intent#ACTION_INSERT}), renames ({@link Intent#ACTION_EDIT}) or
 * deletes ({@link Intent#ACTION_DELETE}) a folder of an account in the folder store. The account
 * comes in {@link #EXTRA_ACCOUNT_ID}; the folder to rename or delete, or the one to create the new
 * folder in (none for the top level), in {@link #EXTRA_FOLDER_ID}. A folder name must not be empty.
 *
 * Subclasses set the fields before onCreate.
 */
public abstract class FolderCrudDialogActivity extends AppCompatActivity {
    public static final String EXTRA_ACCOUNT_ID = "account_id";
    public static final String EXTRA_FOLDER_ID = "folder_id";

    /** The mime type of the folders made. */
    protected String mimeType;
    /** The type of the folders made. */
    protected int folderType;
    /** The request code of this dialog. */
    protected int requestCode;

    private String action;
    private long accountId;
    private FolderValue folder;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This activity's own flavours keep it a dialog in the light or dark theme; the flavour is
        // applied before super.onCreate, where the window takes its background from the theme.
        final ThemeManager themeManager = ThemeManager.getInstance(this);
        themeManager.registerFlavour(this, new ThemeFlavour.ThemeFlavourBuilder(
                themeManager.getLightFlavour(), R.style.commonui_Dialog_Light).build());
        themeManager.registerFlavour(this, new ThemeFlavour.ThemeFlavourBuilder(
                themeManager.getDarkFlavour(), R.style.commonui_Dialog_Dark).build());
        themeManager.applyTheme(this);
        super.onCreate(savedInstanceState);
        action = getIntent().getAction();
        accountId = getIntent().getLongExtra(EXTRA_ACCOUNT_ID, 0);
        final long folderId = getIntent().getLongExtra(EXTRA_FOLDER_ID, -1);
        folder = folderId > 0 ? FolderHelper.getFolder(this, accountId, folderId) : null;
        if (folder == null && !Intent.ACTION_INSERT.equals(action)) {
            // The folder to rename or delete is gone.
            finish();
            return;
        }

        setContentView(R.layout.commonui_folder_crud_dialog);
        nameView = findViewById(R.id.commonui_folder_name);
        final TextView messageView = findViewById(R.id.commonui_folder_message);
        final Button okButton = findViewById(R.id.commonui_folder_ok);
        if (Intent.ACTION_DELETE.equals(action)) {
            setTitle(R.string.commonui_folder_delete_title);
            messageView.setText(getString(R.string.commonui_folder_delete_message, folder.name));
            nameView.setVisibility(View.GONE);
        } else {
            setTitle(Intent.ACTION_EDIT.equals(action) ? R.string.commonui_folder_rename_title
                    : R.string.commonui_folder_create_title);
            messageView.setVisibility(View.GONE);
            if (folder != null && Intent.ACTION_EDIT.equals(action) && savedInstanceState == null) {
                nameView.setText(folder.name);
            }
        }

        findViewById(R.id.commonui_folder_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    private void onConfirm() {
        if (Intent.ACTION_DELETE.equals(action)) {
            getContentResolver().delete(
                    ContentUris.withAppendedId(FolderContract.Folders.CONTENT_URI, folder.id), null, null);
        } else {
            final String name = nameView.getText().toString().trim();
            if (name.isEmpty()) {
                nameView.setError(getString(R.string.commonui_folder_name_empty));
                return;
            }
            if (Intent.ACTION_EDIT.equals(action)) {
                final ContentValues values = new ContentValues();
                values.put("name", name);
                getContentResolver().update(
                        ContentUris.withAppendedId(FolderContract.Folders.CONTENT_URI, folder.id), values, null, null);
            } else {
                final FolderValue value = new FolderValue();
                value.name = name;
                value.mimeType = mimeType;
                value.type = folderType;
                value.accountId = accountId;
                value.parentEntityUri = folder != null ? folder.entityUri : null;
                value.creationTimestamp = value.timestamp = System.currentTimeMillis();
                getContentResolver().insert(FolderContract.Folders.CONTENT_URI, value.toContentValues(true));
            }
        }
        setResult(RESULT_OK);
        finish();
    }
}
