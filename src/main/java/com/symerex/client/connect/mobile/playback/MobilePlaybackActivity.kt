/*
 * Reuses the details screen's layout and player for bare playback. loadPage fetches the item from
 * refId and refType once, publishes it as currentContent and starts the inline player, while the
 * page's background and refresh hooks do nothing. A child appearing in the inline player's parent
 * finishes the screen, and a failed fetch shows a deep-link error whose dismissal finishes it too.
 */
package com.symerex.client.connect.mobile.playback

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.content.util.ContentUtils
import app.shared.client.lib.mobile.details.DetailsActivity
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.alert.ErrorType
import e.a.a.a.b.dialog.alert.ErrorDialog
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.Subscription

/**
 * The phone's player screen for a play link (.../tv/play/<channel|program|vod|recording|shared>/<id>):
 * loads the link's item and plays it full screen in the page's phone player, with its controls.
 * Back or Close leaves the player and the screen; an item that can't be had shows the link error.
 */
class MobilePlaybackActivity : DetailsActivity() {

    private var contentSubscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.movie_details)
        initCommon()
        initToolbar()
        // The player's Close puts it back on the page: this screen has no page, so it closes too.
        findViewById<ViewGroup>(R.id.inline_player_parent).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) = finish()
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
    }

    /** Loads the item once; on a later start the player resumes on its own. */
    override fun loadPage() {
        // Content already loaded means a restart rather than a new link, so nothing is fetched
        // again.
        if (currentContent != null) {
            return
        }
        showLoading(true)
        // An earlier fetch still running is cancelled so only one result is applied.
        contentSubscription?.unsubscribe()
        contentSubscription = ContentUtils.fetchContent(refId, refType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ content ->
                    showLoading(false)
                    currentContent = content
                    // getData returns currentContent, so it is set before anything here asks for
                    // the data.
                    onDetailsChanged()
                    playInline(content)
                }, {
                    showLoading(false)
                    val error = ErrorDialog.ErrorDialogBuilder(ErrorType.DEEPLINK_ERROR)
                    error.errorListener = ErrorDialog.ErrorDismissListener { finish() }
                    error.show(this)
                })
    }

    override fun bindBackgroundViews() {}

    override fun setToolbarTitle(title: String?) = setPageTitle(title)

    override fun getData(): Any? = currentContent

    override fun getScreenName(): String = "Media Player"

    override fun refreshUI(action: String?) {}

    override fun onBackPressed() {
        // The player gets the back press first, then the screen closes whatever the player did.
        inlinePlayer?.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Cancels a fetch still running so its callbacks don't touch a destroyed screen.
        contentSubscription?.unsubscribe()
        super.onDestroy()
    }
}
