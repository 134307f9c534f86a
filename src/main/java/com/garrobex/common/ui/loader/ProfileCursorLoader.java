package com.garrobex.common.ui.loader;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.garrobex.common.log.Logger;
import com.garrobex.common.ui.check.Preconditions;
import com.garrobex.profile.ProfileCursor;
import com.garrobex.profile.ProfileManager;
import com.garrobex.profile.ProfileValue;

/**
 * A convenience class to simplify the operation of querying a content provider using the
 * CursorLoader class, providing a profile that can differ from the current profile.
 *
 * Using the builder, it is possible to retrieve cursors for profiles other than the
 * current profile. If no profile is given, cursors for the current profile are returned.
 *
 * A SecurityException during the query results in a null cursor.
 */
public class ProfileCursorLoader extends CursorLoader {

    private final Context mContext;
    private final ForceLoadContentObserver contentObserver;
    private CancellationSignal cancellationSignal;
    private Uri notificationUri = null;
    private Cursor resultCursor;
    private ProfileValue profileValue = null;
    private boolean unifiedProvider = false;

    /**
     * Creates a new cursor loader using the current profile.
     * @param context The application context.
     * @param uri The Uri to query.
     * @param projection The columns to return for each row.
     * @param selection The where clause, applied to a SQL query.
     * @param selectionArgs The where arguments.
     * @param sortOrder The sort order, applied to a SQL SELECT statement.
     */
    public ProfileCursorLoader(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
        mContext = context;
        contentObserver = new ForceLoadContentObserver();
        //Setup the resultCursor to avoid NPE
        resultCursor = new ProfileCursor(mContext, new MatrixCursor(new String[0]));
    }

    /**
     * A null profile from the builder becomes the current profile, so loadInBackground always has
     * a profile to compare.
     */
    protected ProfileCursorLoader(Builder builder) {
        this(builder.mContext, builder.uri, builder.projection, builder.selection, builder.selectionArgs, builder.sortOrder);
        notificationUri = builder.notificationUri;
        if (notificationUri != null) {
            // The placeholder resultCursor carries the notification Uri. While a load runs,
            // contentObserver is registered on it so that changes to that Uri force a reload.
            resultCursor.setNotificationUri(builder.mContext.getContentResolver(), notificationUri);
        }
        profileValue = builder.profileValue;
        if (profileValue == null) {
            profileValue = ProfileManager.getCurrentProfile(getContext());
        }
        // Unified providers are recognized only by this authority prefix.
        unifiedProvider = builder.uri.getAuthority().startsWith("com.garrobex.unified.");
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();

        // cancellationSignal is read and written under this lock because cancellation arrives on a
        // different thread than the query.
        synchronized (this) {
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }
    }

    /**
     * Queries the current profile's resolver with a cancellation signal. The cancel check and the
     * creation of the signal share one lock, so a cancel cannot fall between them unseen. The
     * result is wrapped in a ProfileCursor and observed so later changes force a reload. On any
     * exception the cursor is closed and the exception rethrown. The signal is always cleared
     * afterwards.
     */
    private Cursor queryResolver() {

        Context ctx = getContext();
        synchronized (this) {
            if (isLoadInBackgroundCanceled())
                throw new OperationCanceledException();
            cancellationSignal = new CancellationSignal();
        }
        Cursor cursor = null;
        try {
            try {
                cursor = ctx.getContentResolver().query(getUri(), getProjection(), getSelection(),
                        getSelectionArgs(), getSortOrder(), cancellationSignal);
                if (null != cursor) {
                    cursor = new ProfileCursor(ctx, cursor);
                    cursor.registerContentObserver(contentObserver);
                }
            } catch (Exception ex) {
                Logger.error("CursorLoader", ex.getMessage());
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
                throw ex;
            }
        } finally {
            synchronized (this) {
                cancellationSignal = null;
            }
        }
        return cursor;
    }

    /**
     * Goes through ProfileManager without a cancellation signal. Cancellation is checked only
     * before the query starts, not while it runs.
     */
    private Cursor queryProfile(ProfileValue profileValue) {
        synchronized (this) {
            if (isLoadInBackgroundCanceled())
                throw new OperationCanceledException();
        }
        Cursor cursor = ProfileManager.query(mContext, profileValue, getUri(), getProjection(),
                getSelection(), getSelectionArgs(), getSortOrder());
        if (null != cursor) {
            cursor = new ProfileCursor(mContext, cursor, profileValue);
            cursor.registerContentObserver(contentObserver);
        }
        return cursor;
    }

    /**
     * A SecurityException yields a null cursor. Other RuntimeExceptions and Errors are rethrown.
     * On every exit path the observer on resultCursor is removed again, so it is registered only
     * while a load is running.
     */
    @Override
    public Cursor loadInBackground() {
        Cursor cursor;
        try {
            if (null != notificationUri) {
                resultCursor.registerContentObserver(contentObserver);
            }
            // Query the resolver directly for the current profile, otherwise go through the profile manager.
            if (ProfileManager.isCurrentProfile(mContext, profileValue)) {
                cursor = queryResolver();
            } else {
                cursor = queryProfile(profileValue);
            }
        } catch (SecurityException ex) {
            Logger.error("CursorLoader", ex.getMessage());
            if (null != notificationUri) {
                resultCursor.unregisterContentObserver(contentObserver);
            }
            return null;
        } catch (RuntimeException | Error ex) {
            if (null != notificationUri) {
                resultCursor.unregisterContentObserver(contentObserver);
            }
            throw ex;
        }
        if (null != cursor) {
            try {
                cursor.getCount(); // force the cursor window to populate itself
            } catch (RuntimeException | Error ex) {
                cursor.close();
                if (null != notificationUri) {
                    resultCursor.unregisterContentObserver(contentObserver);
                }
                throw ex;
            }
        }
        if (null != notificationUri) {
            resultCursor.unregisterContentObserver(contentObserver);
        }
        return cursor;
    }

    @Override
    public void onCanceled(Cursor cursor) {
        Logger.debug("CursorLoader", "CursorLoader.onCanceled() invoked: cursor is %s", cursor == null ? "NULL" : "not null");
        super.onCanceled(cursor);
    }

    /**
     * With cross profile enabled, a unified provider is treated as changed on every start. This
     * forces a fresh load instead of a plain start.
     */
    @Override protected void onStartLoading() {
        // Unified providers with cross profile enabled are reloaded as a content change.
        if (unifiedProvider && ProfileManager.isCrossProfileEnabled(mContext)) {
            onContentChanged();
        } else {
            super.onStartLoading();
        }
    }

    /**
     * T is the builder's own type, so subclass setters can chain and return the subclass. The
     * casts to T are unchecked.
     */
    public static class Builder<T extends Builder> {

        private final Context mContext;
        private Uri uri = null;
        private String[] projection = null;
        private String selection = null;
        private String[] selectionArgs = null;
        private String sortOrder = null;
        private Uri notificationUri = null;
        private ProfileValue profileValue = null;

        /**
         * Context and Uri are required and checked here. Everything else is optional and defaults
         * to null.
         */
        public Builder (Context context, Uri uri) {
            mContext = context;
            Preconditions.checkNotNullWithMessage(mContext, "Context is null");
            this.uri = uri;
            Preconditions.checkNotNullWithMessage(uri, "Uri is null");
        }

        public ProfileCursorLoader build() {
            return new ProfileCursorLoader(this);
        }

        public T setNotificationUri (Uri uri) {
            this.notificationUri = uri;
            return (T)this;
        }

        public T setProjection (String[] projection) {
            this.projection = projection;
            return (T)this;
        }

        public T setSelection (String selection) {
            this.selection = selection;
            return (T)this;
        }

        public T setSelectionArgs (String[] args) {
            this.selectionArgs = args;
            return (T)this;
        }

        public T setSortOrder (String sort) {
            this.sortOrder = sort;
            return (T)this;
        }

        public T setProfileValue (ProfileValue profileValue) { this.profileValue = profileValue; return (T)this; }
    }
}
