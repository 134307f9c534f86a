package com.garrobex.menu;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * Implementation of the OnMenuItemClickListener and OnClickListener.
 */
class ItemClickHandler implements MenuItem.OnMenuItemClickListener, View.OnClickListener {

    private Context mContext;

    // Specifies intent is to be started as a service.
    private boolean startAsService = false;

    // The profile to start the intent in, or null to use the current context
    private ProfileValue profile = null;

    // The next listener to be called.
    private MenuItem.OnMenuItemClickListener nextListener;

    // The MenuItemDetails clicked.
    private MenuItemDetails itemDetails;

    // The provided interceptor.
    private MenuItemDetails.Interceptor interceptor;

    /**
     * Creates ItemClickHandler.
     *
     * @param context               The context in which the click occurs.
     * @param startAsService        If true, start the service rather than an activity.
     * @param mi                    The Interceptor to be called.
     * @param profile               The profile to start the intent in or null to use the current default context.
     * @param menuItemDetails       The MenuItemDetails being clicked.
     */
    ItemClickHandler(Context context, boolean startAsService, MenuItemDetails.Interceptor mi, ProfileValue profile,
                     MenuItemDetails menuItemDetails) {
        this.mContext = context;
        this.startAsService = startAsService;
        this.itemDetails = menuItemDetails;
        this.nextListener = null;
        this.profile = profile;
        this.interceptor = mi;
    }

    @Deprecated
    private boolean startIntent(Intent intent) {
        if (intent == null)
            return false;

        if (startAsService) {
            if (profile == null) {
                mContext.startService(intent);
            } else {
                ProfileManager.startService(mContext, profile, intent);
            }
        } else {
            if (profile == null) {
                mContext.startActivity(intent);
            } else {
                ProfileManager.startActivity(mContext, profile, intent);
            }
        }

        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // If there is an interceptor, let it handle the execute first
        boolean intercept = (interceptor != null) ? interceptor.intercept(itemDetails) : false;
        if (intercept) {
            // The interceptor handled the execute
            return true;
        }

        boolean success;
        if (itemDetails != null) {
            success = itemDetails.execute(mContext);
        } else {
            success = startIntent(item.getIntent());
        }

        if (success && this.nextListener != null) {
            this.nextListener.onMenuItemClick(item);
        }

        return success;
    }

    @Override
    public void onClick(View v) {
        // If there is an interceptor, let it handle the execute first
        boolean intercept = (interceptor != null) ? interceptor.intercept(itemDetails) : false;
        if (intercept) {
            // The interceptor handled the execute
            return;
        }

        itemDetails.execute(mContext);
    }
}
