/*
 * Builds the legal menu: each row and its separator are shown or hidden by one feature flag or
 * config value, and every row sends its clicks to onClick. onClick turns the tapped row into a
 * deep link made of the base URL, one of the path resources that LegalOptionActivity matches, and
 * the query isDeepLink=false. The terms row uses DeepLinks.getTermsOfServiceUrl() instead. Every
 * lookup is null-guarded, so a row missing from the inflated layout is skipped. refreshUI does
 * nothing, so visibility is decided only when the view is created.
 */
package com.symerex.client.connect.mobile.settings

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.content.util.ConfigManager
import app.deeplink.ActivityNavigator
import app.deeplink.DeepLinks
import app.ui.screen.BaseFragment
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.LocalizedTextView

class LegalOptionFragment : BaseFragment(), View.OnClickListener {

    override fun getScreenName() = "Legal"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_legal_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the fragment's own view rather than the parameter; if it is null, nothing below is
        // set up.
        val rootView = this.view ?: return
        val dnsTextMenu = rootView.findViewById<LocalizedTextView>(R.id.mobile_legal_menu_option_dns)
        val dnsTextMenuSeperator = rootView.findViewById<View>(R.id.mobile_legal_menu_option_dns_separator)

        val privacyDashboard = rootView.findViewById<LocalizedTextView>(R.id.mobile_legal_menu_option_privacy_center)
        val privacyDashboardSeperator = rootView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_center_separator)

        val accessibilityTextView = rootView.findViewById<LocalizedTextView>(R.id.mobile_legal_menu_option_accessibility_statement)
        val accessibilitySeperator = rootView.findViewById<View>(R.id.mobile_legal_menu_option_accessibility_statement_separator)

        val aboutNielsenTextMenu = rootView.findViewById<LocalizedTextView>(R.id.mobile_legal_menu_option_about_nielsen)
        val nielsenSeperator = rootView.findViewById<View>(R.id.mobile_legal_menu_option_about_nielsen_separator)
        val privacyPolicyTextMenu = rootView.findViewById<LocalizedTextView>(R.id.mobile_legal_menu_option_privacy_policy_text)
        val privacyPolicySeperator = rootView.findViewById<View>(R.id.mobile_legal_menu_option_privacy_policy_separator)
        val termsAndConditionTextMenu = rootView.findViewById<LocalizedTextView>(R.id.mobile_legal_menu_option_terms_condition)
        // if non null
        dnsTextMenu?.let { setViewVisible(it, FeatureFlags.isDnsEnabled()) }
        dnsTextMenuSeperator?.let { setViewVisible(it, FeatureFlags.isDnsEnabled()) }
        privacyDashboard?.let { setViewVisible(it, FeatureFlags.isPrivacyCenterEnabled()) }
        privacyDashboardSeperator?.let { setViewVisible(it, FeatureFlags.isPrivacyCenterEnabled()) }
        // isAccessibilityStatementEnabled is read as a property, while the other flags are called
        // as functions.
        accessibilityTextView?.let { setViewVisible(it, FeatureFlags.isAccessibilityStatementEnabled) }
        accessibilitySeperator?.let { setViewVisible(it, FeatureFlags.isAccessibilityStatementEnabled) }
        // This row and its separator depend on a boolean from ConfigManager rather than on a
        // feature flag.
        aboutNielsenTextMenu?.let {
            setViewVisible(
                it, ConfigManager.getInstance().getBoolean("enable_nielsen_logging")
            )
        }
        nielsenSeperator?.let {
            setViewVisible(
                it, ConfigManager.getInstance().getBoolean("enable_nielsen_logging")
            )
        }
        privacyPolicyTextMenu?.let { it.paintFlags = it.paintFlags or Paint.DITHER_FLAG }
        privacyPolicyTextMenu?.let {
            setViewVisible(
                it, FeatureFlags.isPrivacyPolicyEnabled()
            )
        }
        privacyPolicySeperator?.let {
            setViewVisible(
                it, FeatureFlags.isPrivacyPolicyEnabled()
            )
        }
        // The terms row gets a listener but no visibility rule, so it stays as the layout declares
        // it.
        privacyPolicyTextMenu?.setOnClickListener(this)
        termsAndConditionTextMenu?.setOnClickListener(this)
        aboutNielsenTextMenu?.setOnClickListener(this)
        // if non null
        dnsTextMenu?.setOnClickListener(this)
        privacyDashboard?.setOnClickListener(this)
        accessibilityTextView?.setOnClickListener(this)
    }

    /**
     * true maps to VISIBLE and false to GONE, so hidden rows also give up their space; it is used
     * for every row and separator, whatever flag is passed.
     */
    fun setViewVisible(view: View, dnsEnabled: Boolean) {
        view.visibility = if (dnsEnabled) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens; an id with no
        // branch is ignored the same way.
        when (view?.id) {
            // For example, the accessibility row opens base URL + path_accessibility_statement +
            // "?isDeepLink=false"; when such a link reaches LegalOptionActivity, it reads only the
            // encoded path, so the query does not change which fragment it shows.
            R.id.mobile_legal_menu_option_accessibility_statement -> ActivityNavigator
                .openDeepLink(
                    activity,
                    DeepLinks.getBaseUrl() + DeepLinks.appContext.getString(
                        R.string.path_accessibility_statement
                    ) + "?" + "isDeepLink=false"
                )
            R.id.mobile_legal_menu_option_privacy_center -> ActivityNavigator
                .openDeepLink(
                    activity,
                    DeepLinks.getBaseUrl() + DeepLinks.appContext.getString(
                        R.string.path_privacy_center
                    ) + "?" + "isDeepLink=false"
                )
            R.id.mobile_legal_menu_option_about_nielsen -> ActivityNavigator
                .openDeepLink(
                    activity,
                    DeepLinks.getBaseUrl() + DeepLinks.appContext.getString(
                        R.string.path_about_nielsen_measurement
                    ) + "?" + "isDeepLink=false"
                )
            R.id.mobile_legal_menu_option_privacy_policy_text -> ActivityNavigator
                .openDeepLink(
                    activity,
                    DeepLinks.getBaseUrl() + DeepLinks.appContext.getString(
                        R.string.path_privacy_policy
                    ) + "?" + "isDeepLink=false"
                )
            // This is the only row whose link is not built from a path resource.
            R.id.mobile_legal_menu_option_terms_condition -> ActivityNavigator
                .openDeepLink(activity, DeepLinks.getTermsOfServiceUrl())
            // Opens the text DNS path (path_dns_text), not the link variant that
            // LegalOptionActivity also handles.
            R.id.mobile_legal_menu_option_dns -> ActivityNavigator
                .openDeepLink(
                    activity,
                    DeepLinks.getBaseUrl() + DeepLinks.appContext.getString(
                        R.string.path_dns_text
                    ) + "?" + "isDeepLink=false"
                )
        }
    }

    override fun onDestroyView() {
        // Only defers to the base class; no views are released here.
        super.onDestroyView()
    }

    /**
     * Left empty, so changes to flags or config are not applied until the view is created again.
     */
    override fun refreshUI(action: String) {}
}
