/*
 * Settings screen for a Do Not Sell choice with a local and a global switch, backed by a
 * DnsSettings instance taken from the app component when the fragment is created. onCreateView
 * fills in the localized text, underlines the learn-more link and attaches listeners to both
 * switches. onStart fetches the current settings each time the fragment starts and hands the
 * result to DnsSuccessHandler or DnsErrorHandler on the main thread. Turning the global switch on
 * also turns the local one on, and only a user press applies the change through DnsSettings.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import app.content.util.DnsSettings
import app.util.ErrorReporter
import app.ui.screen.BaseFragment
import app.ui.settings.dns.DnsErrorHandler
import app.ui.settings.dns.DnsLinkClickListener
import app.client.core.shared.screen.dns.DnsLocalSwitchListener
import app.client.core.shared.screen.dns.DnsSuccessHandler
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import rx.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DnsFragment : BaseFragment() {

    val dnsSettings: DnsSettings = AppManager.getAppComponent().getDnsSettingsProvider().get()
    lateinit var globalDnsSwitch: Switch
    lateinit var localDnsSwitch: Switch

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_dns, container, false)
        val clientDictionary = AppManager.getAppComponent().clientDictionary()
        (view.findViewById(R.id.dns_message) as TextView).text = clientDictionary.getString(R.string.dns_message)
        val learnMoreLink = view.findViewById(R.id.dns_learn_more_text) as TextView
        val learnMoreText = SpannableString(clientDictionary.getString(R.string.dns_learn_more_text))
        // The underline spans the whole text, from 0 to its length, so the entire label reads as a
        // link.
        learnMoreText.setSpan(UnderlineSpan(), 0, learnMoreText.length, 0)
        learnMoreLink.text = learnMoreText
        learnMoreLink.setOnClickListener(DnsLinkClickListener(this))
        localDnsSwitch = view.findViewById<View>(R.id.dns_local_switch) as Switch
        globalDnsSwitch = view.findViewById<View>(R.id.dns_global_switch) as Switch
        localDnsSwitch.setOnCheckedChangeListener(DnsLocalSwitchListener(this))
        globalDnsSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // The preference is saved on every change, including programmatic ones such as
                // state restored from fetchDnsSettings.
                dnsSettings.saveDnsPreference(isChecked)
                if (isChecked) {
                    // Setting isChecked fires the local switch's own listener only when its state
                    // actually changes, so a local switch that is already on is left untouched.
                    localDnsSwitch.isChecked = true
                }
                // isPressed is true only while the user is touching the switch, so programmatic
                // changes save the preference but do not apply it.
                if (buttonView.isPressed) {
                    // The Main dispatcher passed to launch replaces the scope's IO dispatcher, so
                    // the block and any error dialog it shows run on the main thread.
                    CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
                        try {
                            dnsSettings.applyDnsSetting(isChecked)
                        } catch (e: Throwable) {
                            ErrorReporter.showError(R.string.set_dns_error_message, e, dnsSettings)
                        }
                    }
                }
            }
        })
        return view
    }

    override fun onStart() {
        super.onStart()
        dnsSettings.fetchDnsSettings()
                .observeOn(AndroidSchedulers.mainThread()) // Scheduler for onSuccess and onError
                .subscribe(DnsSuccessHandler(this), DnsErrorHandler(this))
    }

    override fun getScreenName(): String {
        return "Do Not Sell"
    }

    override fun refreshUI(action: String) {

    }
}
