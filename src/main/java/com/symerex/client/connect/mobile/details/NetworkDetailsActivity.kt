/*
 * Opens a network detail page from a link and hosts the page body in a FeaturedNetworkFragment.
 * onCreate takes the network id from the last path segment of the link and reads an optional
 * display name and screen configuration from its query. The display name goes into the header
 * text, and the id and configuration go into the fragment's argument bundle. refreshUI passes each
 * refresh action on to every hosted BaseFragment.
 */
package com.symerex.client.connect.mobile.details

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import e.a.a.a.b.dialog.alert.ErrorDialog
import app.content.util.logging.Logger as MobiLog
import app.ui.screen.BaseFragment
import app.ui.screen.NavigationActivity
import app.ui.playback.NetworkLogoCallback
import app.playback.resume.StringUtils
import com.amarillo.tv.platform.R
import com.symerex.client.connect.mobile.FeaturedNetworkFragment

class NetworkDetailsActivity : NavigationActivity() {
    /**
     * This is a lateinit property that onCreate binds, so reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var networkLogo: ImageView
    private lateinit var networkName: TextView

    override fun getScreenName(): String
        = "DetailPage/Network"

    override fun getOnErrorListener(): ErrorDialog.ErrorDismissListener?
        = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, or they return nothing.
        setContentView(R.layout.activity_featured_child_page)

        networkLogo = findViewById(R.id.network_logo)
        networkName = findViewById(R.id.item_name)

        setupToolbar()
        toolbar.title = ""

        val intent = intent
        val data = intent.data
        // With no link data, all three values stay empty and the fragment gets an empty "network".
        // For example, a link ending in /abc?itemDisplayName=ABC gives the id "abc" and the header
        // "ABC".
        var itemName = ""
        var itemDisplayName = ""
        var itemScreenConfig = ""
        if (data != null) {
            // The network id is the last path segment of the link
            val segments = StringUtils.toSegmentList(data.pathSegments)
            if (StringUtils.isNotEmpty(segments)) {
                itemName = segments[segments.size - 1]
            }
            // Uri.getQueryParameter throws on opaque URIs, so this check is needed. For an opaque
            // link, the display name stays empty and does not fall back to the id.
            if (data.isHierarchical) {
                itemDisplayName = data.getQueryParameter("itemDisplayName") ?: itemName
                itemScreenConfig = data.getQueryParameter("screenConfiguration") ?: ""
            }
        }
        networkName.text = itemDisplayName
        networkName.contentDescription = itemDisplayName
        networkName.requestFocus()

        val arguments = Bundle()
        arguments.putString("network", itemName)
        // The configuration key is added only when it has a value, so the fragment can tell that
        // it is absent.
        if (itemScreenConfig.isNotEmpty()) {
            arguments.putString(
                "child_screen_config",
                itemScreenConfig
            )
        }

        val fragment = FeaturedNetworkFragment(
            NetworkLogoCallback(this)
        )
        fragment.arguments = arguments
        // The fragment is placed on every onCreate, replacing any fragment restored after a
        // configuration change.
        supportFragmentManager.beginTransaction()
            .replace(R.id.featured_child_container, fragment, "")
            .commit()
    }

    public override fun onResume() {
        // The tracked content data is cleared before the base class resumes.
        MobiLog.getLog().contentTracker.updateContentData(null)
        super.onResume()
    }

    override fun refreshUI(action: String?) {
        val fragmentList = supportFragmentManager.fragments
        // Fragments that are not BaseFragment are skipped.
        for (fragment in fragmentList) {
            if (fragment is BaseFragment) {
                (fragment as BaseFragment).refreshUI(action)
            }
        }
    }
}
