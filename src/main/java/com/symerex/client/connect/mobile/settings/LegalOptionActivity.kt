/*
 * Shows one legal or privacy screen, chosen by the path of the launching intent's data URI.
 * showFragmentForPath maps that path to a title resource and a fragment. It then sets up or hides
 * the toolbar according to the show_action_bar extra read in onCreate, and puts the fragment into
 * the container. The chosen fragment is kept in currentFragment, which then supplies the screen
 * name and can block back navigation. refreshUI reruns the same lookup and replaces the shown
 * fragment with a new instance.
 */
package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.di.recording.AppComponent
import e.a.a.a.b.dialog.alert.ErrorDialog
import app.ui.screen.BaseFragment
import app.ui.screen.NavigationActivity
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

class LegalOptionActivity : NavigationActivity() {

    /**
     * Read from the intent in onCreate before the first lookup; it stays true unless the extra is
     * present and false.
     */
    var showActionBar = true
    /**
     * Stays null until a path matches, so screen naming and back handling fall back to the
     * activity's own behaviour.
     */
    var currentFragment: BaseFragment? = null

    override fun getScreenName(): String {
        // For example, an unmatched path leaves currentFragment null, so the name is the simple
        // class name "LegalOptionActivity".
        return currentFragment?.getScreenName() ?: this::class.java.simpleName
    }

    /**
     * The returned fragment learns which content to load only through the screen_name_argument_key
     * argument; the accessibility statement fragment below uses the same key.
     */
    fun createWebFragment(screenName: String): GenericWebFragment {
        return GenericWebFragment().apply {
            arguments = Bundle().apply {
                putString("screen_name_argument_key", screenName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookup, because the transaction targets
        // fragment_container and the hidden-toolbar branch looks up the toolbar view.
        setContentView(R.layout.activity_with_fragment_container)
        intent?.let {
            // A missing extras bundle also yields true.
            showActionBar = it.extras?.getBoolean("show_action_bar", true)
                ?: true
        }
        showFragmentForPath()
    }

    override fun onBackPressed() {
        // the current fragment can block back navigation
        if (currentFragment?.backPressEnabled == false) {
            return
        }
        super.onBackPressed()
    }

    fun showFragmentForPath() {
        var fragmentData = intent?.data
        // encodedPath excludes the query, so a link ending in ?isDeepLink=false matches the same
        // branch as one without it; a null URI or path matches no branch.
        val path = fragmentData
            ?.encodedPath
        // The first branch whose resource string equals the path wins; else gives null, in which
        // case no fragment is shown and the toolbar is left untouched.
        val fragmentInfo = when (path) {
            getString(R.string.path_about_nielsen_measurement) -> {
                Pair(R.string.about_nielsen, AboutNielsenFragment())
            }
            getString(R.string.path_terms_of_service) -> {
                // use old terms as fallback if dictionary key is not present or empty.
                val termsUrl =
                    (AppManager.appComponent as AppComponent).clientDictionary()
                        .getValue("terms_of_service_url")
                // The URL value itself is not passed on; it only decides between the local terms
                // fragment and the web fragment, which loads by screen name.
                if (termsUrl.isNullOrEmpty()) {
                    Pair(R.string.terms_of_service, TermsFragment())
                } else {
                    Pair(
                        R.string.terms_of_service, createWebFragment("screen_terms_and_condition")
                    )
                }
            }
            getString(R.string.path_terms_agreement) -> {
                Pair(R.string.terms_of_service, TermsOfServiceAgreementFragment())
            }
            getString(R.string.path_privacy_policy) -> {
                Pair(R.string.privacy_policy, createWebFragment("screen_privacy_policy"))
            }
            getString(R.string.path_dns_text) -> {
                Pair(R.string.dns_personal_text, DnsFragment())
            }
            getString(R.string.path_dns_link) -> {
                Pair(R.string.dns_personal_text, DnsWebFragment())
            }
            getString(R.string.path_privacy_center) -> {
                Pair(R.string.privacy_center, createWebFragment("screen_privacy_center"))
            }
            getString(R.string.path_accessibility_statement) -> {
                val genericTitleDescriptionFragment = GenericTitleDescriptionFragment().apply {
                    arguments = Bundle().apply {
                        putString("screen_name_argument_key", "screen_accessibility_statement")
                    }
                }
                Pair(R.string.accessibility_statement, genericTitleDescriptionFragment)
            }
            getString(R.string.path_viewership_data_agreement) -> {
                Pair(R.string.viewership_data_sharing, ViewershipDataAgreementFragment())
            }
            getString(R.string.path_personalized_ads_agreement) -> {
                Pair(R.string.personalized_ads, PersonalizedAdsAgreementFragment())
            }
            getString(R.string.path_privacy_settings) -> {
                Pair(R.string.privacy_text, PrivacyMenuFragment())
            }
            else -> {
                null
            }
        }
        // first supplies the title resource looked up in the client dictionary; second is the
        // fragment to show.
        fragmentInfo?.let {
            if (showActionBar) {
                val titleResourceId = it.first
                setupToolbar()
                supportActionBar?.let { actionBar ->
                    actionBar.setDisplayHomeAsUpEnabled(true)
                    actionBar.title = (AppManager.appComponent as AppComponent)
                        .clientDictionary().getText(titleResourceId)
                }
            } else {
                // With the action bar off, both the support action bar and the toolbar view are
                // hidden, the toolbar with GONE so it takes no space.
                supportActionBar?.hide()
                findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
                    toolbar.visibility = View.GONE
                }
            }
            // The cast lets the fragment be stored as currentFragment for back handling and screen
            // naming.
            val fragment = it.second as BaseFragment
            currentFragment = fragment
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // replace removes whatever the container holds, so a refreshUI call swaps in a fresh
            // instance rather than stacking one, and no back stack entry is added.
            fragmentTransaction.replace(R.id.fragment_container, fragment, null)
            fragmentTransaction.commit()
        }
    }

    override fun refreshUI(action: String?) {
        // Resolves again from the same intent, recreating the fragment and setting the toolbar
        // title again.
        showFragmentForPath()
    }

    override fun getOnErrorListener(): ErrorDialog.ErrorDismissListener? {
        return null
    }
}
