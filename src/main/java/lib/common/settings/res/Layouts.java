package lib.common.settings.res;

import com.garrobex.notes.R;

/**
 * Layouts of the settings widgets: aliases of R.layout.
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int settings_color_indicator = R.layout.settings_color_indicator;
    public static final int settings_hyperlinkable_edittext_preference =
            R.layout.settings_hyperlinkable_edittext_preference;
}
