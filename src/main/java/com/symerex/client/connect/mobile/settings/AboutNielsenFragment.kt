/*
 * Displays the Nielsen opt-out page on top of BaseWebFragment, passing the URL from the Nielsen
 * manager singleton under the webViewUrl key, and warns the user with a modal alert when that URL
 * is not valid.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import app.nielsen.NielsenManager as NielsenProxy
import e.a.a.a.b.dialog.alert.AlertDialogFragment
import e.a.a.a.b.dialog.alert.DialogBuilder
import app.playback.resume.StringUtils
import com.amarillo.tv.platform.R
import com.symerex.client.connect.mobile.webview.BaseWebFragment

class AboutNielsenFragment : BaseWebFragment() {

    /**
     * Read once when the fragment is constructed and never updated, since it is a val.
     */
    private val url = NielsenProxy.getInstance().getOptOutUrl()

    public override fun getArgs(): Bundle {
        val bundle = Bundle()
        bundle.putString("webViewUrl", url)
        return bundle
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Checked on every change to visible, so the alert can appear each time the page is shown
        // with a bad URL.
        if (isVisibleToUser) {
            if (!StringUtils.isValidUrl(url)) {
                val dialogBuilder: DialogBuilder = AlertDialogFragment.AlertDialogBuilder()
                dialogBuilder.titleResId = R.string.about_nielsen
                dialogBuilder.message = "Invalid URL"
                dialogBuilder.isModal = true
                dialogBuilder.showDefault()
            }
        }
    }

    override fun getScreenName(): String {
        return "Settings/Legal/About Nielsen"
    }

    override fun refreshUI(action: String) {

    }
}
