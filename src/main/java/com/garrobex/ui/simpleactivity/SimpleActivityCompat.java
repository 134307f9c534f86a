package com.garrobex.ui.simpleactivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

/**
 * An AppCompat-friendly Activity that presents a content Fragment.
 */
public abstract class SimpleActivityCompat extends AppCompatActivity {
    /** Allow overriding of default behavior */
    protected SimpleActivityDelegate delegate;
    /** Allow library users to customize behavior */
    public void setDelegate(SimpleActivityDelegate customDelegate) {
        // This only takes effect if called before onCreate(). Otherwise the default delegate is
        // already created and used.
        delegate = customDelegate;
    }

    /** The default content displayed by this SimpleActivity. */
    protected abstract Fragment createFragment();
    /** The tag to save/lookup the default content. */
    protected abstract String getFragmentTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A delegate set earlier through setDelegate() is kept.
        if (delegate == null) {
            delegate = new SimpleActivityDelegate(this);
        }
        // `setupContent()` happens _after_ Activity's onCreate()
        super.onCreate(savedInstanceState);
        setupContent();
    }

    /** Use the default behavior to put a Fragment in the content area. */
    protected void setupContent() {
        ensureFragment(android.R.id.content);
    }

    /**
     * Utility method that puts the content Fragment into the given container.
     * The Fragment will only be created if the tag is not already present in
     * the FragmentManager.
     */
    protected void ensureFragment(int contentView) {
        String tag = getFragmentTag();
        // Without a tag the Fragment could not be found again after recreation, so nothing is
        // added.
        if (TextUtils.isEmpty(tag)) {
            Log.e("SimpleActivityCompat",
                    "Can't set content because getFragmentTag() returned an empty tag");
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        // After recreation the FragmentManager has already restored the Fragment under this tag.
        // Creating another here would add a duplicate.
        if (fragment == null) {
            Log.v("SimpleActivityCompat", "ensureFragment(): create fragment");
            fragment = createFragment();
            // commit() is asynchronous, so the Fragment is not yet attached when this method
            // returns.
            fm.beginTransaction().replace(contentView, fragment, tag).commit();
        }
    }
}
