/*
 * Toggles the account-wide choice in a coroutine on the main dispatcher. Any failure is caught and
 * reported along with the settings object.
 */
package app.ui.legal2

import android.view.View
import app.util.ErrorReporter
import com.amarillo.tv.platform.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The account's "Do Not Sell" switch: sends the flipped choice to the backend; the labels show the
 * answer, and a failed call keeps the old choice and shows its message.
 */
class GlobalDnsSwitchClickListener(private val dnsFragment: DnsFragment2) : View.OnClickListener {
  override fun onClick(v: View) {
    val settings = dnsFragment.dnsSettings
    // The new value is the inverse of the current one, read once at click time.
    val enabled = !settings.isGlobalDnsEnabled()
    CoroutineScope(Dispatchers.Main).launch {
      try {
        settings.applyDnsSetting(enabled)
      } catch (e: Throwable) {
        ErrorReporter.showError(R.string.set_dns_error_message, e, settings)
      }
      // Runs after both success and failure, so the labels always show what the settings hold
      // after the call.
      dnsFragment.showDnsState()
    }
  }
}
