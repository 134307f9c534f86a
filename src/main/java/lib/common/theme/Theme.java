package lib.common.theme;

import android.content.Context;

/**
 * A theme the user can pick, known by its flavour key in the {@link ThemeRepository}.
 */
public final class Theme {

    private final int displayNameResId;

    /**
     * @param displayNameResId string resource of the name shown to the user
     */
    public Theme(final int displayNameResId) {
        this.displayNameResId = displayNameResId;
    }

    /**
     * @param context context to resolve the string with
     * @return the name shown to the user
     */
    public String getDisplayName(final Context context) {
        return context.getString(displayNameResId);
    }
}
