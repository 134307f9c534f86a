/*
 * Runs the items that mergeItemsWithLabel packs into the multiselect extra: creation executes each
 * stored MenuItemDetails against this activity, then finishes without showing any UI.
 */
package com.garrobex.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

/**
 * Executes every MenuItemDetails carried in the multiselect extra of its intent, then finishes.
 */
public class MultiIntentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The extra may be missing, so a null list skips straight to finish; each entry is cast to
        // MenuItemDetails.
        ArrayList<Parcelable> items = intent.getParcelableArrayListExtra("com.garrobex.menu.service.multiselect");
        if (items != null && items.size() > 0) {
            for (Parcelable p : items) {
                ((MenuItemDetails) p).execute(this);
            }
        }

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }
}
