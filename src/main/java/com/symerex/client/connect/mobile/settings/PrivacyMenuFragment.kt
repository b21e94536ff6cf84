/*
 * Shows two consent sections, viewership data sharing and personalized ads, each with an allow or
 * do-not-allow status. onViewCreated decides once which sections are visible and attaches click
 * listeners that receive this fragment. onResume builds fresh consent objects and rewrites both
 * status labels every time the fragment resumes. All label text comes from the client dictionary
 * held in strings.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.client.shared.core.common.consent.AdsConsent
import app.client.shared.core.common.consent.ViewershipConsent
import app.di.recording.AppComponent
import app.util.dictionary.ClientDictionary
import app.ui.screen.BaseFragment
import app.ui.settings.dns.AdsClickListener
import app.ui.settings.dns.ViewershipClickListener
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.AnimatedTextView

class PrivacyMenuFragment : BaseFragment() {

    companion object {
        const val defaultFlags = 0
    }

    var viewershipConsent: ViewershipConsent? = null
    var adsConsent: AdsConsent? = null
    /**
     * Resolved when the fragment is constructed, so AppManager.appComponent must already hold an
     * AppComponent, or the cast throws.
     */
    val strings: ClientDictionary = (AppManager.appComponent as AppComponent).clientDictionary()

    override fun getScreenName(): String {
        return "Privacy Menu"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.privacy_menu_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Skipped if there is no view; otherwise both labels are rewritten on each resume, so a
        // consent changed elsewhere shows its new value on return.
        view?.let {
            val viewershipSharingStatus: TextView = it.findViewById(R.id.viewership_sharing_status)
            val personalizedAdsSharingStatus: TextView = it.findViewById(R.id.personalized_ads_status)

            // These are new local instances, separate from the fields set in onViewCreated, so
            // each status reflects the consent state at resume time.
            val viewershipConsent = ViewershipConsent()
            val adsConsent = AdsConsent()

            if (viewershipConsent.isAllowed) {
                viewershipSharingStatus.text = strings.getText(R.string.allow)
            } else {
                viewershipSharingStatus.text = strings.getText(R.string.do_not_allow)
            }

            if (adsConsent.isAllowed) {
                personalizedAdsSharingStatus.text = strings.getText(R.string.allow)
            } else {
                personalizedAdsSharingStatus.text = strings.getText(R.string.do_not_allow)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewershipConsent = ViewershipConsent()
        adsConsent = AdsConsent()

        val personalizedAdsSection: View = view.findViewById(R.id.personalized_ads_section)
        // Only an explicit true shows a section; null or false hides it with GONE.
        if (adsConsent?.isSectionVisible == true) {
            personalizedAdsSection.visibility = View.VISIBLE
        } else {
            personalizedAdsSection.visibility = View.GONE
        }

        val viewershipDataSharingLayout: View = view.findViewById(R.id.viewership_data_sharing_section)
        if (viewershipConsent?.isSectionVisible == true) {
            viewershipDataSharingLayout.visibility = View.VISIBLE
        } else {
            viewershipDataSharingLayout.visibility = View.GONE
        }

        val viewershipTextView: AnimatedTextView =
            view.findViewById(R.id.viewership_data_sharing_txt)
        // The text views in both sections are made non-selectable, and taps are handled by
        // listeners on the section layouts.
        viewershipTextView.setSelectable(false)
        viewershipDataSharingLayout.setOnClickListener(ViewershipClickListener(this))

        val personalizedAdsTextView: AnimatedTextView =
            view.findViewById(R.id.personalized_ads_txt)

        personalizedAdsTextView.setSelectable(false)
        personalizedAdsSection.setOnClickListener(AdsClickListener(this))
    }

    override fun refreshUI(str: String?) {}
}
