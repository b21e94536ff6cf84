/*
 * Shows toasts through the application context on the main thread. A call from another thread is
 * re-posted to the main looper and returns null. The last toast made is kept in a static field so
 * that it can be cancelled.
 */
package com.symerex.client.connect.core.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short or long toasts on the main thread.
 */
public final class ToastHelper {

    /** How long a toast stays. */
    public enum Duration {
        /**
         * Each entry carries the matching Toast length constant.
         */
        SHORT(Toast.LENGTH_SHORT), LONG(Toast.LENGTH_LONG);

        public final int length;

        Duration(int length) {
            this.length = length;
        }
    }

    private ToastHelper() {
    }

    /** The toast shown last, so that a screen can cancel it. */
    public static Toast toast;

    public static Toast show(Context context, CharSequence message) {
        return show(context, message, Duration.SHORT);
    }

    /** Shows the message; the toast is returned when called on the main thread, else posted there. */
    public static Toast show(Context context, CharSequence message, Duration duration) {
        // A null context or message shows nothing and returns null.
        if (context == null || message == null) {
            return null;
        }
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // A null duration means SHORT.
            toast = Toast.makeText(app, message, (duration != null ? duration : Duration.SHORT).length);
            toast.show();
            return toast;
        }
        // The posted call runs on the main thread and takes the branch above. Its toast goes only
        // into the static field.
        new Handler(Looper.getMainLooper()).post(() -> show(app, message, duration));
        return null;
    }
}
