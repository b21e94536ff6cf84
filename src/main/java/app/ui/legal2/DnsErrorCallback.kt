/*
 * Handles a failed DNS settings fetch started in DnsFragment2.onStart. It logs the failure, resets
 * both switch labels from the choices DnsSettings already holds, and reports the error through
 * ErrorReporter.
 */
package app.ui.legal2

import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.log.event.EventConstants
import app.content.util.logging.Logger
import app.util.ErrorReporter
import rx.functions.Action1

class DnsErrorCallback(private val dnsFragment: DnsFragment2) : Action1<Throwable> {

  override fun call(e: Throwable) {
    // Only e.cause is logged, so an exception with no cause logs null.
    Logger.getInstance()
        .log("DNS", EventConstants.LogLevel.ERROR, "Error while calling get DNS API {}", e.cause)
    val localDnsSwitch = dnsFragment.localDnsSwitch
    // Uses the same on/off choice as DnsFragment2.showDnsState, so the labels reflect stored state
    // rather than the failed request.
    localDnsSwitch.setText(
        if (dnsFragment.dnsSettings
                .isLocalDnsEnabled()
        ) dnsFragment.textOn else dnsFragment.textOff
    )
    val globalDnsSwitch = dnsFragment.globalDnsSwitch
    globalDnsSwitch.setText(
        if (dnsFragment.dnsSettings
                .isGlobalDnsEnabled()
        ) dnsFragment.textOn else dnsFragment.textOff
    )
    ErrorReporter.showError(R.string.get_dns_error_message, e, dnsFragment.dnsSettings)
  }

}
