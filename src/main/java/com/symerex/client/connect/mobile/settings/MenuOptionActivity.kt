/*
 * Shows one settings submenu, chosen by the path of the intent's data URI and matched against path
 * strings from the client dictionary. Each match sets the screen name that getScreenName reports,
 * a toolbar title and the fragment placed in the container. An unmatched path shows nothing and
 * leaves the screen name as it was. refreshUI repeats the lookup.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import app.di.recording.AppComponent
import e.a.a.a.b.dialog.alert.ErrorDialog
import app.util.dictionary.ClientDictionary
import app.ui.screen.NavigationActivity
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.parental.ParentalControlOptionFragment

class MenuOptionActivity : NavigationActivity() {

    override fun getScreenName(): String {
        // Reflects the last matched path, since only the branches of showMenuFragment assign it.
        return screenName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_with_fragment_container)
        showMenuFragment()
    }

    fun showMenuFragment() {
        // Path strings come from the dictionary's getString, not from the activity's own
        // resources.
        val strings: ClientDictionary = (AppManager.appComponent as AppComponent).clientDictionary()
        val path = intent?.data?.encodedPath
        val menuOptionInfo = when (path) {
            strings.getString(R.string.path_device_info) -> {
                screenName = "Device Info"
                Pair(R.string.device_info, AboutFragment())
            }
            strings.getString(R.string.path_parental_control) -> {
                screenName = "Parental Controls"
                Pair(R.string.parental_controls_text, ParentalControlOptionFragment())
            }
            strings.getString(R.string.path_legal) -> {
                screenName = "Legal"
                Pair(R.string.legal_text, LegalOptionFragment())
            }
            strings.getString(R.string.path_help) -> {
                screenName = "Help"
                Pair(R.string.help_text, HelpFragment())
            }
            else -> {
                null
            }
        }
        menuOptionInfo?.let {
            val titleResourceId = it.first
            setupToolbar()
            val dictionary = (AppManager.appComponent as AppComponent).clientDictionary()
            val headingText = dictionary.getText(titleResourceId)
            // For the legal menu this is the legal heading text, a space, then the dictionary's
            // accessibility heading text.
            val contDescription = headingText + " " + dictionary.getText(R.string.accessibility_heading)
            supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.title = headingText
                // The guard avoids getChildAt(0) returning null on an empty toolbar, which would
                // make the assignment fail.
                if (toolbar.childCount > 0) {
                    toolbar.getChildAt(0).contentDescription = contDescription
                }
            }
            val fragment = it.second
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // replace discards the previous submenu fragment, so refreshUI leaves a single new
            // instance.
            fragmentTransaction.replace(R.id.fragment_container, fragment, null)
            fragmentTransaction.commit()
        }
    }

    override fun refreshUI(str: String?) {
        showMenuFragment()
    }

    override fun getOnErrorListener(): ErrorDialog.ErrorDismissListener? {
        return null
    }
}
