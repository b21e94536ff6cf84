/*
 * An Rx success callback that sets the account switch from the backend status.
 */
package app.client.core.shared.screen.dns

import com.symerex.client.connect.mobile.settings.DnsFragment
import com.symerex.client.rest.data.DnsStatus
import rx.functions.Action1

/**
 * The account's "Do Not Sell" choice came from the backend (and is stored): the switches show it
 * and the device's own choice, which an account opt-out has turned on.
 */
class DnsSuccessHandler(private val dnsFragment: DnsFragment) : Action1<DnsStatus> {

    override fun call(status: DnsStatus) {
        dnsFragment.globalDnsSwitch.isChecked = status.isDoNotSell
        // The device switch is set from the locally stored preference, not from the status.
        dnsFragment.localDnsSwitch.isChecked = dnsFragment.dnsSettings.isLocalDnsEnabled()
    }
}
