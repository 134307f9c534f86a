package com.garrobex.widget.tags;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag field: a {@link TagTextView} whose tags hold data of type T, made from typed text by
 * {@link #createTag(CharSequence)} and offered from a completions adapter.
 * <p>
 * Tags whose data is of type T are the ones this view generates; they carry the flags set with
 * {@link #setAutoGenerateTagFlags(int)}, which {@link #getTagsWithFlags(int)} selects on. Other
 * tags (e.g. a lookup in progress) carry no flags.
 *
 * @param <T> the type of the tags' data
 */
public abstract class BaseTags<T> extends FrameLayout {

  private final TagTextView textView;

  private final Class<T> dataClass;

  private int autoGenerateTagFlags;

  private boolean useSoftFocus = true;

  private TagAdapter completionsAdapter;

  private TypedTagListener<T> onTagListChanged;

  /**
   * Hands the text view's tag changes on as changes of the tags' data.
   */
  private final TypedTagListener<BaseTag> tagListener = new TypedTagListener<BaseTag>() {
    @Override
    public void onTagAdded(BaseTag tag) {
      T value = getValue(tag);
      if (onTagListChanged != null && value != null) {
        onTagListChanged.onTagAdded(value);
      }
    }

    @Override
    public void onTagRemoved(BaseTag tag) {
      T value = getValue(tag);
      if (onTagListChanged != null && value != null) {
        onTagListChanged.onTagRemoved(value);
      }
    }

    @Override
    public void onTagListChanged(BaseTag tag) {
      T value = getValue(tag);
      if (onTagListChanged != null && value != null) {
        onTagListChanged.onTagListChanged(value);
      }
    }
  };

  /**
   * @param tagClass the class drawing each tag; it needs a public no-argument constructor
   * @param dataClass the class of the tags' data
   */
  public BaseTags(Context context, AttributeSet attrs, Class<? extends BaseTag> tagClass, Class<T> dataClass) {
    super(context, attrs);
    this.dataClass = dataClass;
    textView = new TagTextView(context, null);
    textView.setTagClass(tagClass);
    // The tags are drawn as chips in the field, which draws no edit-text underline of its own.
    textView.setBackground(null);
    addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Called after {@link #clear()} removed all tags.
   */
  public abstract void onTagsCleared();

  /**
   * Makes the data of a tag from the text the user typed.
   *
   * @param text the typed text, not blank
   * @return the tag's data, or null to make no tag
   */
  protected abstract T createTag(CharSequence text);

  /**
   * Connects the text view: typed text becomes tags through {@link #createTag(CharSequence)}, and
   * tag changes reach the listener set with {@link #setOnTagListChanged(TypedTagListener)}.
   */
  public void setUp() {
    textView.setOnCreateTagDataItemRequest(new TagTextView.TagDataRequest() {
      @Override
      public Object createTagData(CharSequence tagText) {
        return createTag(tagText);
      }
    });
    textView.setOnTagListChanged(tagListener);
  }

  public TagTextView getTextView() {
    return textView;
  }

  public void setAutoGenerateTagFlags(int flags) {
    autoGenerateTagFlags = flags;
  }

  /**
   * Whether the first completion gets soft focus, so that Enter commits it instead of the typed
   * text.
   */
  public void setUseSoftFocus(boolean useSoftFocus) {
    this.useSoftFocus = useSoftFocus;
    if (completionsAdapter != null) {
      completionsAdapter.setSoftFocusEnabled(useSoftFocus);
    }
  }

  public void setOnTagListChanged(TypedTagListener<T> listener) {
    onTagListChanged = listener;
  }

  /**
   * Sets the adapter offering completions for the typed text; null removes it.
   */
  public <X extends ListAdapter & Filterable> void setCompletionsAdapter(final X adapter) {
    completionsAdapter = (adapter == null) ? null : new TagAdapter(adapter);
    if (completionsAdapter != null) {
      completionsAdapter.setSoftFocusEnabled(useSoftFocus);
    }
    textView.setAdapter(completionsAdapter);
  }

  /**
   * @return the data of the tags, in their order, that carry any of the given flags
   */
  public List<T> getTagsWithFlags(int flags) {
    List<T> values = new ArrayList<>();
    if ((autoGenerateTagFlags & flags) == 0) {
      return values;
    }
    for (BaseTag tag : textView.getTags()) {
      T value = getValue(tag);
      if (value != null) {
        values.add(value);
      }
    }
    return values;
  }

  private T getValue(BaseTag tag) {
    Object data = tag.getData();
    return dataClass.isInstance(data) ? dataClass.cast(data) : null;
  }

  /**
   * Adds a tag for the given data at the end.
   */
  public void add(T data) {
    textView.addTag(data);
  }

  /**
   * Removes all tags and any typed text.
   */
  public void clear() {
    textView.setText("");
    onTagsCleared();
  }

  /**
   * The text view has no id of its own, so its state (the tags) is saved as this view's state.
   */
  @Override
  protected Parcelable onSaveInstanceState() {
    super.onSaveInstanceState();
    return textView.onSaveInstanceState();
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(state);
    textView.onRestoreInstanceState(state);
  }
}
