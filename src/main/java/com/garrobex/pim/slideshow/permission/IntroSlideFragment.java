/*
 * Slideshow fragment whose view is an IntroSlideView with IntroSlideshow controls. newFragment
 * builds it from an intent through Factory, which puts the builder's arguments on a new
 * IntroSlideFragment. onCreateView then reads the permission list and the learn intent from those
 * arguments and passes them to the view, which adds a permission slide when permissions are set.
 */
package com.garrobex.pim.slideshow.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.pim.slideshow.SlideshowFragment;
import com.garrobex.ui.slideshow.Slideshow;
import com.garrobex.ui.slideshow.SlideshowControls;

public class IntroSlideFragment extends SlideshowFragment {
    public static SlideshowFragment newFragment(Context context, Intent intent) {
        return SlideshowFragment.fromIntent(context, intent, new Factory());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View out = super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        if (out instanceof IntroSlideView && args != null) {
            IntroSlideView introSlide = (IntroSlideView) out;
            // Permissions are applied only when the key is present, so a missing key leaves the
            // view without a permission slide; a key that maps to a null array is passed through
            // as null.
            if (args.containsKey("IntroSlideFragment_permissions")) {
                introSlide.setPermissions(args.getStringArray("IntroSlideFragment_permissions"));
            }
            Intent learnIntent = args.getParcelable("IntroSlideFragment_learn_intent");
            if (learnIntent != null) {
                introSlide.setLearnIntent(learnIntent);
            }
        }

        return out;
    }

    /**
     * Creates the view for displaying the slides in this fragment's slideshow.
     */
    @Override
    protected Slideshow createSlideshow(Context context, AttributeSet attrs) {
        return new IntroSlideView(context, attrs);
    }

    /**
     * Creates the view for controlling the behavior of the slideshow.
     */
    @Override
    protected SlideshowControls createControls(Context context, AttributeSet attrs) {
        return new IntroSlideshow(context, attrs, 0, 0);
    }

    /**
     * Both builder entry points return the same concrete fragment, carrying the builder's args
     * bundle.
     */
    public static class Factory extends SlideshowFragmentBuilder {
        @Override
        public com.garrobex.pim.slideshow.SlideshowFragment createFragment() {
            return buildFragment();
        }

        @Override
        public com.garrobex.ui.slideshow.SlideshowFragment build() {
            return buildFragment();
        }

        public IntroSlideFragment buildFragment() {
            IntroSlideFragment fragment = new IntroSlideFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
