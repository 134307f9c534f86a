package lib.common.settings.res;

import com.garrobex.notes.R;

/**
 * View ids of the settings widgets: aliases of R.id.
 */
public final class Ids {

    private Ids() {
    }

    public static final int settings_color_indicator = R.id.settings_color_indicator;
    public static final int settings_none_text = R.id.settings_none_text;
}
