/*
 * Shows a single service page built from the query parameters of the launching intent's URI.
 * onCreate binds the title view and toolbar, then loadServiceFromIntent writes the title into that
 * view and places a FeaturedServiceFragment, built with the parsed values as arguments, into the
 * child container. refreshUI runs the same load again on a DMA update, so the page is rebuilt from
 * the unchanged intent.
 */
package com.symerex.client.connect.mobile.service

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import e.a.a.a.b.dialog.alert.ErrorDialog
import app.ui.screen.NavigationActivity
import com.amarillo.tv.platform.R

class FeaturedServiceActivity : NavigationActivity() {
    private lateinit var serviceName: TextView

    override fun getScreenName(): String
        = "Service Page"

    override fun getOnErrorListener(): ErrorDialog.ErrorDismissListener?
        = null

    override fun refreshUI(action: String) {
        // A DMA update rebuilds the page from the same intent, replacing the fragment in the
        // container.
        if ("com.symerex.mobiconnect.DMA_UPDATE" == action) {
            loadServiceFromIntent()
        }
    }

    /**
     * Each value defaults to an empty string, so an intent with no URI, an opaque URI or a missing
     * parameter still yields a title and arguments; for example "?itemDisplayName=News&id=7" gives
     * title "News", ref id "7" and offer ids "".
     */
    private fun loadServiceFromIntent() {
        var serviceTitle = ""
        var serviceOfferIds = ""
        var serviceRefId = ""
        var childScreenConfig = ""
        val data = intent.getData()
        // Opaque URIs are skipped because getQueryParameter throws on them.
        if (data != null && data.isHierarchical) {
            serviceTitle = data.getQueryParameter("itemDisplayName") ?: ""
            serviceOfferIds = data.getQueryParameter("offer_ids") ?: ""
            serviceRefId = data.getQueryParameter("id") ?: ""
            childScreenConfig = data.getQueryParameter("screenConfiguration") ?: ""
        }
        serviceName.text = serviceTitle
        serviceName.contentDescription = serviceTitle
        serviceName.requestFocus()
        val bundle = Bundle()
        bundle.putString("service_offer_ids", serviceOfferIds)
        bundle.putString("service_title", serviceTitle)
        bundle.putString("service_ref_id", serviceRefId)

        // Only this key is left out when empty, so the fragment sees it absent, while the other
        // three arguments are always present, possibly as "".
        if (childScreenConfig.isNotEmpty()) bundle.putString("child_screen_config", childScreenConfig)

        val fragment: Fragment = FeaturedServiceFragment()
        fragment.arguments = bundle

        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // replace removes any fragment already in the container, so repeated loads leave only the
        // newest one; commit schedules the transaction rather than running it at once.
        fragmentTransaction.replace(R.id.featured_child_container, fragment, "")
        fragmentTransaction.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_featured_child_page)

        // serviceName must be bound before loadServiceFromIntent, which writes to it, and the
        // blank toolbar title leaves this view as the only place the name appears.
        serviceName = findViewById<TextView>(R.id.item_name)
        setupToolbar()
        toolbar.setTitle("")

        loadServiceFromIntent()
    }
}
