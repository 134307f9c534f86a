/*
 * Lists replayable "what's new" slideshows, attaching to each preference an intent that starts
 * UpgradeSlideActivity. The preference XML is loaded first, then onCreate titles and wires the
 * entries: two versioned entries take their slide resources from a lazily filled static map keyed
 * by version string, while the original 1.0 entry gets an intent built directly from resource
 * arrays. The map is public and static, so every instance and caller shares it.
 */
package com.garrobex.notes.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceScreen;

import com.garrobex.common.ui.settings.CategoryDividerPreferenceFragment;
import com.garrobex.notes.R;
import com.garrobex.pim.slideshow.upgrade.SlideResources;
import com.garrobex.pim.slideshow.upgrade.UpgradeSlideActivity;

import java.util.HashMap;
import java.util.Map;

public class ReplayFeatureFragment
    extends CategoryDividerPreferenceFragment {

    /**
     * Keyed by exact version string such as "2.1902.0"; filled by populateSlideshows on the first
     * lookup.
     */
    protected static final Map<String,SlideResources> slideshowsByVersion =
        new HashMap<>();

    /**
     * Fills the map on first use and returns null for a version without an entry, e.g. "1.0" finds
     * nothing because only "2.1902.0" and "1.6.2" are added.
     */
    public static SlideResources getSlideshow(String version) {
        // An empty map stands for "not yet populated"; populating twice would only replace the
        // same two keys.
        if (slideshowsByVersion.isEmpty()) {
            populateSlideshows();
        }
        return slideshowsByVersion.get(version);
    }

    /**
     * Registers each release's slide layout, background theme attribute, image, title and
     * description; these version strings must match those passed to bindReplayPreference in
     * onCreate, or that preference gets no intent.
     */
    protected static void populateSlideshows() {
        slideshowsByVersion.put(
            "2.1902.0",
            new SlideResources(
                R.layout.slideshow_new_look_slide,
                R.attr.bbtheme_backgroundColourPrimary,
                R.drawable.app_icon_120,
                R.string.commonui_whatsnewslide_title_ux_refresh,
                R.string.commonui_whatsnewslide_description_ux_refresh));

        slideshowsByVersion.put(
            "1.6.2",
            new SlideResources(
                R.layout.slideshow_dark_theme_slide,
                R.attr.bbtheme_backgroundColourPrimary,
                R.drawable.whatsnewslide_header_dark_theme,
                R.string.whatsnewslide_title_dark_theme,
                R.string.whatsnewslide_description_dark_theme));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState,
                                    String rootKey) {
        setPreferencesFromResource(R.xml.replay_feature_fragment, rootKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // PreferenceFragmentCompat's onCreate runs onCreatePreferences, so the preferences looked
        // up below exist only after this call.
        super.onCreate(savedInstanceState);

        // Each call ties a preference key to a version; "2.1902.0" yields a title formatted with
        // that string and an intent from its map entry.
        bindReplayPreference(R.string.preferences_key_replay_201902, "2.1902.0");
        bindReplayPreference(R.string.preferences_key_replay_201808, "1.6.2");

        // The key must name a PreferenceScreen in the XML, since the cast would fail for any other
        // preference type.
        PreferenceScreen replayOriginal =
            (PreferenceScreen) getPreferenceById(
                R.string.preferences_key_replay_original);
        // When the lookup finds no preference, this entry is left unwired.
        if (replayOriginal != null) {
            final Context context = replayOriginal.getContext();
            replayOriginal.setTitle(
                context.getString(
                    R.string.commonui_replay_whatsnew_title,
                    "1.0"));
            // Unlike the versioned entries, this intent carries one resource array per slide
            // attribute under SlideshowFragment_* extra keys instead of going through
            // SlideResources.toIntent.
            Intent intent = new Intent(context, UpgradeSlideActivity.class);
            intent.putExtra(
                "SlideshowFragment_layout_resources",
                R.array.slideshow_original_feature_layouts);
            // This extra alone is a single theme attribute rather than an array.
            intent.putExtra(
                "SlideshowFragment_background_resources",
                R.attr.bbtheme_backgroundColourPrimary);
            intent.putExtra(
                "SlideshowFragment_image_resources",
                R.array.slideshow_original_feature_images);
            intent.putExtra(
                "SlideshowFragment_title_resources",
                R.array.slideshow_original_feature_titles);
            intent.putExtra(
                "SlideshowFragment_subtitle_resources",
                R.array.slideshow_original_feature_subtitles);
            replayOriginal.setIntent(intent);
        }
    }

    /**
     * Needs both a context and a preference, otherwise nothing changes. The title is set even for
     * a version with no map entry, in which case the preference keeps whatever intent it already
     * had.
     */
    protected void bindReplayPreference(
        int preferenceKeyId,
        String version) {
        final Context context = getContext();
        final Preference preference = getPreferenceById(preferenceKeyId);
        if (context != null && preference != null) {
            preference.setTitle(
                context.getString(
                    R.string.commonui_replay_whatsnew_title,
                    version));
            final SlideResources slideResources = getSlideshow(version);
            if (slideResources != null) {
                preference.setIntent(SlideResources.toIntent(context, slideResources));
            }
        }
    }
}
