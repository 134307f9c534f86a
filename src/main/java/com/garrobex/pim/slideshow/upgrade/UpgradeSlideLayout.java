/*
 * Extends the slideshow view to add slides passed in the launching activity's intent. When the
 * first resource list is empty and the context is an Activity, it reads five integer lists and
 * resolves each entry into a set of ids of the allowed resource types. For each slide it tracks
 * the largest set size across all five kinds. Every kind must have the same number of slides, or
 * an IllegalArgumentException is thrown. Each set is then padded to that largest size by repeating
 * its last id and appended to the matching list, and then the base class resolves the lists.
 */
package com.garrobex.pim.slideshow.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.garrobex.pim.slideshow.SlideshowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UpgradeSlideLayout extends SlideshowView {

    public UpgradeSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void resolveInitialResources(List<List<Integer>> resourceIds) {
        Context context = getContext();
        // These are the max sizes for each resource set,
        // so we know how much padding we need to have for each set
        // in order to page properly
        List<Integer> numResources = new ArrayList<>();
        // Intent loading happens only when this first list is empty; if it already has entries,
        // the intent is ignored and the lists pass through unchanged.
        List<Integer> existing = resourceIds.get(0);

        // Only an Activity context provides the intent, so any other context adds nothing.
        if (context instanceof Activity && existing.isEmpty()) {
            Intent intent = ((Activity) context).getIntent();

            final String LAYOUT = "layout";
            final String DRAWABLE = "drawable";
            final String COLOR = "color";
            final String STRING = "string";

            // All five calls share numResources, so afterwards slot i holds the largest set size
            // for slide i over every kind.
            List<List<Integer>> layoutResourceIds = loadResourceSets(intent,
                    "UpgradeSlideActivity_layout_resources", numResources, Collections.singletonList(LAYOUT));
            List<List<Integer>> backgroundResourceIds = loadResourceSets(intent,
                    "UpgradeSlideActivity_background_resources", numResources, Arrays.asList(DRAWABLE, COLOR));
            List<List<Integer>> imageResourceIds = loadResourceSets(intent,
                    "UpgradeSlideActivity_image_resources", numResources, Collections.singletonList(DRAWABLE));
            List<List<Integer>> titleResourceIds = loadResourceSets(intent,
                    "UpgradeSlideActivity_title_resources", numResources, Collections.singletonList(STRING));
            List<List<Integer>> subtitleResourceIds = loadResourceSets(intent,
                    "UpgradeSlideActivity_subtitle_resources", numResources, Collections.singletonList(STRING));

            // numResources grows to the longest list among the five kinds, so expected is that
            // length. A missing extra gives an empty list and fails a check below, unless every
            // extra is missing and expected is 0.
            int expected = numResources.size();

            /* Check that every kind of resource has the same number of sets */
            int layoutCount = layoutResourceIds.size();
            int backgroundCount = backgroundResourceIds.size();
            int imageCount = imageResourceIds.size();
            int titleCount = titleResourceIds.size();
            int subtitleCount = subtitleResourceIds.size();

            if (layoutCount != expected) {
                throw new IllegalArgumentException(
                    "resolveInitialResources(): wrong number of layout sets (" +
                    layoutCount + ") " +
                    "expected: " + expected);
            }

            if (backgroundCount != expected) {
                throw new IllegalArgumentException(
                    "resolveInitialResources(): wrong number of background sets (" +
                    backgroundCount + ") " +
                    "expected: " + expected);
            }

            if (imageCount != expected) {
                throw new IllegalArgumentException(
                    "resolveInitialResources(): wrong number of image sets (" +
                    imageCount + ") " +
                    "expected: " + expected);
            }

            if (titleCount != expected) {
                throw new IllegalArgumentException(
                    "resolveInitialResources(): wrong number of title sets (" +
                    titleCount + ") " +
                    "expected: " + expected);
           }

            if (subtitleCount != expected) {
                throw new IllegalArgumentException(
                    "resolveInitialResources(): wrong number of subtitle sets (" +
                    subtitleCount + ") " +
                    "expected: " + expected);
            }

            /* The sets are appended to the existing resources, with scrolling
             * off the edge turned off. */
            setScrollingOffEdge(false);

            // Every kind is padded with the same numResources, so slide i adds the same number of
            // entries to all five lists and the pages stay aligned. For example, if slide 0 has
            // one layout id but three image ids, the layout id is repeated to make three entries.
            appendPadded(existing, layoutResourceIds, numResources);
            appendPadded(resourceIds.get(1), backgroundResourceIds, numResources);
            appendPadded(resourceIds.get(2), imageResourceIds, numResources);
            appendPadded(resourceIds.get(3), titleResourceIds, numResources);
            appendPadded(resourceIds.get(4), subtitleResourceIds, numResources);
        }
        // Runs in both branches, so the base class always resolves the final lists.
        super.resolveInitialResources(resourceIds);
    }

    /**
     * Returns one resolved id list per intent entry, or an empty list when the extra is absent;
     * numResources is grown and raised in place across calls.
     */
    protected List<List<Integer>>  loadResourceSets(Intent intent,
                                            String key,
                                            List<Integer> numResources,
                                            List<String> types) {
        Context context = getContext();
        List <Integer> entries = intent.getIntegerArrayListExtra(key);

        if (entries != null) {
            int numEntries = entries.size();
            List<List<Integer>> resourceSet = new ArrayList<>(numEntries);

            for (int i = 0; i < numEntries; i++) {
                // extend the overall resources set if needed
                if (i == numResources.size()) {
                    // Adds a slot only when the index reaches the end, so numResources stays as
                    // long as the longest list loaded so far.
                    numResources.add(0);
                }

                // The entry is resolved against the allowed resource type names, and the number of
                // ids it yields can differ from entry to entry.
                List<Integer> resIds = resolveResourceIds(context, entries.get(i), types);
                // Keeps the larger count: if an earlier kind gave 2 ids for this slide and this
                // one gives 3, the slot becomes 3.
                numResources.set(i, Math.max(numResources.get(i), resIds.size()));
                resourceSet.add(resIds);
            }
            return resourceSet;
        }
        return Collections.emptyList();
    }

    /**
     * fills and dims are indexed by slide, and dims is at least as long as fills because
     * numResources grows with every loaded list.
     */
    protected void appendPadded(List<Integer> main, List<List<Integer>> fills, List<Integer> dims) {
        int numToFill = fills.size();
        for (int i = 0; i < numToFill; i++) {
            List<Integer> fill  = fills.get(i);
            int dim = dims.get(i);

            /* pad out with last selected */
            int padding = dim - fill.size();
            if (padding > 0) {
                // Repeats the last id, so a set [a, b] with a dim of 4 becomes [a, b, b, b].
                int pad = fill.get(fill.size() - 1);
                for (int j = 0; j < padding; j++) {
                    fill.add(pad);
                }
            }
            /* Simply append these resources to the existing resources */
            main.addAll(fill);
        }
    }
}
