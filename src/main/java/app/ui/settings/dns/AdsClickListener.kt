/*
 * The fragment's activity is looked up at click time and not stored, so the listener always uses
 * the activity the fragment has when tapped.
 */
package app.ui.settings.dns

import android.view.View
import androidx.fragment.app.Fragment
import app.deeplink.ActivityNavigator
import app.deeplink.DeepLinks

/** The privacy settings' personalized ads section: opens its allow/decline screen. */
class AdsClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) = ActivityNavigator.openDeepLink(fragment.activity, DeepLinks.getPersonalizedAdsUrl())
}
