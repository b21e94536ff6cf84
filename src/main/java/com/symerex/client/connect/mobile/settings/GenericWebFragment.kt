/*
 * Loads one of three legal web pages through BaseWebFragment, picking the URL and the screen name
 * from a key in the fragment arguments. onCreateView stores the key before delegating to the base
 * class, and getArgs and getScreenName both switch on it.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.webview.BaseWebFragment

class GenericWebFragment : BaseWebFragment() {

    /**
     * Null until onCreateView runs, and stays null when there are no arguments or no key.
     */
    private var screenName: String? = null

    /**
     * Returns the correct url to be displayed on the web view
     *
     * @return bundle that will contain the correct web view url that will be loaded
     */
    @Override
    public override fun getArgs(): Bundle {
        val bundle = Bundle()
        // A null or unknown key leaves the bundle empty, with no webViewUrl entry; for example
        // "screen_privacy_center" maps to the privacy_center_url dictionary string.
        when (screenName) {
            "screen_privacy_policy" -> {
                bundle.putString("webViewUrl", AppManager.getAppComponent().clientDictionary().getString(R.string.privacy_policy_link_url))
            }
            "screen_terms_and_condition" -> {
                bundle.putString("webViewUrl", AppManager.getAppComponent().clientDictionary().getString(R.string.terms_of_service_url))
            }
            "screen_privacy_center" -> {
                bundle.putString("webViewUrl", AppManager.getAppComponent().clientDictionary().getString(R.string.privacy_center_url))
            }
        }
        return bundle
    }

    override fun getScreenName(): String {
        // Unknown or missing keys report the class name, "GenericWebFragment".
        var name = this.javaClass.simpleName
        when (screenName) {
            "screen_privacy_policy" -> name = "Settings/Legal/Privacy Policy"
            "screen_terms_and_condition" -> name = "Terms of Service"
            "screen_privacy_center" -> name = "Settings/Legal/Privacy Center"
        }
        return name
    }

    @Override
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val args: Bundle? = arguments
        // Stored before calling super so the key is already set if the base view creation calls
        // getArgs or getScreenName.
        screenName = args?.getString("screen_name_argument_key")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun refreshUI(action: String) {

    }
}
