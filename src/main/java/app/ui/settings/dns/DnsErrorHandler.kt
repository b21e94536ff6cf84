/*
 * On a DNS error, sets both switches back to what the fragment's dnsSettings reports, then shows
 * the get-DNS error message through ErrorReporter with the exception and settings.
 */
package app.ui.settings.dns

import com.amarillo.tv.platform.R
import com.symerex.client.connect.mobile.settings.DnsFragment
import app.util.ErrorReporter
import rx.functions.Action1

class DnsErrorHandler(private val dnsFragment: DnsFragment) : Action1<Throwable> {

    override fun call(e: Throwable) {
        val errorMessageId = R.string.get_dns_error_message
        val settings = dnsFragment.dnsSettings
        dnsFragment.localDnsSwitch.isChecked = settings.isLocalDnsEnabled()
        dnsFragment.globalDnsSwitch.isChecked = settings.isGlobalDnsEnabled()
        ErrorReporter.showError(errorMessageId, e, settings)
    }
}
