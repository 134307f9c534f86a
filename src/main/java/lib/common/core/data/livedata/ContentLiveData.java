package lib.common.core.data.livedata;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * LiveData whose data is loaded from a content URI: while it has active observers it watches the
 * URI (and the URIs below it) and calls {@link #onContentChanged()} on the main thread when the
 * content changes, so that the subclass loads the data again and hands it to {@link #setData}.
 */
public abstract class ContentLiveData<T> extends LiveData<T> {
    private final Context context;
    private final Uri uri;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };

    public ContentLiveData(Context context, Uri uri) {
        this.context = context.getApplicationContext();
        this.uri = uri;
    }

    @Override
    protected void onActive() {
        context.getContentResolver().registerContentObserver(uri, true, observer);
    }

    @Override
    protected void onInactive() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Called on the main thread when the content at the URI has changed.
     */
    protected abstract void onContentChanged();

    /**
     * Sets the data; called on the main thread.
     */
    public void setData(T data) {
        setValue(data);
    }
}
