package com.garrobex.pim.settings.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;

import lib.common.settings.res.Strings;

public class RingtonePreferenceCompat extends Preference implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Static, so every instance draws from one counter and no two binds get the same request code.
     */
    protected static int nextRequestCode;

    protected int requestCode;

    protected boolean showDefault = true;
    protected boolean showSilent = true;

    protected int ringtoneType = RingtoneManager.TYPE_RINGTONE;

    public RingtonePreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Indexes 0, 1 and 2 below follow the order of this attribute array.
            TypedArray values = context.obtainStyledAttributes(attrs, new int[] {
                    android.R.attr.ringtoneType,
                    android.R.attr.showDefault,
                    android.R.attr.showSilent,
            });

            // An absent attribute keeps the field's initial value.
            if (values.hasValue(0)) {
                ringtoneType = values.getInteger(0, ringtoneType);
            }

            if (values.hasValue(1)) {
                showDefault = values.getBoolean(1, showDefault);
            }

            if (values.hasValue(2)) {
                showSilent = values.getBoolean(2, showSilent);
            }

            // The TypedArray must be recycled once read.
            values.recycle();
        }
    }

    /**
     * Unregister the listener.
     */
    @Override
    public void onDetached() {
        super.onDetached();
        // Pairs with the registration in onAttached(), so the listener does not outlive that pairing.
        getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    protected String getNoneText() {
        return getContext().getString(Strings.settings_none_text);
    }

    protected void updateSummary() {
        Context context = getContext();
        // A missing or empty stored value leaves the summary as the "none" text.
        String uriString = getSharedPreferences().getString(getKey(), null);
        // Uri.parse() throws on null, so only look up a ringtone for a stored value
        Ringtone ringtone = TextUtils.isEmpty(uriString) ? null
                : RingtoneManager.getRingtone(context, Uri.parse(uriString));
        String summary = getNoneText();
        // Also falls back to "none" when a stored URI no longer resolves to a ringtone.
        if (!TextUtils.isEmpty(uriString) && ringtone != null) {
            summary = ringtone.getTitle(context);
            ringtone.stop();
        }
        setSummary(summary);
    }

    /** {@inheritDoc} */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // A new code is taken on every bind, so the result must be matched against the current
        // value of requestCode.
        requestCode = nextRequestCode++;

        updateSummary();
    }

    /**
     * Override to do something when the ringtone is changed.
     *
     * @param newValue The new ringtone uri as String.
     */
    protected void onRingtoneChanged(String newValue) {
        // newValue is unused here; subclasses override to act on it.
        updateSummary();
    }

    /**
     * Listen for changes to ringtone preference.
     *
     * @param  sharedPreferences Preferences where changes were made.
     * @param  key               Key of preference that changed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Ignores changes to any other key in the same preferences.
        if (key.equals(getKey())) {
            String newValue = sharedPreferences.getString(key, null);
            onRingtoneChanged(newValue);
        }
    }

    /**
     * Register the listener.
     */
    @Override
    public void onAttached() {
        super.onAttached();
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onClick() {
        // Requires getContext() to be a ContextThemeWrapper whose base context is an Activity; the null
        // check only covers a null base context.
        Activity activity = (Activity) ((ContextThemeWrapper) getContext()).getBaseContext();
        if (activity == null) {
            Log.e("RingtonePreferenceCompa", "can't start ringtone picker from non-Activity Context");
            return;
        }
        final String uriString = getPersistedString(null);
        // An empty stored value is passed to the picker as a null existing URI.
        Uri oldRingtone = !TextUtils.isEmpty(uriString) ? Uri.parse(uriString) : null;

        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getTitle());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, oldRingtone);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault);
        // The default URI is only needed when the picker offers a default entry.
        if (showDefault) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
                    RingtoneManager.getDefaultUri(ringtoneType));
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, showSilent);

        // Pass through our request code so we know which ringtone preference
        // launched it.
        activity.startActivityForResult(intent, requestCode);
    }
}
