/*
 * Every getter queries the package manager or resources afresh, with no caching. When the package
 * cannot be found, the version and the build both fall back to "0".
 */
package app.platform.client.connect.core.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * {@link AppInfo2} read from the package manager.
 */
public class AppInfoImpl implements AppInfo2 {
    private final Context context;

    public AppInfoImpl(Context context) {
        // The application context is kept so this object does not hold an Activity; the given
        // context is the fallback when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String getAppId() {
        return context.getPackageName();
    }

    @Override
    public String getAppVersion() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "0";
    }

    @Override
    public String build() {
        PackageInfo info = packageInfo();
        // versionCode is the integer build number, returned as text.
        return info != null ? String.valueOf(info.versionCode) : "0";
    }

    @Override
    public Locale getLocale() {
        return context.getResources().getConfiguration().locale;
    }
}
