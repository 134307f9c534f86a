package com.garrobex.notes.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrobex.accountsprovider.contract.AccountsContract;
import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.check.ProfileSelectDialogUtil;
import com.garrobex.notes.R;
import com.garrobex.notes.ui.list.NotesMainListActivity;
import com.garrobex.pim.slideshow.SlideshowFragment;
import com.garrobex.pim.slideshow.permission.IntroSlideActivity;
import com.garrobex.pim.slideshow.permission.IntroSlideFragment;
import com.garrobex.pim.slideshow.permission.IntroSlideView;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Intro screen that directs flow to the {@link NotesMainListActivity}
 */
public class IntroductoryActivity extends IntroSlideActivity implements ProfileSelectDialogUtil.ProfileSelectDialogHandler {

    private static final String PREF_FIRST_TIME = "launch_first_time";
    private static final String TAG = "IntroductoryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to true, so the first launch shows the slideshow.
        boolean prefFirstTime = prefs.getBoolean(PREF_FIRST_TIME, true);
        // With replay set to true, the slideshow shows even after it has been viewed.
        boolean replay = getIntent().getBooleanExtra("replay", false);

        // If the slideshow isn't being replayed and the user has already viewed it, launch the list
        // instead of showing the slideshow.
        if (!prefFirstTime && !replay) {
            // openMainList calls finish, so the intro leaves the back stack.
            openMainList();
        }
    }

    @Override
    protected Fragment createFragment() {
        return SlideshowFragment.fromIntent(this, getIntent(),
                new IntroSlideFactory());
    }


    /**
     * Test the unified email accounts associated with system.
     *
     * @param context From here get an instance of AccountManager.
     * @return False if there is a unified email account, true otherwise.
     */
    public static boolean hasNoUnifiedEmailAccount(final Context context) {
        // True means no account of the unified email type exists.
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (account.type.equals("com.garrobex.email.unified")) {
                return false;
            }
        }
        return true;
    }

    private void openMainList() {
        // Copies the launching intent so its action, data and extras reach the list activity.
        Intent toMain = new Intent(getIntent());
        toMain.setClass(this, NotesMainListActivity.class);
        startActivity(toMain);
        finish();
    }

    /**
     * The edgeState value is ignored. Any edge change marks the intro viewed and leaves for the
     * list.
     */
    @Override
    public void onEdgeStateChanged(boolean edgeState) {
        // Mark the intro as having been viewed so it doesn't get shown again
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean
                (PREF_FIRST_TIME, false).apply();

        openMainList();
    }

    @Override
    public void onProfileSelected(ProfileValue profile) {
        Logger.info(TAG, "Profile selected: %d", profile.profileId);
        // Launches an account insert in the chosen profile. A missing handler is only logged.
        Intent addAccount = new Intent();
        addAccount.setAction(Intent.ACTION_INSERT);
        addAccount.setType(AccountsContract.CONTENT_TYPE);
        try {
            ProfileManager.startActivity(this, profile, addAccount);
        } catch (ActivityNotFoundException e) {
            Logger.error(TAG, e.toString());
        }
    }


    public static class NotesIntroSlideFragment extends IntroSlideFragment
            implements IntroSlideView.AccountCallbacks {

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            final View content = super.onCreateView(inflater, container, savedInstanceState);

            // Only an IntroSlideView gets account callbacks. Any other view is returned unchanged.
            if (content instanceof IntroSlideView) {
                ((IntroSlideView) content).setAccountCallbacks(this);
            }

            return content;
        }

        @Override
        public boolean hasAccount() {
            // True when launched with a VIEW intent or when no unified email account exists.
            Activity activity = getActivity();
            // Returns false when getActivity() returns null.
            return activity != null
                    && (Intent.ACTION_VIEW.equals(activity.getIntent().getAction())
                    || IntroductoryActivity.hasNoUnifiedEmailAccount(activity));
        }

        @Override
        public String getAccountTitle() {
            return null;
        }

        @Override
        public Drawable getAccountIcon() {
            return getResources().getDrawable(R.drawable.app_icon_120);
        }

        @Override
        public List<String> getAccountEmails() {
            // Returns an empty list when getActivity() returns null. Otherwise returns the names of unified
            // email accounts only.
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity == null) {
                return Collections.emptyList();
            }

            List<String> result = new ArrayList<>();
            for (Account account : AccountManager.get(activity).getAccounts()) {
                if (account.type.equals("com.garrobex.email.unified")) {
                    result.add(account.name);
                }
            }
            return result;
        }

        @Override
        public void onAddAccount() {
            // The dialog is shown only inside IntroductoryActivity. That class is the
            // ProfileSelectDialogHandler that handles onProfileSelected.
            if (getContext() instanceof IntroductoryActivity) {
                // Let the user pick the profile for the new account
                ProfileSelectDialogUtil.showProfileSelectDialog(getActivity(), 0);
            }
        }

        @Override
        public void onTitleClick(String accountEmail) {
        }
    }

    /**
     * createFragment and build both return a fresh NotesIntroSlideFragment from
     * buildFragment.
     */
    public static class IntroSlideFactory extends IntroSlideFragment.Factory {

        @Override
        public SlideshowFragment createFragment() {
            return buildFragment();
        }

        @Override
        public com.garrobex.ui.slideshow.SlideshowFragment build() {
            return buildFragment();
        }

        @Override
        public IntroSlideFragment buildFragment() {
            // The slide setters run before args is attached to the new fragment.
            setLayoutResources(R.array.intro_slide_layouts);
            setBackground(R.attr.colorPrimary);
            setImageResources(R.array.intro_slide_images);
            setTitleResources(R.array.intro_slide_titles);
            setSubtitleResources(R.array.intro_slide_subtitles);
            IntroSlideFragment fragment = new NotesIntroSlideFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
