package com.garrobex.common.ui.check;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.util.Logger;
import com.garrobex.common.util.NetworkUtils;
import com.garrobex.data.common.MimeTypes;
import com.garrobex.preferences.EditablePreferences;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.theme.ThemeManager;

/**
 * Class which contains shared account utils.
 */
public final class AccountUtils {
    private static final String LOG_TAG = "AccountUtils";

    /**
     * Applies a flavour in the specified profile.
     *
     * @param context The Context
     * @param profile The profile
     * @param isDark Whether the dark or light flavour should be used
     */
    public static void applyFlavour(
            @NonNull final Context context,
            @NonNull final ProfileValue profile,
            final boolean isDark) {
        // Persist the chosen flavour
        EditablePreferences preferences = new EditablePreferences(
                context.getContentResolver(),
                "preferences.theme",
                "theme",
                ProfileManager.isCrossProfileEnabled(context));

        // The flavour name is taken from ThemeManager, so the stored value is always one the
        // manager itself reports.
        ThemeManager theme = ThemeManager.getInstance(context);
        String flavour = isDark ? theme.getDarkFlavour() : theme.getLightFlavour();

        // Stored before the insert activity is launched below.
        preferences.edit()
                .putString("activeFlavour", flavour)
                .apply();

        // Launch the insert activity in the given profile
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSERT);
        intent.setType(MimeTypes.INSERT_TYPE);
        // A missing handler for the insert type is only logged. The flavour stays persisted either
        // way.
        try {
            ProfileManager.startActivity(context, profile, intent);
        } catch (ActivityNotFoundException ex) {
            Logger.d(LOG_TAG, ex.toString());
        }
    }

    /**
     * Requests a sync on all accounts with the given authority.  The
     * user will be presented with a toast
     *
     * @param context The Context
     * @param authority The account authority
     */
    public static void requestSyncAll(@NonNull final Context context, @NonNull String authority) {
        // Without a network, a short toast is shown and no sync is requested for any account.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.i(LOG_TAG, "Network unavailable to refresh");
            Toast.makeText(context, CommonUiResources.ResString.commonui_syncing_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, CommonUiResources.ResString.commonui_syncing, Toast.LENGTH_LONG).show();
        AccountManager accountManager = AccountManager.get(context);
        // Returns accounts of every type. Each one gets a sync request for the same authority with
        // an empty extras bundle.
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            ContentResolver.requestSync(account, authority, new Bundle());
        }
    }
}
