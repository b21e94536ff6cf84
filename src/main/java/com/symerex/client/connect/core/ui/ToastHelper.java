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
        SHORT(Toast.LENGTH_SHORT), LONG(Toast.LENGTH_LONG);

        public final int length;

        Duration(int length) {
            this.length = length;
        }
    }

    private ToastHelper() {
    }

    public static void show(Context context, CharSequence message) {
        show(context, message, Duration.SHORT);
    }

    public static void show(Context context, CharSequence message, Duration duration) {
        if (context == null || message == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable toast = () -> Toast.makeText(app, message, (duration != null ? duration : Duration.SHORT).length).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }
}
