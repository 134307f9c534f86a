package com.garrobex.notes.ui.details;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garrobex.common.ui.editor.ContentEditor;
import com.garrobex.common.ui.editor.ContentEditorView;
import com.garrobex.common.ui.editor.ContentField;
import com.garrobex.notes.NotesContract;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.NotesSwitchDialogController;
import com.garrobex.notes.ui.property.body.BodyProperty;
import com.garrobex.notesprovider.contract.NotesUris;
import com.garrobex.tasksnotes.ui.ItemEditActivity;
import com.garrobex.tasksnotes.ui.base.BaseDetailActivity;
import com.garrobex.tasksnotes.ui.property.AccountEditView;
import com.garrobex.tasksnotes.ui.property.binding.FolderBinding;
import com.garrobex.tasksnotes.ui.property.binding.FolderPropertyBinding;
import com.garrobex.tasksnotes.ui.property.binding.TagsBinding;
import com.garrobex.tasksnotes.ui.property.richtext.RichTextEditor;
import com.garrobex.tasksnotes.ui.property.tags.TagsProperty;

/**
 * The note editor: opens a note (ACTION_EDIT of its uri), starts a new one (ACTION_INSERT) or
 * one from shared text (ACTION_SEND). It edits the title, the account (and so the default
 * folder), the tags and the rich text body; a successful save shows "note saved".
 */
public class NoteDetailsActivity extends BaseDetailActivity implements ItemEditActivity {

    /**
     * The columns read into the editor. The body comes as HTML from {@link NotesContract#NOTES_URI}.
     */
    private static final String[] PROJECTION = new String[] {
            "_id", "subject", "body", "bodyType", "account_id", "folder_id", "tags"
    };

    /**
     * The folder type of notes folders: new notes go to the account's default folder of it.
     */
    private static final int NOTES_FOLDER_TYPE = 49;

    public NoteDetailsActivity() {
        super(R.layout.activity_note_details, R.id.note_editor_container, R.string.note_saved,
                R.string.note_deleted, R.string.note_delete_confirm,
                new Columns("subject", "body", "bodyType", 2, 1));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final AccountEditView accountView = findViewById(R.id.note_account);
        final TagsProperty tagsView = findViewById(R.id.note_tags);
        // The controller listens to the account field and asks before tags are dropped.
        new NotesSwitchDialogController(this, this, accountView, tagsView);
        accountView.setIsCreatingNew(isNewItem());
        accountView.loadAccounts(this);
    }

    @Override
    public boolean isNewItem() {
        return getEditor().isNewItem();
    }

    @Override
    protected Uri getUri() {
        return NotesContract.NOTES_URI;
    }

    /**
     * The base class passes this as the account column of the result extras.
     */
    @Override
    protected String getTitleColumn() {
        return "account_id";
    }

    /**
     * The base class passes this as the subject column of the result extras.
     */
    @Override
    protected String getBodyColumn() {
        return "subject";
    }

    @Override
    protected int getDeleteButtonText() {
        return R.string.note_delete_confirm;
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.notes_titlebar_bg;
    }

    @Override
    protected String getValuesExtraKey() {
        return "key_extra_values";
    }

    @Override
    protected ContentEditorView createEditor() {
        return new NoteEditorView(this);
    }

    /**
     * The note's fields, laid out by view_note_details_editor.
     */
    private static class NoteEditorView extends ContentEditorView {

        NoteEditorView(final Context context) {
            super(context, null);
            setOrientation(VERTICAL);
            getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected int getLayoutId() {
            return R.layout.view_note_details_editor;
        }

        @Override
        protected int getNoContentId() {
            return R.string.note_details_no_content;
        }

        @Override
        protected ContentEditor createEditor(final Activity activity, final Long itemId, final View rootView) {
            return new NoteEditor(activity, itemId, rootView);
        }
    }

    /**
     * Inserts new notes into {@link NotesUris#CONTENT_URI} and loads, updates and deletes a note at
     * its id under {@link NotesContract#NOTES_URI}.
     */
    private static class NoteEditor extends ContentEditor {

        NoteEditor(final Activity activity, final Long itemId, final View contentView) {
            super(activity, NotesUris.CONTENT_URI, NotesContract.NOTES_URI, PROJECTION, itemId, contentView);
        }

        @Override
        protected void bindViews(final View view) {
            addField(new ContentField.TextField("subject", view.findViewById(R.id.note_subject)));

            final RichTextEditor body = view.findViewById(R.id.note_body);
            body.setToolbar(getActivity().findViewById(R.id.note_format_toolbar));
            addFieldBinding(new BodyProperty(body));

            setProfileBinding(new FolderBinding("account_id", "folder_id", NOTES_FOLDER_TYPE,
                    view.findViewById(R.id.note_account), getActivity()));
            addField(new FolderPropertyBinding("folder_id", "account_id",
                    new int[] {NOTES_FOLDER_TYPE, NOTES_FOLDER_TYPE},
                    view.findViewById(R.id.note_folder),
                    view.findViewById(R.id.note_account)));
            addField(new TagsBinding("tags", view.findViewById(R.id.note_tags)));
        }
    }
}
