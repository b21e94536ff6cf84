package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.webview.BaseWebFragment

class DnsWebFragment : BaseWebFragment() {

    /**
     * Returns the correct url to be displayed on the web view
     *
     * @return bundle that will contain the correct web view url that will be loaded
     */
    @Override
    public override fun getArgs(): Bundle {
        // The URL comes from the client dictionary, so it can differ per client without a code
        // change.
        val bundle = Bundle()
        val clientDictionary = AppManager.getAppComponent().clientDictionary()
        bundle.putString("webViewUrl", clientDictionary.getString(R.string.dns_learn_more_link))
        return bundle
    }

    override fun getScreenName(): String {
        return "Do Not Sell"
    }

    override fun refreshUI(action: String) {

    }
}
