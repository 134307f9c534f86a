/*
 * A support-library preference that opens the system ringtone picker and shows the chosen
 * ringtone's title as its summary. Layout attributes pick the ringtone type and whether "default"
 * and "silent" entries appear. While attached, it listens to its SharedPreferences and refreshes
 * the summary whenever its own key changes. Each bind takes a fresh request code from a static
 * counter, and a click launches the picker from the host Activity with that code.
 */
package com.garrobex.common.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.CommonUiResources;
import com.garrobex.common.ui.check.Preconditions;

/**
 * Support library Preference that displays a ringtone chooser.
 */
public class RingtonePreferenceCompat extends Preference implements
        OnSharedPreferenceChangeListener {
    /** The base request code used when launching the ringtone picker. */
    protected static int nextRequestCode = 0;

    /** The ringtone types that can be displayed in the picker. */
    protected int ringtoneType = RingtoneManager.TYPE_RINGTONE;

    /** Whether the "default" sound setting should be available in the picker. */
    protected boolean showDefault = true;

    /** Whether the "silent" setting should be available in the picker. */
    protected boolean showSilent = true;

    /** @see #nextRequestCode */
    protected int requestCode;

    /**
     * Each of the three attributes overrides its field default only when the layout sets it, so an
     * unset attribute keeps TYPE_RINGTONE or true.
     */
    public RingtonePreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            final TypedArray arr = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.ringtoneType, android.R.attr.showDefault, android.R.attr.showSilent
            });
            // Indices 0, 1 and 2 follow the order of the attribute array passed to
            // obtainStyledAttributes.
            if (arr.hasValue(0)) {
                ringtoneType = arr.getInteger(0, ringtoneType);
            }
            if (arr.hasValue(1)) {
                showDefault = arr.getBoolean(1, showDefault);
            }
            if (arr.hasValue(2)) {
                showSilent = arr.getBoolean(2, showSilent);
            }
            arr.recycle();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();

        // This registration is paired with the unregistration in onDetached, so summary updates
        // only arrive while the preference is attached.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDetached() {
        super.onDetached();

        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences,
     * java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
        Preconditions.checkNotNull(preferences);
        Preconditions.checkNotEmpty(key);

        // Changes to other keys in the same preferences file are ignored, and a removed key passes
        // null to onValueChanged.
        if (key.equals(getKey())) {
            onValueChanged(preferences.getString(key, null));
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The counter is static and shared by every instance. For example, the first bind in the
        // process gets 0 and the next gets 1, and rebinding the same preference moves it to a new
        // code.
        requestCode = nextRequestCode++;
        updateSummary();
    }

    @Override
    protected void onClick() {
        // The context is expected to be a ContextThemeWrapper whose base context is the Activity
        // that will receive the picker result.
        final Activity host = (Activity) ((ContextThemeWrapper) getContext()).getBaseContext();
        if (host == null) {
            Logger.e("RingtonePreferenceCompat", "can't start ringtone picker from non-Activity Context");
            return;
        }
        Uri value = null;
        // When no string is persisted, value stays null and the picker opens with nothing
        // preselected.
        final String uri = getPersistedString(null);
        if (!TextUtils.isEmpty(uri)) {
            value = Uri.parse(uri);
        }

        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getTitle());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, value);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault);
        // The default URI is passed only when the "default" entry is offered, and it matches the
        // configured ringtone type.
        if (showDefault) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                    RingtoneManager.getDefaultUri(ringtoneType));
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent);
        // The result returns to the host Activity's onActivityResult under this request code.
        host.startActivityForResult(intent, requestCode);
    }

    /**
     * Called when the preference value has changed.
     *
     * @param value the value
     */
    protected void onValueChanged(final String value) {
        updateSummary();
    }

    protected void updateSummary() {
        final Context context = getContext();

        final String value = getSharedPreferences().getString(getKey(), null);
        // An empty or missing value skips the RingtoneManager lookup entirely.
        final Ringtone ringtone = TextUtils.isEmpty(value) ? null
                : RingtoneManager.getRingtone(context, Uri.parse(value));

        String summary = getDefaultSummary();
        // The default summary stays when there is no value or when RingtoneManager returns no
        // ringtone for the URI.
        if (!TextUtils.isEmpty(value) && ringtone != null) {
            summary = ringtone.getTitle(context);
            // The ringtone is only used to read its title, so it is stopped right after.
            ringtone.stop();
        }

        setSummary(summary);
    }

    /**
     * Gets the summary shown when no ringtone is set.
     *
     * @return the summary
     */
    protected String getDefaultSummary() {
        return getContext().getString(CommonUiResources.ResString.commonui_none_text);
    }
}
