package com.garrobex.menu;

import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains menu item click listeners, click listeners and {@link MenuItemDetails.Interceptor}s
 * behind a single listener.
 */
public class ListenerHub implements MenuItem.OnMenuItemClickListener, View.OnClickListener,
        MenuItemDetails.Interceptor {

    private ArrayList<MenuItem.OnMenuItemClickListener> menuItemClickListeners = null;
    private ArrayList<View.OnClickListener> clickListeners = null;
    private ArrayList<MenuItemDetails.Interceptor> interceptors = null;

    /**
     * Create a new ListenerHub with an empty list of listeners. Use
     * {@link #addInterceptor(MenuItemDetails.Interceptor)} to add an interceptor to the hub.
     */
    public ListenerHub() {
        menuItemClickListeners = new ArrayList<MenuItem.OnMenuItemClickListener>();
        clickListeners = new ArrayList<View.OnClickListener>();
        interceptors = new ArrayList<MenuItemDetails.Interceptor>();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        for (MenuItem.OnMenuItemClickListener listener : menuItemClickListeners) {
            listener.onMenuItemClick(menuItem);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        for (View.OnClickListener listener : clickListeners) {
            listener.onClick(view);
        }
    }

    /**
     * Calls every interceptor.
     *
     * @return true if any of the interceptors returned true
     */
    @Override
    public boolean intercept(MenuItemDetails details) {
        boolean intercepted = false;
        for (MenuItemDetails.Interceptor interceptor : interceptors) {
            if (interceptor.intercept(details)) {
                intercepted = true;
            }
        }
        return intercepted;
    }

    /**
     * Add an interceptor to the list of interceptors.
     *
     * @param interceptor the interceptor to add
     */
    public void addInterceptor(MenuItemDetails.Interceptor interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Get the list of interceptors.
     *
     * @return the list of interceptors that the {@link ListenerHub} will use.
     */
    public List<MenuItemDetails.Interceptor> getInterceptors() {
        return interceptors;
    }

    /**
     * Clears the interceptor list for this {@link ListenerHub}.
     */
    public void clearInterceptors() {
        interceptors.clear();
    }
}
