/*
 * Holds the context that the app component's services are built on.
 */
package app.di.recording;

import android.content.Context;

/**
 * Gives the app component the application context its services are built on.
 */
public class ServiceLocator {
    public final Context context;

    public ServiceLocator(Context context) {
        // Uses the application context when there is one and otherwise falls back to the given
        // context, so the field is set for any non-null argument.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
