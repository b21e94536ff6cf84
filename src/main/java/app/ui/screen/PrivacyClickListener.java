/*
 * Handles the privacy link of the EULA prompt. It builds the policy URL and opens it through
 * ActivityNavigator.
 */
package app.ui.screen;

import android.app.Activity;
import android.view.View;

import com.amarillo.tv.platform.R;

import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;

/** The privacy link of the EULA prompt opens the privacy policy. */
public final class PrivacyClickListener implements View.OnClickListener {
    public final Activity activity;

    public PrivacyClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The URL joins three parts: the deep-link base URL, the localized path resource, and a
        // fixed query. The path string must therefore follow the base URL directly.
        ActivityNavigator.openDeepLink(activity,
                DeepLinks.getBaseUrl() + activity.getString(R.string.path_privacy_policy) + "?isDeepLink=false");
    }
}
