/*
 * Saves the inverse of the device setting right away, with no coroutine or error path, then
 * redraws the labels.
 */
package app.ui.legal2

import android.view.View

/** The device's "Do Not Sell" switch: flips the choice kept on this device. */
class LocalDnsSwitchClickListener(private val dnsFragment: DnsFragment2) : View.OnClickListener {
  override fun onClick(v: View) {
    val settings = dnsFragment.dnsSettings
    settings.saveLocalDnsPreference(!settings.isLocalDnsEnabled())
    dnsFragment.showDnsState()
  }
}
