/*
 * Lets an activity pick which user profile an action targets. With two or more accessible profiles
 * it shows a single-choice dialog fragment; with exactly one it calls the activity's handler at
 * once; with none it only logs. The fragment keeps its dialog type in its arguments and its
 * selected row in saved state. It reloads the profiles each time its dialog is built and reports
 * the choice to the hosting activity when the positive button is pressed, so that activity must
 * implement ProfileSelectDialogHandler.
 */
package com.garrobex.common.ui.check;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.CommonUiResources.ResString;
import com.garrobex.common.util.Logger;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * Utility for accessing a profile select dialog.
 */
public final class ProfileSelectDialogUtil {
    /**
     * Rows are indexed by dialogType (0 add account, 1 add rule) and columns hold the title,
     * positive and negative button strings. Any other dialogType throws
     * ArrayIndexOutOfBoundsException when the dialog is built.
     */
    private static final int[][] dialogStringIds = new int[][] {
            new int[] {
                    ResString.commonui_add_account_title,
                    ResString.commonui_add_account_add,
                    ResString.commonui_cancel },
            new int[] {
                    ResString.commonui_add_rule_title,
                    ResString.commonui_add_rule_button_positive,
                    ResString.commonui_cancel }
    };

    private static final String LOG_TAG = "ProfileSelectDialogUtil";

    /**
     * Provides profile select dialog handling needed by the
     * {@link ProfileSelectDialogFragment}.
     */
    public interface ProfileSelectDialogHandler {
        /**
         * Called when all profile selection is complete.
         *
         * @param profileValue The selected profile.
         */
        void onProfileSelected(ProfileValue profileValue);
    }

    /**
     * Shows a dialog with a list of all user profiles to let the user choose one.
     * Intended for use in deciding which profile to add a new account to.
     * Only displays when there are multiple profiles configured.
     *
     * @param activity The activity showing the dialog. This activity must implement
     *                 {@link ProfileSelectDialogHandler}.
     * @param dialogType The type of dialog to show: 0 for adding an account, 1 for adding a rule
     */
    public static void showProfileSelectDialog(@NonNull Activity activity, int dialogType) {
        // Both checks throw before any profile lookup: a null activity gives NullPointerException,
        // a non-handler gives IllegalArgumentException.
        Preconditions.checkNotNullWithMessage(activity, "Activity cannot be null.");
        com.google.common.base.Preconditions.checkArgument(activity instanceof ProfileSelectDialogHandler,
                "Activity must implement ProfileSelectDialogHandler.");

        ProfileValue[] accessibleProfiles = ProfileManager.getAccessibleProfiles(activity);
        // For example, two profiles show the dialog, one profile calls onProfileSelected with it
        // and shows nothing, and zero profiles only log, so the handler is never called.
        if (accessibleProfiles.length > 1) {
            FragmentManager fragmentManager = activity.getFragmentManager();
            // An existing fragment found by tag is reused so a second dialog is not stacked; it
            // keeps the dialogType it was created with, even if a different one is passed now.
            ProfileSelectDialogFragment dialog =
                    (ProfileSelectDialogFragment) fragmentManager.findFragmentByTag(
                            ProfileSelectDialogFragment.TAG);

            if (dialog == null) {
                dialog = ProfileSelectDialogFragment.newInstance(dialogType);
            }
            // A fragment already added is not shown again, since showing it twice would add it
            // twice.
            if (!dialog.isAdded()) {
                dialog.show(activity.getFragmentManager(), ProfileSelectDialogFragment.TAG);
            }
        } else if (accessibleProfiles.length > 0) {
            ProfileSelectDialogHandler dialogHandler = (ProfileSelectDialogHandler) activity;
            dialogHandler.onProfileSelected(accessibleProfiles[0]);
        } else {
            Logger.d(LOG_TAG, "No profile available to add a new account to.");
        }
    }

    /**
     * Fragment for displaying a list of profile options.
     * Intended for deciding which profile to add a new account to.
     */
    public static class ProfileSelectDialogFragment extends DialogFragment {
        /**
         * Used both as the fragment tag and as the log tag in the positive-button handler.
         */
        private static final String TAG = "ProfileSelectDialogFragment";

        private static final String SELECTED_INDEX_KEY = "profile_select_dialog_fragment.selected_index";
        private static final String TYPE_KEY = "profile_select_dialog_fragment.type";
        /**
         * Filled in onCreateDialog in the same order as the list rows, so the selected index maps
         * straight to a profile.
         */
        private ProfileValue[] mProfiles;
        private int mSelectedIndex = 0;

        /**
         * Keeps input order, so row i of the dialog shows the name of profiles[i].
         */
        private static CharSequence[] toProfileNames(Context context, ProfileValue[] profiles) {
            CharSequence[] profileNames = new CharSequence[profiles.length];
            for (int i = 0; i < profiles.length; i++) {
                profileNames[i] = ProfileManager.getProfileName(context, profiles[i]);
            }
            return profileNames;
        }

        /**
         * The type goes into the arguments Bundle so it survives when the framework recreates the
         * fragment.
         */
        public static ProfileSelectDialogFragment newInstance(int dialogType) {
            ProfileSelectDialogFragment fragment = new ProfileSelectDialogFragment();

            Bundle args = new Bundle();
            args.putInt(TYPE_KEY, dialogType);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public Dialog onCreateDialog(final Bundle savedInstanceState) {
            // Restores the row picked before a recreation; without saved state the first profile
            // stays preselected at index 0.
            if (savedInstanceState != null && savedInstanceState.containsKey(
                    SELECTED_INDEX_KEY)) {
                mSelectedIndex = savedInstanceState.getInt(SELECTED_INDEX_KEY);
            }

            int dialogType = getArguments().getInt(TYPE_KEY);

            // Profiles are queried again here, not passed in, so a recreated fragment has its list
            // too.
            mProfiles = ProfileManager.getAccessibleProfiles(getActivity());
            CharSequence[] items = toProfileNames(getActivity(), mProfiles);

            return new AlertDialog.Builder(getActivity(), CommonUiResources.ResStyle.commonui_AlertDialogStyle)
                    .setTitle(dialogStringIds[dialogType][0])
                    .setSingleChoiceItems(items, mSelectedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only records the choice; nothing is reported until the positive
                            // button.
                            mSelectedIndex = which;
                        }
                    })
                    .setPositiveButton(dialogStringIds[dialogType][1], new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The activity is fetched at click time, so a recreated host receives
                            // the result.
                            Activity activity = getActivity();
                            if (activity instanceof ProfileSelectDialogHandler) {
                                ((ProfileSelectDialogHandler) activity)
                                        .onProfileSelected(mProfiles[mSelectedIndex]);
                            } else {
                                Logger.d(TAG, "Could not notify profile selection. Activity is not"
                                        + " an instanceof ProfileSelectDialogHandler.");
                            }
                        }
                    })
                    .setNegativeButton(dialogStringIds[dialogType][2], null)
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Saving the index lets onCreateDialog restore the same row after recreation.
            outState.putInt(SELECTED_INDEX_KEY, mSelectedIndex);
        }
    }
}
