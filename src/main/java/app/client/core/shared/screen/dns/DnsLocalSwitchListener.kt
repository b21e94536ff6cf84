/*
 * Keeps the device switch from being turned off while the account switch is on, and otherwise
 * stores each new state.
 */
package app.client.core.shared.screen.dns

import android.widget.CompoundButton
import com.symerex.client.connect.mobile.settings.DnsFragment

/**
 * The device's "Do Not Sell" switch: stores the choice on the device. While the account has opted
 * out, the device cannot opt back in, so the switch turns back on.
 */
class DnsLocalSwitchListener(private val dnsFragment: DnsFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!isChecked && dnsFragment.globalDnsSwitch.isChecked) {
            // Checking the button again fires this listener once more with true, which stores the
            // opted-out state.
            buttonView.isChecked = true
            return
        }
        dnsFragment.dnsSettings.saveLocalDnsPreference(isChecked)
    }
}
