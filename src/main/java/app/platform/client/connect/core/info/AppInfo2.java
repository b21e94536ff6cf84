/*
 * A read-only contract for app facts; version() is a default alias of getAppVersion, so
 * implementations only supply the latter.
 */
package app.platform.client.connect.core.info;

import android.content.Context;

import java.util.Locale;

/**
 * Facts about this app: its id, version, build and locale.
 */
public interface AppInfo2 {
    Context getContext();

    String getAppId();

    String getAppVersion();

    default String version() {
        return getAppVersion();
    }

    String build();

    Locale getLocale();
}
