/*
 * The phone's part under Robolectric: registers the stand-ins of the other programs that the app
 * talks to (their content providers), as those programs would be installed on a phone.
 */
package com.garrobex.stubs;

import org.robolectric.Robolectric;

public final class StandIns {

    private StandIns() {
    }

    /**
     * Registers every stand-in provider under its authority. Call once per test, before the app
     * queries them.
     */
    public static void install() {
        Robolectric.setupContentProvider(com.garrobex.notesprovider.NotesProvider.class,
                com.garrobex.notesprovider.contract.NotesUris.AUTHORITY);
        Robolectric.setupContentProvider(com.garrobex.accountsprovider.AccountsProvider.class,
                com.garrobex.provider.ProviderContract.AUTHORITY);
        Robolectric.setupContentProvider(com.garrobex.preferences.PreferencesProvider.class, "preferences.notes");
        Robolectric.setupContentProvider(com.garrobex.preferences.PreferencesProvider.class, "preferences.theme");
        Robolectric.setupContentProvider(com.garrobex.folderstore.FolderStoreProvider.class, lib.common.folders.FolderContract.AUTHORITY);
        Robolectric.setupContentProvider(com.garrobex.folderstore.FolderStoreProvider.class, com.garrobex.provider.types.TypesContract.AUTHORITY);
        Robolectric.setupContentProvider(com.garrobex.menu.provider.MenuProvider.class,
                com.garrobex.menu.provider.contract.MenuContract.AUTHORITY);
        InfrastructurePackage.install();
    }
}
