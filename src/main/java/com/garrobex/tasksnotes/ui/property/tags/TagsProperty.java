package com.garrobex.tasksnotes.ui.property.tags;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrobex.profile.ProfileValue;
import com.garrobex.tasksnotes.ui.TasksNotesResources;
import com.garrobex.tasksnotes.ui.accounts2.ItemActions;
import com.garrobex.tasksnotes.ui.property.PropertyEditView;
import com.garrobex.widget.tags.TagSpan;
import com.garrobex.widget.tags.TypedTagListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Property editor that hosts a TasksNotesTags view and feeds it completions from the tags
 * provider. Its value is the tags joined by ItemActions.LIST_SEPARATOR.
 */
public abstract class TagsProperty extends PropertyEditView implements TypedTagListener {
    private final TasksNotesTags tagsView;
    private final TagCompletionsAdapter completionsAdapter;

    public TagsProperty(final Context context, final AttributeSet attrs) {
        super(context, attrs, 1);

        final FrameLayout layout = findViewById(TasksNotesResources.id.property_edit_layout);
        // The tags layout has to be inflated into the frame before property_edit_tags can be found
        // in it.
        inflate(context, TasksNotesResources.layout.tasksnotesui_tags_property_edit, layout);

        tagsView = layout.findViewById(TasksNotesResources.id.property_edit_tags);
        tagsView.getTextView().setPadding(0, 0, 0, 0);

        tagsView.setUp();
        tagsView.setOnTagListChanged(this);

        // These abstract getters run inside this constructor, before subclass fields are assigned,
        // so implementations must not rely on them. Both uris must be non-null to pass the
        // adapter's checks.
        this.completionsAdapter = new TagCompletionsAdapter(context, this, getTagsContentUri(),
            getUnifiedTagsContentUri(), getTagsSortOrder());
        tagsView.setCompletionsAdapter(completionsAdapter);
    }

    public TextView getTextView() {
        return tagsView.getTextView();
    }

    @Override
    public boolean isTextEmpty() {
        // Only added tags count; text still being typed does not make the property non-empty.
        return getTagsFromView().isEmpty();
    }

    @Override
    protected void clear() {
        // An empty string becomes an empty list, so clearing an already empty view fires no
        // change.
        setTags("");
    }

    /**
     * Gets the added tags and the text for composing tag as a list joined by the list separator.
     */
    public String getAddedTagsAndComposingTagAsString() {
        String tags = tagsView.getTextView().getText().toString();

        if (tags.isEmpty()) {
            return tags;
        }

        final List<String> addedTags = getTagsAsList();

        if (addedTags.isEmpty()) {
            return tags;
        }

        final String addedToString = TextUtils.join(ItemActions.LIST_SEPARATOR, addedTags);

        // Tags beyond the collapsed limit are not in the text, which ends with a "more" indicator
        // instead; tags are hidden only while the view is not typed in, so there is no composing tag
        if (tagsView.getTextView().getText().getSpans(0, tags.length(), TagSpan.class).length < addedTags.size()) {
            return addedToString;
        }

        // If the text length is the length of the joined tags plus one per tag and one more,
        // there is no composing tag, it has all been added to the view
        if ((addedToString.length() + addedTags.size() + 1) == tags.length()) {
            return addedToString;
        }

        // An offset at or past the end of the text leaves no composing tag. This also keeps the
        // substring below within range.
        if ((addedToString.length() + addedTags.size() + 1) > tags.length() - 1) {
            return addedToString;
        }

        // Otherwise get the composing tag and append it to the added tags joined by the list separator
        final String composing = tags.substring(addedToString.length() + addedTags.size() + 1);
        return addedToString + ItemActions.LIST_SEPARATOR + composing;
    }

    /**
     * Subclasses need to return the content uri of the unified tags table, queried when no profile is set.
     */
    protected abstract Uri getUnifiedTagsContentUri();

    /**
     * Subclasses need to return the content uri of the tags table, queried with the set profile.
     */
    protected abstract Uri getTagsContentUri();

    /**
     * Subclasses need to return the sort order to use when querying tags.
     */
    protected abstract String getTagsSortOrder();

    /**
     * Gets the list of tags from the view.
     *
     * @return a list of the tags from the view
     */
    public List<String> getTagsAsList() {
        return getTagsFromView();
    }

    protected List<String> getTagsFromView() {
        // Flag 1 matches setAutoGenerateTagFlags(1) in TasksNotesTags.
        return tagsView.getTagsWithFlags(1);
    }

    /**
     * Sets the tags in the view from a string of tags.
     *
     * @param tagsString tags joined with the list separator
     */
    public void setTags(final String tagsString) {
        final ArrayList<String> tags;
        if (TextUtils.isEmpty(tagsString)) {
            tags = new ArrayList<>();
        } else {
            // String.split treats the separator as a regular expression and drops trailing empty
            // strings.
            tags = new ArrayList<>(Arrays.asList(tagsString.split(ItemActions.LIST_SEPARATOR.toString())));
        }

        final List<String> currentTags = getTagsFromView();
        // List equality depends on order, so the same tags in a different order still rebuild the
        // view. The change is reported once, after all tags are added.
        if (!tags.equals(currentTags)) {
            tagsView.clear();

            for (String tag : tags) {
                tagsView.add(tag);
            }

            notifyChanged();
        }
    }

    /**
     * All three callbacks end in notifyChanged. The public notify methods are hooks that
     * subclasses can override.
     */
    @Override
    public void onTagListChanged(Object tag) {
        notifyTagListChanged((String)tag);
    }

    @Override
    public void onTagAdded(Object tag) {
        notifyTagAdded((String)tag);
    }

    @Override
    public void onTagRemoved(Object tag) {
        notifyTagRemoved((String)tag);
    }

    public void notifyTagRemoved(String tag) {
        notifyChanged();
    }

    public void notifyTagAdded(String tag) {
        notifyChanged();
    }

    public void notifyTagListChanged(String tagsString) {
        notifyChanged();
    }

    /**
     * Chooses which uri later completion queries use; null selects the unified tags.
     */
    public void setProfile(final ProfileValue profile) {
        completionsAdapter.setProfile(profile);
    }
}
