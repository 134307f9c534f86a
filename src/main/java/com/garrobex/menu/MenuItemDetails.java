package com.garrobex.menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.garrobex.common.util.Logger;
import com.garrobex.launch.IntentRouter;
import com.garrobex.menu.resources.ResourceResolver;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

import java.util.ArrayList;
import java.util.List;

public class MenuItemDetails implements Parcelable {

    public interface Interceptor {
        /**
         * Intercepts the menu items execute command
         *
         * @param details the details
         * @return true if this execute should not be performed.
         */
        boolean intercept(MenuItemDetails details);
    }

    // The intent combined with its description and icon.
    private LabeledIntent labeledIntent = null;

    // An optional secondary label resource id.
    private int secondaryLabelResource = 0;

    // An optional secondary label string.
    private CharSequence secondaryLabel = null;

    // Whether the intent is to be started as a service.
    private boolean startAsService = false;

    // Android's ShowAsAction value (e.g. never, always, IfRoom, withText) setting
    private int showAsAction = 0;

    // The type of the menu item.
    private int type = 1;

    private char alphabeticShortcut = 0;

    private int menuAction;

    // This is the chain of listeners
    private ListenerHub interceptors = new ListenerHub();

    // The profile to be associated with this item.
    private ProfileValue profile = null;

    private boolean doNotMerge = false;

    public static final Creator<MenuItemDetails> CREATOR = new Creator<MenuItemDetails>() {

        @Override
        public MenuItemDetails[] newArray(int size) {
            return createArray(size);
        }

        @Override
        public MenuItemDetails createFromParcel(Parcel in) {
            return createItem(in);
        }

        /*package*/ MenuItemDetails createItem(Parcel in) {
            return new MenuItemDetails(in);
        }

        /*package*/ MenuItemDetails[] createArray(int size) {
            return new MenuItemDetails[size];
        }
    };

    /**
     * Creates a MenuItemDetails with the specified intent. When the menu item is executed,
     * it starts the specified application with the given intent.
     *
     * @param intent               The Intent to be sent when this item is clicked.
     * @param actionType           The type of action. Also used to look up the titleResource.
     */
    public MenuItemDetails(Intent intent, int actionType) {
        labeledIntent = new LabeledIntent(intent, "", 0, 0);
        menuAction = actionType;
        profile = null;
    }

    /**
     * Creates a MenuItemDetails with the specified intent, labeled with the specified from resources.
     * When the menu item is executed, it starts the specified application with the given intent.
     *
     * @param intent               The Intent to be sent when this item is clicked.
     * @param actionType           The type of action. Also used to look up the titleResource.
     * @param sourcePackage        The package name of the application containing the icon and label resources.
     * @param titleResource        The resource id of the label to be used for this item.
     * @param iconResource         The resource id of the icon to be used for this item.
     */
    public MenuItemDetails(Intent intent, int actionType, String sourcePackage, int titleResource, int iconResource) {
        labeledIntent = new LabeledIntent(intent, sourcePackage, titleResource, iconResource);
        menuAction = actionType;
        profile = null;
    }

    /**
     * Creates a MenuItemDetails with the specified intent, labeled with the specified from resources.
     * When the menu item is executed, it starts the specified application with the given intent.
     *
     * @param intent               The Intent to be sent when this item is clicked.
     * @param actionType           The type of action. Also used to look up the titleResource.
     * @param sourcePackage        The package name of the application containing the icon and label resources.
     * @param title                The non-localized title to be used for this item.
     * @param iconResource         The resource id of the icon to be used for this item.
     */
    public MenuItemDetails(Intent intent, int actionType, String sourcePackage, CharSequence title, int iconResource) {
        labeledIntent = new LabeledIntent(intent, sourcePackage, title, iconResource);
        menuAction = actionType;
        profile = null;
    }

    /**
     * Rebuilds a MenuItemDetails previously stored using writeToParcel().
     * @param in The Parcel containing the previously written MenuItemDetails,
     * positioned at the location in the buffer where it was written.
     */
    protected MenuItemDetails(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Create a MenuItemDetails based on an already existing one
     *
     * @param miDetails the original MI to base this one off of.
     */
    public MenuItemDetails(MenuItemDetails miDetails) {
        if (miDetails.getNonLocalizedLabel() == null) {
            labeledIntent = new LabeledIntent(miDetails.labeledIntent,
              miDetails.labeledIntent.getSourcePackage(), miDetails.labeledIntent.getLabelResource(),
              miDetails.labeledIntent.getIconResource());
        } else {
            labeledIntent = new LabeledIntent(miDetails.labeledIntent,
              miDetails.labeledIntent.getSourcePackage(), miDetails.labeledIntent.getNonLocalizedLabel(),
              miDetails.labeledIntent.getIconResource());
        }
        menuAction = miDetails.menuAction;
        showAsAction = miDetails.showAsAction;
        type = miDetails.type;
        interceptors = new ListenerHub();
        addInterceptors(miDetails.getInterceptors());
        startAsService = miDetails.startAsService;
        alphabeticShortcut = miDetails.alphabeticShortcut;
        profile = miDetails.profile;
        secondaryLabel = miDetails.secondaryLabel;
        secondaryLabelResource = miDetails.secondaryLabelResource;
        doNotMerge = miDetails.doNotMerge;
    }

    /**
     * Launch this menu item using the specified context.
     *
     * @param context The context to use to start the app.
     * @return false if there is no intent; true otherwise.
     */
    public boolean execute(Context context) {
        if (labeledIntent == null) {
            return false;
        }

        try {
            if (startAsService) {
                IntentRouter.route(context, profile, getIntent());
            } else {
                if(profile == null) {
                    context.startActivity(getIntent());
                } else {
                    ProfileManager.startActivity(context, profile, getIntent());
                }
            }
        } catch(Exception ex) {
            Logger.e("MenuService", "failed to execute MenuItem", ex);
        }

        return true;
    }

    public int getShowAsAction() {
        return showAsAction;
    }

    public void setShowAsAction(int showAsAction) {
        this.showAsAction = showAsAction;
    }

    public int getType() {
        return type;
    }

    public boolean isStartAsService() {
        return startAsService;
    }

    public void setStartAsService(boolean startAsService) {
        this.startAsService = startAsService;
    }

    public char getAlphabeticShortcut() {
        return alphabeticShortcut;
    }

    public void setAlphabeticShortcut(char alphabeticShortcut) {
        // '|' is not allowed as a shortcut
        if (alphabeticShortcut == '|') {
            this.alphabeticShortcut = 0;
        } else {
            this.alphabeticShortcut = alphabeticShortcut;
        }
    }

    public boolean isMultiSelect() {
        return TextUtils.equals(labeledIntent.getAction(), "com.garrobex.menu.MultiIntent");
    }

    public void setProfile(ProfileValue profile) {
        this.profile = profile;
    }

    public ProfileValue getProfile() {
        if( profile == null) {
            return null;
        } else {
            return ProfileValue.valueOf(profile.id);
        }
    }

    /**
     * Returns the menu action.
     *
     * @return the menu action
     */
    public int getMenuAction() {
        return menuAction;
    }

    // Launch time members and methods
    // ===============================

    /**
     * Returns a copy of the intent.
     *
     * @return the {@link Intent} intent
     */
    public Intent getIntent() {
        return new Intent(labeledIntent);
    }

    /**
     * Gets the resource id of the resource to be used as the icon for the MenuItem.
     *
     * @return the resource id of the icon associated with the intent.
     */
    public int getIconResource(Context context) {
        resolveFromInfrastructure(context);
        return labeledIntent.getIconResource();
    }

    /**
     * Gets the resource id of the resource to be used as the title for the MenuItem.
     *
     * @return the resource id of the title associated with the intent.
     */
    public int getLabelResource(Context context) {
        resolveFromInfrastructure(context);
        return labeledIntent.getLabelResource();
    }

    /**
     * Gets the non-localized label for this intent
     *
     * @return The non-localized label.
     */
    public CharSequence getNonLocalizedLabel() {
        return labeledIntent.getNonLocalizedLabel();
    }

    /**
     * Gets the source package from which loadLabel() and loadIcon() attempt to retrieve resources.
     *
     * @return the package name that will be used to retrieve the resources
     */
    public String getSourcePackage(Context context) {
        resolveFromInfrastructure(context);
        return labeledIntent.getSourcePackage();
    }

    /**
     * Retrieve the icon for this Intent from the package manager.
     *
     * @return the loaded icon from the package
     */
    public Drawable loadIcon(Context context) {
        resolveFromInfrastructure(context);
        return labeledIntent.loadIcon(context.getPackageManager());
    }

    /**
     * Loads the label for the Intent.
     *
     * @return the title
     */
    public CharSequence loadLabel(Context context) {
        resolveFromInfrastructure(context);
        return labeledIntent.loadLabel(context.getPackageManager());
    }

    public boolean isDoNotMerge() {
        return doNotMerge;
    }

    /**
     * Adds a MenuItemDetails to the specified Menu, with a listener for when the MenuItemDetails is clicked.
     *
     * @param menu    The menu to add the item to.
     * @param context The context to be used to resolve label, icon and listeners.
     */
    public void addToMenu(Menu menu, Context context) {
        MenuItem menuItem = menu.add(loadLabel(context));
        menuItem.setIntent(getIntent());

        Drawable drawable = loadIcon(context);
        if (drawable != null) {
            // Icon may be shared across the UI, so as we are changing that icon we must mutate it
            drawable.mutate();

            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        menuItem.setIcon(drawable);
        menuItem.setShowAsAction(showAsAction);
        menuItem.setOnMenuItemClickListener(new ItemClickHandler(context, startAsService, interceptors, profile, this));

        menuItem.setAlphabeticShortcut(getAlphabeticShortcut());
    }

    // Determines if the text is null or blank
    private boolean isBlank(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    // Read label, icon and shortcut from Infrastructure's resources if this item has no source package and label
    private void resolveFromInfrastructure(Context context) {
        if (isBlank(labeledIntent.getSourcePackage()) && isBlank(labeledIntent.getNonLocalizedLabel())) {
            // Fetch it from Infrastructure
            ResourceResolver resolver = ResourceResolver.getInstance(context);

            labeledIntent = new LabeledIntent(labeledIntent, "com.garrobex.infrastructure",
                    resolver.getLabelResource(context, menuAction), resolver.getIconResource(context, menuAction));

            secondaryLabelResource = resolver.getSecondaryLabelResource(context, menuAction);

            Resources resources = null;
            boolean error = true;
            try {
                resources = context.getPackageManager().getResourcesForApplication("com.garrobex.infrastructure");

                error = false;
            } catch (Exception ex) {
            }

            if (!error && resources != null) {
                int shortcutId = resolver.getShortcutResource(context, menuAction);
                if (shortcutId > 0) {
                    CharSequence shortcutText = resources.getText(shortcutId);
                    if (shortcutText != null && shortcutText.length() > 0) {
                        setAlphabeticShortcut(shortcutText.charAt(0));
                    } else {
                        setAlphabeticShortcut('\0');
                    }
                } else {
                    setAlphabeticShortcut('\0');
                }
            }
        }
    }

    public void setInterceptor(Interceptor interceptor) {
        this.interceptors.clearInterceptors();
        this.interceptors.addInterceptor(interceptor);
    }

    /**
     * Adds a list of Interceptors to the {@link ListenerHub} which will be invoked in the order that
     * they are added. Interceptors already present are skipped.
     *
     * @param interceptors The interceptors to add.
     */
    void addInterceptors(List<Interceptor> interceptors) {
        for (Interceptor interceptor : interceptors) {
            if (!this.interceptors.getInterceptors().contains(interceptor)) {
                this.interceptors.addInterceptor(interceptor);
            }
        }
    }

    public List<Interceptor> getInterceptors() {
        return this.interceptors.getInterceptors();
    }

    /**
     * Merges two menu items returning null if they cannot be merged or a new set of items which will, on
     * execution bring up a list of the two items to allow the user to choose which to use.
     *
     * @param context the context to expand under.
     * @param item1   the first item to merge
     * @param item2   the second item to merge
     * @return the new MenuServiceItem or null if the two cannot be merged
     */
    public static MenuItemDetails mergeItems(Context context, MenuItemDetails item1, MenuItemDetails item2) {
        return mergeItemsWithLabel(context, item1, item2, null, 0, 0);
    }

    /**
     * Merges two menu items returning null if they cannot be merged or a new set of items which will, on
     * execution bring up a list of the two items to allow the user to choose which to use.
     *
     * @param context        the context to expand under.
     * @param item1          the first item to merge
     * @param item2          the second item to merge
     * @param sourcePackage  the package to get label and image from
     * @param labelResource  the resid for the label
     * @param iconResourceId the resid for the icon
     * @return the new MenuServiceItem or null if the two cannot be merged
     */
    public static MenuItemDetails mergeItemsWithLabel(Context context, MenuItemDetails item1, MenuItemDetails item2,
                                                      String sourcePackage, int labelResource, int iconResourceId) {
        MenuItemDetails newItem = null;

        if (item1.getMenuAction() != item2.getMenuAction()) {
            return null;
        }
        if (!item1.isMultiSelect() && !item2.isMultiSelect()) {
            // Make a new container for the items (we must defer the execution of these until the user chooses the item)
            Intent intent = new Intent("com.garrobex.menu.MultiIntent");
            intent.setClass(context, MultiIntentActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            ArrayList<MenuItemDetails> items = new ArrayList<MenuItemDetails>();
            items.add(item1);
            items.add(item2);

            intent.putParcelableArrayListExtra("com.garrobex.menu.service.multiselect", items);

            newItem = createMergedItem(context, item1, item2, sourcePackage, labelResource, null, iconResourceId, intent);
            copyStateFrom(newItem, item1, item2);
        } else {
            newItem = mergeMultiSelect(item1, item2);
        }

        return newItem;
    }

    //  @param context the context to expand under.
    //  @param item1 the first item to merge
    //  @param item2 the second item to merge
    //  @param sourcePackage the package to get label and image from
    //  @param labelResource the label resource, used if label is null
    //  @param label if non-null, the label passed to the item
    //  @param iconResourceId to use as the icon
    //  @param intent the multi sel. intent to use for the new item
    //  @return the new merged item
    private static MenuItemDetails createMergedItem(Context context, MenuItemDetails item1, MenuItemDetails item2,
                                                    final String sourcePackage, int labelResource, CharSequence label, int iconResourceId, Intent intent) {
        MenuItemDetails newItem;
        if (sourcePackage != null) {
            // Label with the given name
            if (label != null) {
                newItem = new MenuItemDetails(intent, item1.getMenuAction(), sourcePackage, label, iconResourceId);
            } else {
                newItem = new MenuItemDetails(intent, item1.getMenuAction(), sourcePackage, labelResource, iconResourceId);
            }
        } else if (MenuItemComparator.haveSameSource(context, item1, item2)) {
            // Keep the common label / icon
            if (MenuItemComparator.haveSameNonLocalizedLabel(item1, item2)) {
                newItem = new MenuItemDetails(intent, item1.getMenuAction(),
                        item1.getSourcePackage(context), item1.getNonLocalizedLabel(), item1.getIconResource(context));
            } else if (MenuItemComparator.haveSameLabelResource(context, item1, item2)) {
                newItem = new MenuItemDetails(intent, item1.getMenuAction(),
                        item1.getSourcePackage(context), item1.getLabelResource(context), item1.getIconResource(context));
            } else {
                newItem = new MenuItemDetails(intent, item1.getMenuAction());
            }
        } else {
            newItem = new MenuItemDetails(intent, item1.getMenuAction());
        }

        return newItem;
    }

    private static MenuItemDetails copyItem(MenuItemDetails item) {
        MenuItemDetails copy = new MenuItemDetails(item.getIntent(), item.getMenuAction());
        copy.setProfile(item.getProfile());
        copy.setStartAsService(item.isStartAsService());
        return copy;
    }

    // Merges a multiselect into a multiselect
    private static MenuItemDetails mergeMultiSelect(MenuItemDetails item1, MenuItemDetails item2) {
        if (item1.isMultiSelect() && item2.isMultiSelect()) {
            // Merge them
            combineMultiSelect(item1, item2);
            copyStateFrom(item1, item1, item2);

            return item1;
        } else if (item1.isMultiSelect()) {
            // Add item2 to the list
            appendToMultiSelect(item1, item2);
            copyStateFrom(item1, item1, item2);

            return item1;
        } else if (item2.isMultiSelect()) {
            // Add item1 to the list
            appendToMultiSelect(item2, item1);
            copyStateFrom(item2, item1, item2);

            return item2;
        } else {
            return null;
        }
    }

    // Adds an item to a multiselect
    private static void appendToMultiSelect(MenuItemDetails item1, MenuItemDetails item2) {
        item1.labeledIntent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
        ArrayList<Parcelable> msIntents = item1.labeledIntent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        msIntents.add(copyItem(item2));

        // Replace
        item1.labeledIntent.removeExtra("com.garrobex.menu.service.multiselect");
        item1.labeledIntent.putExtra("com.garrobex.menu.service.multiselect", msIntents);
    }

    // Merges two multi-selects.
    private static void combineMultiSelect(MenuItemDetails item1, MenuItemDetails item2) {
        item1.labeledIntent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());
        item2.labeledIntent.setExtrasClassLoader(MenuItemDetails.class.getClassLoader());

        ArrayList<Parcelable> msIntents = item1.labeledIntent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        msIntents.addAll(item2.labeledIntent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect"));

        // Replace
        item1.labeledIntent.removeExtra("com.garrobex.menu.service.multiselect");
        item1.labeledIntent.putExtra("com.garrobex.menu.service.multiselect", msIntents);
    }

    private static void copyStateFrom(MenuItemDetails newItem, MenuItemDetails item1, MenuItemDetails item2) {
        // Use the first one's state
        newItem.addInterceptors(item1.getInterceptors());
        newItem.setShowAsAction(item1.getShowAsAction());

        if (item1.getAlphabeticShortcut() == item2.getAlphabeticShortcut()) {
            newItem.setAlphabeticShortcut(item1.getAlphabeticShortcut());
        } else {
            newItem.setAlphabeticShortcut('\0');
        }
    }

    /**
     * Write the MenuItemDetails and its properties into the Parcel.
     *
     * @param dest      The Parcel in which the object should be written.
     * @param flags     Additional flags about how the object should be written.
     *                  May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        b.putInt("SHOW_AS_ACTION", showAsAction);
        b.putInt("MENU_ACTION", menuAction);
        b.putParcelable("MENU_INTENT", labeledIntent);
        b.putInt("MTYPE", type);
        b.putBoolean("M_START_AS_SERVICE", startAsService);
        b.putChar("M_ALPHABETIC_SHORTCUT", alphabeticShortcut);

        if (profile != null) {
            b.putBoolean("HAS_PROFILE", true);
            b.putLong("PROFILE", profile.id);
        }

        if (secondaryLabelResource != 0) {
            b.putInt("SECONDARY_LABEL_RESOURCE", secondaryLabelResource);
        }
        if (secondaryLabel != null) {
            b.putBoolean("HAS_SECONDARY_LABEL", true);
            b.putCharSequence("SECONDARY_LABEL", secondaryLabel);
        }

        if (doNotMerge) {
            b.putBoolean("DO_NOT_MERGE", true);
        }

        dest.writeBundle(b);
    }

    /**
     * Read from Parcel.
     *
     * @param in The Parcel containing the previously written MenuItemDetails,
     *           positioned at the location in the buffer where it was written.
     */
    public void readFromParcel(Parcel in) {
        Bundle b = in.readBundle(getClass().getClassLoader());

        labeledIntent = b.getParcelable("MENU_INTENT");
        menuAction = b.getInt("MENU_ACTION");
        showAsAction = b.getInt("SHOW_AS_ACTION");
        type = b.getInt("MTYPE");
        startAsService = b.getBoolean("M_START_AS_SERVICE");
        alphabeticShortcut = b.getChar("M_ALPHABETIC_SHORTCUT");
        if (b.containsKey("PROFILE")) {
            profile = ProfileValue.valueOf(b.getLong("PROFILE", 0));
        } else {
            profile = null;
        }

        secondaryLabelResource = b.getInt("SECONDARY_LABEL_RESOURCE", 0);
        secondaryLabel = b.getCharSequence("SECONDARY_LABEL", null);

        doNotMerge = b.getBoolean("DO_NOT_MERGE", false);
    }

    public Intent setClass(Context context, Class<?> clazz) {
        return labeledIntent.setClass(context, clazz);
    }

    public void setExtrasClassLoader(ClassLoader classLoader) {
        labeledIntent.setExtrasClassLoader(classLoader);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
