/*
 * Opens, in the DNS fragment's activity, the deep link that MessageBuilder.build makes from the
 * app context, DNS path resource, base URL, "?" and "isDeepLink=false".
 */
package app.ui.settings.dns

import android.view.View
import app.deeplink.ActivityNavigator
import app.deeplink.DeepLinks
import app.util.MessageBuilder
import com.amarillo.tv.platform.R
import com.symerex.client.connect.mobile.settings.DnsFragment

class DnsLinkClickListener(private val dnsFragment: DnsFragment) : View.OnClickListener {
    override fun onClick(v: View?) = ActivityNavigator.openDeepLink(dnsFragment.activity,
        MessageBuilder.build(DeepLinks.appContext, R.string.path_dns_link, StringBuilder().append(DeepLinks.getBaseUrl()), "?", "isDeepLink=false"))
}
