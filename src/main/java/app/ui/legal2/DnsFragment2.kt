/*
 * Shows the local and global DNS switches, each labelled with the dictionary's on or off text
 * according to DnsSettings. The settings object is taken from the app component when the fragment
 * is constructed. onCreateView inflates the layout, reads the texts and sets the labels from
 * stored state. onStart then fetches the settings and delivers the result on the main thread to
 * DnsStatusCallback or DnsErrorCallback. Those callbacks and the switch click listeners read the
 * public switches, texts and dnsSettings, so onCreateView must have run before any of them fires.
 */
package app.ui.legal2

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import app.tv.ui.fragment.BaseTvFragment
import app.content.util.ContentUtils
import app.content.util.DnsSettings
import rx.android.schedulers.AndroidSchedulers

class DnsFragment2 : BaseTvFragment() {

  /**
   * This field and the three below it are lateinit: reading them before onCreateView throws
   * UninitializedPropertyAccessException.
   */
  lateinit var localDnsSwitch: AnimatedTextView
  lateinit var globalDnsSwitch: AnimatedTextView
  lateinit var textOn: String
  lateinit var textOff: String
  private var titleText: LocalizedTextView? = null

  /**
   * Set once in init, so the same object serves every view rebuild of this fragment.
   */
  val dnsSettings: DnsSettings

  init {
    val appComponent = AppManager.getAppComponent()
    dnsSettings = appComponent.dnsSettingsProvider.get()
  }

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    keyEventsEnabled = false
    val rootView = inflater.inflate(R.layout.tv_dns_fragment, container, false)
    titleText = rootView.findViewById(R.id.dns_title_text)
    val dictionary = AppManager.getAppComponent().dictionary
    val dnsMessageTextView = rootView.findViewById<TextView>(R.id.dns_body)
    val dnsLearnmoreTextView = rootView.findViewById<TextView>(R.id.dns_learn_more_textview)
    dnsMessageTextView.text = dictionary.getString(R.string.dns_message)
    dnsLearnmoreTextView.text = dictionary.getString(R.string.dns_learn_more_tv_message)
    textOn = dictionary.getString(R.string.dns_on)
    textOff = dictionary.getString(R.string.dns_off)
    localDnsSwitch = rootView.findViewById<View>(R.id.dns_local_switch) as AnimatedTextView
    globalDnsSwitch = rootView.findViewById<View>(R.id.dns_global_switch) as AnimatedTextView
    // Initial labels come from stored state; the fetch in onStart may update them later.
    localDnsSwitch.setText(if (dnsSettings.isLocalDnsEnabled()) textOn else textOff)
    globalDnsSwitch.setText(if (dnsSettings.isGlobalDnsEnabled()) textOn else textOff)
    localDnsSwitch.setOnClickListener(LocalDnsSwitchClickListener(this))
    globalDnsSwitch.setOnClickListener(GlobalDnsSwitchClickListener(this))
    return rootView
  }

  override fun getTitle(): String = "Do not sell my personal information"

  /** Both switch labels from the stored choices. */
  fun showDnsState() {
    localDnsSwitch.setText(if (dnsSettings.isLocalDnsEnabled()) textOn else textOff)
    globalDnsSwitch.setText(if (dnsSettings.isGlobalDnsEnabled()) textOn else textOff)
  }

  public override fun onResume() {
    super.onResume()
    // titleText is null only if dns_title_text is absent from the layout.
    if (titleText != null) {
      ContentUtils.requestAccessibilityFocus(titleText!!)
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onStart() {
    super.onStart()
    // Each onStart begins a new fetch; results move to the main thread because both callbacks set
    // view text.
    dnsSettings.fetchDnsSettings().observeOn(AndroidSchedulers.mainThread())
        .subscribe(DnsStatusCallback(this), DnsErrorCallback(this))
  }

  override fun handleSeekKey(event: KeyEvent): Boolean {
    // Left and right D-pad keys are consumed by returning true without reaching the base class.
    // Every other key goes to BaseTvFragment.handleSeekKey, and false is returned whatever the
    // base class decides.
    if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT &&
        event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT
    ) {
      super.handleSeekKey(event)
      return false
    }
    return true
  }

}
