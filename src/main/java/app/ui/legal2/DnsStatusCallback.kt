/*
 * An RxJava Action1 that ignores the status it receives and has the fragment redraw its labels
 * from the stored state.
 */
package app.ui.legal2

import com.symerex.client.rest.data.DnsStatus
import rx.functions.Action1

/**
 * The account's "Do Not Sell" choice arrived (and is stored): both switch labels show the stored
 * choices.
 */
class DnsStatusCallback(private val dnsFragment: DnsFragment2) : Action1<DnsStatus> {
  override fun call(status: DnsStatus) {
    dnsFragment.showDnsState()
  }
}
