/*
 * Launches the system contact picker, under a chosen profile, for a tag request and forwards the
 * picked contact back to the requester. onCreate reads the action, profile and theme extras from
 * the starting intent and goes on only for action 0. When the picker returns, onActivityResult has
 * broadcastResult wrap the picked data, the stream extras, the request uuid and the action into a
 * new intent. That intent is either sent over LocalBroadcastManager or parked in the static
 * pendingIntents map, where takeIntent removes it by uuid. If no picker activity exists, an alert
 * dialog is shown and the activity stays open until the dialog finishes it.
 */
package com.garrobex.widget.tags.internal.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;
import com.garrobex.widget.tags.R;
import com.garrobex.widget.tags.internal.ProfileFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts the contact picker for a tag request and forwards the picked result.
 */
public class TagsActivity extends Activity {

    private static final String TAG = "TagsActivity";

    /**
     * Set true once the picker launch is attempted and cleared if the launch throws; while it is
     * false, onActivityResult does nothing, so only the error dialog finishes the activity.
     */
    boolean wasActivityFound;

    /**
     * Read from the "isDarkTheme" extra on each onCreate and used only to pick the error dialog's
     * theme.
     */
    boolean darkTheme;

    /**
     * Results are kept in static memory until the ActivityHelper picks them up by id.
     */
    static Map<String, Intent> pendingIntents = new HashMap<String, Intent>();

    /**
     * Assigned only on the restore path in onCreate, where it is true when the saved state says an
     * activity was found and the action is 0; on a first launch it stays false, so results are
     * broadcast.
     */
    boolean storeForLookup;

    /**
     * Returns the entry and removes it, so each stored result can be taken once; an unknown uuid
     * yields null, which ActivityHelper.deliverResult logs and ignores.
     */
    static Intent takeIntent(String uuid) {
        Intent result = null;
        if (pendingIntents.containsKey(uuid)) {
            result = pendingIntents.get(uuid);
            pendingIntents.remove(uuid);
        }
        return result;
    }

    static void storeIntent(Intent intent) {
        // Keyed by the EXTRA_UUID string extra, so a second result with the same uuid replaces the
        // first.
        pendingIntents.put(intent.getStringExtra("com.garrobex.widgets.tagview.internal.activity.EXTRA_UUID"), intent);
    }

    /**
     * determines if this is a request for a single email, it is assumed that if so it is safe to bypass the system contact card picker and go directly to the email picker
     *
     * @param intent the intent containing the request
     *
     * @return true if the request asks for exactly the email item type
     */
    private boolean isSingleEmailRequest(Intent intent) {
        boolean isSingleEmailRequest = false;
        String[] mimeTypes = intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        // True only for exactly one mime type equal to the email item type; a null array, an empty
        // array or several types all give false.
        if (mimeTypes != null && mimeTypes.length == 1
                && ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeTypes[0])) {
            isSingleEmailRequest = true;
        }
        return isSingleEmailRequest;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Defaults to -1 when the extra is absent, which the action != 0 check below then cancels.
        final int action = intent.getIntExtra("com.garrobex.widgets.tagview.internal.activity.EXTRA_ACTION", -1);
        ProfileValue profile = getProfileValue(intent);
        darkTheme = intent.getBooleanExtra("isDarkTheme", false);
        // On recreation the picker started earlier is still pending, so returning here keeps it
        // from launching twice; its result arrives in onActivityResult on this new instance.
        if (savedInstanceState != null) {
            wasActivityFound = savedInstanceState.getBoolean("TagsActivity:savedWasActivityFound", false);
            // we only want to store the LookupResult if we found an activity for it
            storeForLookup = wasActivityFound && action == 0;
            return;
        }

        if (action != 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // only support tagging CONTACT for now
        wasActivityFound = true;
        Intent newIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        if (isSingleEmailRequest(intent)) {
            // explicitly remove mime type extra - bypass system contact card picker
            intent.removeExtra(Intent.EXTRA_MIME_TYPES);
            newIntent.setType(ContactsContract.CommonDataKinds.Email.CONTENT_TYPE);
        } else {
            newIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        }
        // Copies every remaining request extra, including the uuid and profile id, onto the picker
        // intent.
        newIntent.putExtras(intent);
        try {
            // Request code 1001 is the only code onActivityResult handles.
            ProfileFacade.getInstance().startActivityForProfile(this, profile, newIntent, 1001, null);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Contact picker activity not found", e);
            wasActivityFound = false;
            // The action is always 0 by this point, so the message is tags_no_contact_picker.
            showErrorDialog(getErrorMessage(action));
        }
    }

    private ProfileValue getProfileValue(Intent intent) {
        // Falls back to the current profile's id when no profile extra was sent.
        long profileId = intent.getLongExtra("com.garrobex.widgets.tagview.internal.activity.EXTRA_PROFILEID",
                ProfileManager.getCurrentProfile(this).id);
        return ProfileValue.fromId(profileId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("TagsActivity:savedWasActivityFound", wasActivityFound);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (wasActivityFound) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1001: {
                        broadcastResult(getIntent(), data, ContactsContract.Contacts.CONTENT_TYPE);
                        break;
                    }
                    default:
                        Log.w(TAG, "Unexpected request code " + requestCode);
                }
            }
            // Passes the picker's result code on even when the pick was canceled or the request
            // code was unexpected.
            setResult(resultCode);
            finish();
        }
    }

    private void broadcastResult(Intent request, Intent result, String mimeType) {
        Intent resultIntent = new Intent("com.garrobex.widgets.tagview.internal.activity.BROADCAST");
        // The type is always the contacts content type, even when the email picker was used.
        resultIntent.setDataAndType(result.getData(), mimeType);
        // This is null if the picker returned no stream array; ActivityHelper.dispatchUris then
        // falls back to the data Uri.
        resultIntent.putExtra(Intent.EXTRA_STREAM, result.getParcelableArrayExtra(Intent.EXTRA_STREAM));
        resultIntent.putExtra("com.garrobex.widgets.tagview.internal.activity.EXTRA_UUID",
                request.getStringExtra("com.garrobex.widgets.tagview.internal.activity.EXTRA_UUID"));
        resultIntent.putExtra("com.garrobex.widgets.tagview.internal.activity.EXTRA_ACTION",
                request.getIntExtra("com.garrobex.widgets.tagview.internal.activity.EXTRA_ACTION", -1));
        if (storeForLookup)
            storeIntent(resultIntent);
        else
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }

    private String getErrorMessage(int action) {
        // Any action other than 0 keeps tags_no_error_string.
        int message = R.string.tags_no_error_string;
        switch (action) {
            case 0:
                message = R.string.tags_no_contact_picker;
                break;
        }
        return getResources().getString(message);
    }

    private void showErrorDialog(String message) {
        int theme = darkTheme ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert;
        TagsAlertDialog.newInstance(message, theme).show(getFragmentManager(), "TagsAlertDialog");
    }

}
