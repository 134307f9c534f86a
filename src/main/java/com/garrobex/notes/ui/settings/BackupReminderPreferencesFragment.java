/*
 * Fills the backup-reminder settings screen from a preference XML resource; passing rootKey
 * through lets a caller open a nested screen of that resource instead of its root.
 */
package com.garrobex.notes.ui.settings;

import android.os.Bundle;

import com.garrobex.common.ui.settings.CategoryDividerPreferenceFragment;
import com.garrobex.notes.R;

public class BackupReminderPreferencesFragment
    extends CategoryDividerPreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState,
                                    String rootKey) {
        setPreferencesFromResource(R.xml.backup_reminder_preferences_fragment_general, rootKey);
    }
}
