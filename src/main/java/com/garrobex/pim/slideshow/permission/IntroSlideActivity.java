/*
 * Hosts the intro slideshow fragment, forwards runtime permission results to its IntroSlideView
 * and finishes when the slideshow reports an edge change. setupContent installs the UpgradeDialog
 * helper as delegate before the base content setup. onResume attaches this activity as edge
 * listener and onPause detaches it. onResume also calls onUpdateComplete, so a back action
 * deferred for a permission request is replayed.
 */
package com.garrobex.pim.slideshow.permission;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.garrobex.pim.slideshow.SlideshowFragment;
import com.garrobex.pim.slideshow.SlideshowView;
import com.garrobex.pim.slideshow.UpgradeDialog;
import com.garrobex.ui.simpleactivity.SimpleActivityCompat;

/**
 * Activity that displays an {@linkplain IntroSlideFragment}.
 */
public class IntroSlideActivity extends SimpleActivityCompat implements ActivityCompat.OnRequestPermissionsResultCallback, SlideshowView.EdgeListener {
    protected UpgradeDialog slideshowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is assigned only in setupContent, so fullscreen is applied only if that has
        // already happened.
        if (slideshowHelper != null) {
            slideshowHelper.applyFullscreen();
        }

        Window w = getWindow();
        if (w != null) w.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntroSlideView introSlideshow = getIntroSlideView();
        if (introSlideshow != null) {
            introSlideshow.addEdgeListener(this);
            // Re-binds the slides and replays any pending edge action once the activity returns,
            // for instance after the permission dialog closes.
            introSlideshow.onUpdateComplete();
        }
    }

    @Override
    protected void onPause() {
        IntroSlideView introSlideshow = getIntroSlideView();
        if (introSlideshow != null) {
            introSlideshow.removeEdgeListener(this);
        }
        super.onPause();
    }


    @Override
    protected Fragment createFragment() {
        return IntroSlideFragment.newFragment(this, getIntent());
    }

    @Override
    protected String getFragmentTag() {
        return "IntroSlideFragment";
    }

    @Override
    protected void setupContent() {
        slideshowHelper = createSlideshowHelper();
        setDelegate(slideshowHelper);
        super.setupContent();
    }

    @Override
    public void onEdgeStateChanged(boolean held) {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        IntroSlideView introSlideshow = getIntroSlideView();
        if (introSlideshow != null) {
            introSlideshow.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    protected UpgradeDialog createSlideshowHelper() {
        return new UpgradeDialog(this);
    }

    protected IntroSlideView getIntroSlideView() {
        // Finds the fragment only if it was added under the tag from getFragmentTag; the cast
        // assumes its slideshow view is an IntroSlideView.
        android.support.v4.app.Fragment frag = getSupportFragmentManager().findFragmentByTag(getFragmentTag());
        if (frag instanceof SlideshowFragment) {
            return (IntroSlideView) ((SlideshowFragment) frag).getSlideshowView();
        }
        return null;
    }
}
