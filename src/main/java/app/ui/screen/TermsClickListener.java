/*
 * Handles the terms link of the EULA prompt. Unlike the privacy link, it takes the whole URL from
 * DeepLinks as it is.
 */
package app.ui.screen;

import android.app.Activity;
import android.view.View;

import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;

/** The terms link of the EULA prompt opens the terms of service. */
public final class TermsClickListener implements View.OnClickListener {
    public final Activity activity;

    public TermsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ActivityNavigator.openDeepLink(activity, DeepLinks.getTermsOfServiceUrl());
    }
}
