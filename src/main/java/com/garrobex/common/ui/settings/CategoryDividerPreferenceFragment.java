package com.garrobex.common.ui.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.check.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Common base class of preference fragments which draws a divider line between categories.</p>
 * <p>Replaces the item decorations installed by the stock V7 {@link
 * PreferenceFragmentCompat} and exposes some convenient ways to access preferences.</p>
 */
public abstract class CategoryDividerPreferenceFragment extends PreferenceFragmentCompat
  implements Preference.OnPreferenceChangeListener  {

  /** Index of all nested preferences by key. */
  protected final Map<String, Preference> preferencesByKey = new HashMap<>();

  /** Set to {@code true} if the tree contains at least one {@link PreferenceCategory}. */
  protected boolean hasCategory;

  /** Drawable used to draw the divider line, as set via {@link #setDivider(Drawable)}. */
  Drawable dividerDrawable;

  /** Height of the divider line, as set via {@link #setDivider(Drawable)} or
   * {@link #setDividerHeight(int)}. */
  protected int dividerHeight;

  /**
   * super.onCreate must run first, because PreferenceFragmentCompat builds the screen through
   * onCreatePreferences from there. The index is taken once from that tree, so preferences added
   * later are missing from preferencesByKey unless indexPreferences is called again.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    indexPreferences(getPreferenceScreen());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    RecyclerView recyclerView = getListView();
    // The count is read once before the loop, so only the decorations present after
    // super.onCreateView are considered; ours is added afterwards.
    int n = recyclerView.getItemDecorationCount();
    // remove the base class's item decorations
    for (int i = 0; i < n; i++) {
      recyclerView.removeItemDecorationAt(i);
    }
    // install our own
    recyclerView.addItemDecoration(new DividerDecoration(recyclerView.getContext()));
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Listeners are attached only while the fragment is started, and only to preferences with a
    // non-empty key, since setPreferenceListener walks preferencesByKey.
    setPreferenceListener(this);
  }

  @Override
  public void onStop() {
    // Cleared before super.onStop so no change callback reaches this fragment once it is stopping.
    setPreferenceListener(null);
    super.onStop();
  }

  /**
   * <p>Accepts every preference change. Subclasses may override to react to changes.</p>
   * <p>Subclasses can call {@link #getPreferenceById(int)} to obtain a reference to a nested
   * {@link Preference} object, given one of our string resource ids.</p>
   */
  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue) {
    return true;
  }

  @Override
  public void setDivider(Drawable divider) {
    super.setDivider(divider);
    // A null divider is still passed to the base class but leaves dividerDrawable and
    // dividerHeight at their previous values.
    if (divider != null) {
      dividerDrawable = divider;
      dividerHeight = divider.getIntrinsicHeight();
    }
  }

  @Override
  public void setDividerHeight(int height) {
    // This replaces the intrinsic height taken by setDivider, so call it after setDivider for a
    // custom height to stick.
    super.setDividerHeight(height);
    dividerHeight = height;
  }

  /**
   * Inserts into {@link #preferencesByKey} all preferences within the given preference
   * hierarchy.
   *
   * @param root root of preference tree to recursively index
   */
  protected void indexPreferences(PreferenceGroup root) {
    Preconditions.checkNotNull(root);
    // Groups are indexed after their children, and a later duplicate key replaces the earlier
    // entry. A category anywhere in the tree sets hasCategory, which shouldDrawDivider requires.
    for (int i = 0, n = root.getPreferenceCount(); i < n; i++) {
      Preference preference = root.getPreference(i);
      if (preference instanceof PreferenceGroup) {
        if (preference instanceof PreferenceCategory) {
          hasCategory = true;
        }
        // recurse into the category to get nested preferences
        indexPreferences((PreferenceGroup) preference);
      }
      // index the current preference
      String key = preference.getKey();
      if (!TextUtils.isEmpty(key)) {
        preferencesByKey.put(key, preference);
      }
    }
  }

  /**
   * <p>Sets the given {@link Preference.OnPreferenceChangeListener} on all nested
   * preference objects.</p>
   * <p>Use this delegate to forward preference changes to an external delegate.
   * For instance, when the fragment is not a top-level one and it shall react differently to
   * preference changes depending on the host activity.</p>
   *
   * @param listener listener to set on all nested {@link Preference} objects, or
   *        {@code null} if they shall not react to modifications
   */
  protected void setPreferenceListener(final Preference.OnPreferenceChangeListener listener) {
    // Passing null detaches the listener from every indexed preference.
    for (Map.Entry<String, Preference> entry : preferencesByKey.entrySet()) {
      entry.getValue().setOnPreferenceChangeListener(listener);
    }
  }

  /**
   * Find a nested or top-level preference by internal resource id.
   *
   * @param stringResId id of the string resource mapped to the key value of the desired
   *        preference
   * @return the corresponding preference, or null if not found
   */
  protected Preference getPreferenceById(int stringResId) {
    // Returns null both for an unknown key and for a preference that has no key.
    return preferencesByKey.get(getString(stringResId));
  }

  /**
   * {@link RecyclerView.ItemDecoration} subclass responsible for drawing a {@link
   * #dividerDrawable horizontal divider} beneath preference views that are followed by the
   * root category.
   */
  protected class DividerDecoration extends RecyclerView.ItemDecoration {

    /** Tag used to identify our root category (the top-level preference node) */
    private final String rootCategoryTag;

    /**
     * Constructor.
     *
     * @param context Context needed to resolve resources.
     */
    public DividerDecoration(Context context) {
      rootCategoryTag = context.getString(CommonUiResources.ResString
        .commonui_preference_base_category_root_tag);
    }

    /**
     * Skips all work while no divider drawable has been set; a height set on its own draws
     * nothing.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
      if (dividerDrawable == null) {
        // no divider to draw, don't pay any more attention to this
        return;
      }
      int childCount = parent.getChildCount();
      // using full width as categories have no set width
      int dividerLength = parent.getWidth();
      for (int i = 0; i < childCount; i++) {
        View child = parent.getChildAt(i);
        if (shouldDrawDivider(parent, child)) {
          // The divider starts at the child's bottom edge, inside the space reserved by
          // getItemOffsets. Example: a child at y 100 with height 48 and dividerHeight 2 gets
          // bounds (0, 148, width, 150).
          int top = (int) child.getY() + child.getHeight();
          dividerDrawable.setBounds(0, top, dividerLength, top + dividerHeight);
          dividerDrawable.draw(c);
        }
      }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
      RecyclerView.State state) {
      // Must use the same test as the drawing pass, so space is reserved exactly under the views
      // that get a divider.
      if (shouldDrawDivider(parent, view)) {
        outRect.bottom = dividerHeight;
      }
    }

    /**
     * Subclasses can override to change condition under which the divider will be drawn.
     *
     * @param parent the {@link RecyclerView} being decorated
     * @param view the view currently evaluated
     * @return {@code true} if the given view should have a divider drawn under it,
     *        {@code false} otherwise
     */
    protected boolean shouldDrawDivider(RecyclerView parent, View view) {
      PreferenceViewHolder holder = (PreferenceViewHolder) parent.getChildViewHolder(view);
      if (holder == null) {
        return false;
      }
      // get next view in hierarchy
      int position = parent.indexOfChild(view);
      // The next item is the next attached child in layout order; the last attached child never
      // gets a divider.
      RecyclerView.ViewHolder nextHolder = null;
      if (position < parent.getChildCount() - 1) {
        View nextChild = parent.getChildAt(position + 1);
        nextHolder = parent.getChildViewHolder(nextChild);
      }
      // Without any PreferenceCategory in the tree, no divider is drawn at all.
      if (hasCategory) {
        if (nextHolder == null) {
          return false;
        }
        // The tag is compared as a string, so any tag whose String.valueOf equals the root
        // category tag matches.
        Object nextTag = nextHolder.itemView.getTag();
        return holder.isDividerAllowedBelow() && nextTag != null && String.valueOf(nextTag).equals(
          rootCategoryTag);
      }
      return false;
    }
  }

}
