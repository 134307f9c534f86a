package com.garrobex.pim.slideshow.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.garrobex.pim.slideshow.SlideshowFragment;
import com.garrobex.pim.slideshow.SlideshowView;
import com.garrobex.pim.slideshow.UpgradeDialog;
import com.garrobex.ui.simpleactivity.SimpleActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the upgrade slideshow and finishes as soon as the slideshow reports an edge change.
 */
public class UpgradeSlideActivity extends SimpleActivity
    implements SlideshowView.EdgeListener {
    protected UpgradeDialog slideshowHelper;

    @Override
    protected Fragment createFragment() {
        return UpgradeSlideFragment.newInstance(this, getIntent());
    }

    @Override
    protected void setupContent() {
        // The dialog is set before super.setupContent() runs.
        slideshowHelper = createSlideshowHelper();
        setDelegate(slideshowHelper);

        super.setupContent();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering on resume and unregistering on pause keeps one registration at most. It also
        // means an edge can only finish the activity while it is in the foreground.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (fragment instanceof SlideshowFragment) {
            SlideshowFragment sf = (SlideshowFragment) fragment;
            SlideshowView slideshowView = sf.getSlideshowView();
            if (slideshowView != null) {
                slideshowView.addEdgeListener(this);
                slideshowView.onUpdateComplete();
            }
        }
    }

    @Override
    protected void onPause() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (fragment instanceof SlideshowFragment) {
            SlideshowFragment sf = (SlideshowFragment) fragment;
            SlideshowView slideshowView = sf.getSlideshowView();
            if (slideshowView != null) {
                slideshowView.removeEdgeListener(this);
            }
        }
        // The listener is removed before super.onPause().
        super.onPause();
    }

    protected UpgradeDialog createSlideshowHelper() {
        return new UpgradeDialog(this);
    }

    @Override
    protected String getFragmentTag() {
        return "UpgradeSlideFragment";
    }

    @Override
    public void onEdgeStateChanged(boolean edge) {
        // Any edge change finishes, whether it reports true or false.
        finish();
    }

    /**
     * Returns "" if the package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("UpgradeSlideActivity","getCurrentVersion(): got exception", e);
        }
        return "";
    }

    /**
     * Returns a version with at most 3 segments. In other words, it truncates everything
     * from the third period on.
     * @param version to shorten
     * @return a version string of at most three segments
     */
    public static String shortenVersion(String version) {
        return truncateVersion(version, 3);
    }

    /**
     * Returns a truncated version depending on the second arg.
     * @param version to shorten
     * @param numToTruncateAfter specifies which segment we want to truncate after. In other
     *                           words, a truncateAfter of 3 translates to max of three segments in the
     *                           returned string.
     * @return a truncated version string
     */
    public static String truncateVersion(String version, int numToTruncateAfter) {
        String[] versionParts = version.split("\\.");
        StringBuilder sb = new StringBuilder("");

        int numToLoop = Math.min(versionParts.length, numToTruncateAfter);

        for (int i = 0; i < numToLoop; i++) {
            if (i != 0) {
                sb.append('.');
            }
            sb.append(versionParts[i]);
        }

        return sb.toString();
    }

    /**
     * Filters versions given the range.
     * @param versions versions to sort and filter
     * @param fromVersion only ones less than or equal to this
     * @param toVersion only ones greater than this
     * @return sorted filtered list
     */
    public static List<String> filterVersions(List<String> versions, String fromVersion, String toVersion) {
        List<String> filteredSortedList = new ArrayList<>();

        // Versions compare segment by segment as numbers, so "1.10" sorts before "2.0".

        /* Filter */
        for (String version: versions) {
            // Version should be less than or equal to fromVersion and greater than toVersion.
            if (compareVersions(version, toVersion) > 0
                    && compareVersions(version, fromVersion) <= 0) {
                filteredSortedList.add(version);
            }
        }
        // sort
        Collections.sort(filteredSortedList, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return compareVersions(a, b);
            }
        });

        return filteredSortedList;
    }

    private static int compareVersions(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                return aPart < bPart ? -1 : 1;
            }
        }
        return 0;
    }

    public static int parseVersion(String version) {
        // Only dots are removed. Any other non-digit, or a value outside int range, throws
        // NumberFormatException.
        return Integer.valueOf(version.replaceAll("\\.",""));
    }

    /**
     * This is a builder to start this activity.
     */
    public static class Builder {

        protected final Map<String, Integer> layoutMap = new HashMap<>();

        protected final Map<String, Integer> backgroundMap = new HashMap<>();

        protected final Map<String, Integer> imageMap = new HashMap<>();

        protected final Map<String, Integer> titleMap = new HashMap<>();

        protected final Map<String, Integer> subtitleMap = new HashMap<>();

        protected final String fromVersion;

        protected final String toVersion;

        protected Integer requestCode;

        /**
         * Constructor
         * @param fromVersion only versions less than or equal to this
         * @param toVersion   only versions greater than this
         */
        public Builder(String fromVersion, String toVersion) {
            this.fromVersion = fromVersion;
            this.toVersion = toVersion;
        }

        /**
         * Associate a set of resources containing upgrade information with a version.
         * @param version for which this slide is associated
         * @return this object
         */
        public Builder addSlide(String version, SlideResources slides) {

            // All five maps are always written together under the same key, so start() never gets
            // null for a listed version. Adding the same version again overwrites it.
            layoutMap.put(version, slides.layoutResources);
            backgroundMap.put(version, slides.backgroundResources);
            imageMap.put(version, slides.imageResources);
            titleMap.put(version, slides.titleResources);
            subtitleMap.put(version, slides.subtitleResources);
            return this;
        }

        /**
         * If we want to return a result when this activity exits
         * @param requestCode request code passed to startActivityForResult
         * @return this object
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * After adding all the slides and associating them to versions,
         * start this activity with these slides.
         * the order of the versions or calls to addSlide DOES NOT MATTER,
         * the versions will be sorted before the slides are sent in the intent.
         */
        public void start(Activity activity) {
            // If no version falls in range, the activity is not started.
            List<String> versions = filterVersions(new ArrayList<>(layoutMap.keySet()),
                                                    fromVersion, toVersion);

            if (versions.isEmpty()) {
                return;
            }

            ArrayList<Integer> layoutResources = new ArrayList<>();
            ArrayList<Integer> backgroundResources = new ArrayList<>();
            ArrayList<Integer> imageResources = new ArrayList<>();
            ArrayList<Integer> titleResources = new ArrayList<>();
            ArrayList<Integer> subtitleResources = new ArrayList<>();

            for (String version: versions) {
                layoutResources.add(layoutMap.get(version));
                backgroundResources.add(backgroundMap.get(version));
                imageResources.add(imageMap.get(version));
                titleResources.add(titleMap.get(version));
                subtitleResources.add(subtitleMap.get(version));
            }

            Intent intent = new Intent(activity,
                UpgradeSlideActivity.class);

            // These keys must match the ones UpgradeSlideLayout reads. Element i of every list
            // belongs to the same version.
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_layout_resources",
                layoutResources);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_background_resources",
                backgroundResources);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_image_resources",
                imageResources);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_title_resources",
                titleResources);
            intent.putIntegerArrayListExtra("UpgradeSlideActivity_subtitle_resources",
                subtitleResources);

            // Without a request code, no result is returned to the caller.
            if (requestCode == null) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }
}
