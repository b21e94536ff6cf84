/*
 * Static lookups of backend identity. Every getter resolves a Context through context(),
 * preferring AppManager.appContext and falling back to the static context field, so one of them
 * must be set before any call. The carrier prefers the stored VID; host and secure host both come
 * from the base URL.
 */
package tv.client.app.core.connect.common;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

/**
 * Where the backend is and who this client is to it: base URL, host, carrier, product, version and
 * the selected provider (VID). The base URL is a setting: the default preferences' "rest_base_url",
 * else the resource rest_base_url.
 */
public class Host {
    public static Context context;
    public static Object config;

    private static Context context() {
        return AppManager.appContext != null ? AppManager.appContext : context;
    }

    public static String getRestBaseUrl() {
        Context ctx = context();
        String url = PreferenceManager.getDefaultSharedPreferences(ctx).getString("rest_base_url", null);
        // An empty stored value counts as unset.
        if (url == null || url.isEmpty()) {
            url = ctx.getString(R.string.rest_base_url);
        }
        // Always ends with a slash so callers append paths without one, e.g. a base of ".../api"
        // becomes ".../api/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getHost() {
        // Parsed from the slash-ended base URL; null if it has no host part.
        return android.net.Uri.parse(getRestBaseUrl()).getHost();
    }

    public static String getSecureHost() {
        return getHost();
    }

    public static String getCarrier() {
        String vid = getVidAsString();
        // With no VID chosen yet, falls back to the default carrier resource.
        return vid != null ? vid : context().getString(R.string.default_config_carrier);
    }

    public static String getCarrierCountry() {
        return context().getString(R.string.default_config_carrier_country);
    }

    public static String getProduct() {
        return context().getString(R.string.default_config_product_group);
    }

    public static String getVersion() {
        return AppManager.appInfo.getAppVersion();
    }

    /** The provider chosen on the VID selection screen, or null. */
    public static String getVidAsString() {
        return SharedPrefsManager.getInstance().prefs.getString("selected_vid", null);
    }
}
