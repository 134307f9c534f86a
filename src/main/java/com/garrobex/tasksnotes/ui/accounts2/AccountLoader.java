package com.garrobex.tasksnotes.ui.accounts2;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CursorAdapter;

import com.garrobex.common.cursor.MergedCursor;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.common.ui.loader.ProfileCursorLoader;
import com.garrobex.provider.ProviderContract;
import com.garrobex.provider.UriUtils;

/**
 * Loader for the accounts, optionally preceded by a header row.
 */
public final class AccountLoader extends ProfileCursorLoader {

    /**
     * The ID of a string resource used in the optional header.
     * If 0 no header will inserted.
     */
    private final int headerResId;

    /**
     * The response for onLoadFinished.
     */
    private Cursor cursor = null;

    private AccountLoader(AccountLoaderBuilder builder) {
        super(builder);
        this.headerResId = builder.headerResId;
    }

    @Override
    public void deliverResult(final Cursor data) {
        final Context context = this.getContext();
        // A cursor identical to the one last delivered is passed on as is, so the header is not
        // prepended twice. With headerResId 0 the data is never wrapped.
        if (cursor == data || headerResId == 0) {
            cursor = data;
        } else {
            // Put the header row in front of the loaded data.
            Cursor merged[] = {
                    AccountUtils.createHeaderCursor(context.getString(headerResId), context),
                    data
            };
            // The header row comes first, then the loaded rows. For example, 3 accounts give 4
            // rows.
            cursor = new MergedCursor(merged);
        }
        super.deliverResult(cursor);
    }

    /**
     * Intermediary class to create via builder the {@link AccountLoader}.
     */
    public static class AccountLoaderBuilder extends Builder<AccountLoaderBuilder> {

        /**
         * The ID of a string resource used in the optional header.
         * If 0 no header will inserted.
         */
        private int headerResId = 0;

        public AccountLoaderBuilder(Context context, Uri uri) {
            super(context, uri);
        }

        public AccountLoaderBuilder withHeaderResId(int headerResId) {
            this.headerResId = headerResId;
            return this;
        }

        /**
         * The parameter is ignored.
         *
         * @return this account loader builder
         */
        public AccountLoaderBuilder withAccountId(long accountId) {
            // The value is not stored. The id reaches the query only through the selection
            // arguments.
            return this;
        }

        /**
         * Implementation of the builder pattern to create the {@link AccountLoader}.
         *
         * @return a new AccountLoader
         */
        @Override
        public ProfileCursorLoader build() {
            // Same loader as buildAccountLoader, which returns the concrete AccountLoader type.
            return buildAccountLoader();
        }

        /**
         * Implementation of the builder pattern to create the {@link AccountLoader}.
         *
         * @return a new AccountLoader
         */
        public AccountLoader buildAccountLoader() {
            return new AccountLoader(this);
        }
    }

    /**
     * Loader callbacks which load the accounts whose capabilities match the
     * given value, sorted by display name.
     */
    public abstract static class AccountLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private final Context mContext;

        private final long capabilities;

        /**
         * The ID of a string resource used in the optional header.
         * If 0 no header will inserted.
         */
        private int headerResId = 0;

        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onLoadComplete(loader, (Cursor) o);
        }

        public AccountLoaderCallbacks(Context context, long capabilities) {
            mContext = context;
            Preconditions.checkNotNullWithMessage(mContext, "Context is null");
            this.capabilities = capabilities;
        }

        public void setHeaderResId(int header) {
            headerResId = header;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            Uri uri = UriUtils.convert(ProviderContract.Accounts.CONTENT_URI);
            AccountLoaderBuilder builder = (AccountLoaderBuilder)
                    new AccountLoaderBuilder(mContext, uri)
                    .setProjection(AccountUtils.projection)
                    .setSelection(AccountUtils.capabilitySelection)
                    .setSelectionArgs(new String[]{Long.toString(capabilities)})
                    .setSortOrder("display_name");

            // headerResId is read when the loader is created, so setHeaderResId must be called
            // before the loader is started.
            return builder.withAccountId(capabilities).withHeaderResId(headerResId).buildAccountLoader();
        }

        /**
         * Computes the ID of the loader and forwards the cursor.
         *
         * @param loader the loader
         * @param cursor the cursor
         */
        public void onLoadComplete(Loader<Cursor> loader, Cursor cursor) {
            // A null loader is reported with id -1.
            onCursorLoaded(loader != null ? loader.getId() : -1, cursor);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            // A reset forwards a null cursor so that implementations drop their reference to the
            // old data.
            onCursorLoaded(loader != null ? loader.getId() : -1, null);
        }

        protected abstract void onCursorLoaded(int id, Cursor cursor);
    }

    /**
     * Loader callbacks which swap the loaded cursor into a {@link CursorAdapter}.
     */
    public static class AdapterLoaderCallbacks extends AccountLoaderCallbacks {
        final private CursorAdapter adapter;

        /**
         * Constructor to initialize the adapter.
         *
         * @param context   the context of the adapter.
         * @param adapter   the malleable {@link CursorAdapter}.
         * @param capabilities the selection argument of the capability filter
         */
        public AdapterLoaderCallbacks(Context context, CursorAdapter adapter, long capabilities) {
            super(context, capabilities);
            this.adapter = adapter;
            Preconditions.checkNotNullWithMessage(this.adapter, "Adapter is null");
        }

        @Override
        protected void onCursorLoaded(int id, Cursor cursor) {
            // swapCursor does not close the previous cursor.
            adapter.swapCursor(cursor);
        }
    }
}
