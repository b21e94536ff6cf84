/*
 * Pairs a Context with a data version number, and falls back to the application context from
 * AppManager when the given context is null.
 */
package app.storage;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;

/**
 * The app's private file storage of one version of its stored data; a null context means the
 * application's.
 */
public class FileStorage {
    public final Context context;
    public final int version;

    public FileStorage(Context context, int version) {
        this.context = context != null ? context : AppManager.getContext();
        this.version = version;
    }
}
