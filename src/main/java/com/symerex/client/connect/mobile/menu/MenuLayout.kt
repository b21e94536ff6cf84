/*
 * Drives a navigation-drawer panel that shows the current profile, a list of profiles to switch to
 * and a list of menu entries that open in-app deep links. onFinishInflate binds the child views,
 * attaches listeners and fills both lists, and refresh repeats the loading later. Sign-out passes
 * through a confirmation alert and a progress dialog, then an Rx chain whose result goes to
 * ProfileLogoutCallback. The companion's static helpers take the layout as a parameter, so they
 * can reach its private members. setDrawerLayout has to supply a drawer before closeDrawer or a
 * confirmed sign-out runs.
 */
package com.symerex.client.connect.mobile.menu

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amarillo.tv.platform.R
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.snackbar.Snackbar
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.login.getSmartLockStore
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.data.Profile

import app.playback.resume.StringUtils
import app.content.util.logging.Logger as MobiLog
import app.analytics.AnalyticsTracker
import app.di.recording.AppComponent
import app.mobile.client.core.common.di.profile.ProfileStateListener
import app.deeplink.ActivityNavigator
import app.deeplink.DeepLinks
import app.util.dictionary.ClientDictionary
import app.util.ChannelBlackoutUtils
import e.a.a.a.b.avatars.AvatarLoader
import e.a.a.a.b.dialog.alert.Alert
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder
import app.ui.screen.NavigationActivity
import app.ui.overlay2.InfoOverlayManager
import app.ui.profile.ProfileItemClickListener
import app.mobile.client.core.ui.drawer.DrawerMenuItem
import app.ui.profile.MenuBuilder
import app.mobile.client.core.ui.drawer.MenuItemListener
import app.mobile.client.core.ui.drawer.ProfileTags
import app.mobile.client.core.ui.drawer.SignInClickListener
import app.mobile.client.core.ui.drawer.ProfileControllerListener
import app.mobile.client.core.ui.drawer.ProfileSelectionListener
import app.mobile.client.core.ui.drawer.ProfileLogoutCallback
import app.mobile.client.core.ui.drawer.ProfileLogoutSuccess
import app.mobile.client.core.ui.drawer.ProfileLogoutError
import app.mobile.client.core.ui.drawer.LogoutCallable
import app.mobile.client.core.ui.drawer.ProfileController
import app.mobile.client.core.ui.module.ItemAdapter
import app.mobile.client.core.ui.profile.ProfileListAdapter

import java.util.ArrayList

class MenuLayout : RelativeLayout {
    /**
     * Created on the first showProgress call; dismissProgress checks isInitialized, so dismissing
     * before any dialog was shown does nothing.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Replaced on every loadProfiles call with the profile manager's current list, and the profile
     * adapter is rebuilt around it.
     */
    lateinit var loadedProfiles: List<Profile>
    lateinit var profileAdapter: ProfileListAdapter
    lateinit var menuListLayout: LinearLayout
    lateinit var profileListLayout: LinearLayout
    lateinit var profileList: ListView
    lateinit var menuItemRecycler: RecyclerView
    /**
     * Built over menuItems in onFinishInflate; setMenuItems refills that same list in place and
     * then notifies this adapter.
     */
    lateinit var menuAdapter: ItemAdapter

    /**
     * Stays null until setDrawerLayout is called. closeDrawer dereferences it with !!, while
     * onMenuItemSelected only closes it through a safe call.
     */
    @JvmField
    var drawerLayout: DrawerLayout? = null
    lateinit var signInButton: Button
    lateinit var switchUserButton: Button
    lateinit var accountImage: SimpleDraweeView

    @JvmField
    var menuBuilder: MenuBuilder = MenuBuilder()

    @JvmField
    var menuItems: MutableList<DrawerMenuItem> = ArrayList()

    @JvmField
    val loginController: LoginController = AppManager.getAppComponent().loginController()

    @JvmField
    val profileManager: ProfileManager = AppManager.getAppComponent().profileManager()

    @JvmField
    val dictionary: ClientDictionary = AppManager.getAppComponent().clientDictionary()

    /**
     * Built at construction from the app component. Its listener is assigned later, in
     * onFinishInflate.
     */
    @JvmField
    val profileController = ProfileController(
        AppManager.getAppComponent().profileManager(),
        ProfileStateListener(),
        loginController
    )

    /**
     * Set by whichever constructor ran; getActivity casts it to NavigationActivity, and dialogs
     * and drawables are created from it.
     */
    lateinit var hostContext: Context

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        hostContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        hostContext = context
    }

    constructor(context: Context) : super(context) {
        hostContext = context
    }

    /**
     * All views are bound before the edit-mode check, so the lateinit view fields are set even in
     * a layout preview.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        menuItemRecycler = findViewById(R.id.menu_item_recycler) as RecyclerView
        signInButton = findViewById(R.id.sign_in_button) as Button
        switchUserButton = findViewById(R.id.switch_user_button) as Button
        accountImage = findViewById(R.id.account_image) as SimpleDraweeView
        menuListLayout = findViewById(R.id.menu_list_layout) as LinearLayout
        profileListLayout = findViewById(R.id.profile_list_layout) as LinearLayout
        profileList = findViewById(R.id.profile_list) as ListView

        // In edit mode, listeners, profile loading and menu building are skipped.
        if (isInEditMode) {
            return
        }

        profileList.setOnItemClickListener(ProfileItemClickListener(this))
        profileController.listener = ProfileControllerListener(this)

        // Needs profileList bound first, because it installs a fresh adapter on that list.
        loadProfiles()
        signInButton.setOnClickListener(SignInClickListener(this))
        // The profile button only accepts taps once a profile is selected.
        signInButton.isClickable = profileController.isProfileSelected()

        // Reads profileListLayout's visibility to choose the arrow direction, so it must run after
        // the views are bound.
        updateSignInArrow()

        profileController.profileManager.activeProfile?.let {
            setActiveProfile(it)
        }

        val profileItemListener = ProfileSelectionListener()
        profileItemListener.listener = MenuItemListener(this)

        // The adapter has to exist before buildMenuItems, because setMenuItems calls
        // notifyDataSetChanged on it. Reversing the order would throw
        // UninitializedPropertyAccessException.
        menuAdapter = ItemAdapter(menuItems, getActivity(), profileItemListener)
        menuItemRecycler.adapter = menuAdapter

        menuItemRecycler.layoutManager = LinearLayoutManager(context)

        buildMenuItems()

        switchUserButton.text = dictionary.getString(R.string.sign_out_button_title)
        switchUserButton.visibility = View.VISIBLE
        switchUserButton.setOnClickListener(this::onSignOutClicked)
    }

    fun setDrawerLayout(drawerLayout: DrawerLayout?) {
        this.drawerLayout = drawerLayout
    }

    /**
     * Throws NullPointerException if setDrawerLayout was never called or was passed null.
     */
    fun closeDrawer() {
        drawerLayout!!.closeDrawers()
    }

    fun dismissProgress() {
        if (::progressDialog.isInitialized && progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Shows a cancelable alert whose OK button is set through retryButtonTextResId, and routes the
     * button press to onSignOutConfirmed.
     */
    fun onSignOutClicked(v: View) {
        AlertDialogBuilder().apply {
            messageResId = R.string.sign_out_message
            retryButtonTextResId = R.string.ok; closeButtonTextResId = R.string.cancel
            cancelable = true
            actionHandler = Alert.ButtonListener(this@MenuLayout::onSignOutConfirmed)
        }.show(getActivity())
    }

    /**
     * Only BUTTON_POSITIVE starts the logout; any other value leaves everything unchanged.
     */
    fun onSignOutConfirmed(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            closeDrawer()
            // When the host context is not a NavigationActivity, the drawer has already closed but
            // no logout happens.
            getActivity()?.let {
                MobiLog.getLog()
                    .log("MenuLayout", LogLevel.INFO, "User requested to logout on menu")
                showProgress(dictionary.getString(R.string.profile_logout_message))
                val controller = profileController
                val callback = ProfileLogoutCallback(this)
                // The last profile is recorded and the selected flag cleared synchronously, before
                // the asynchronous logout chain starts.
                ProfileManager.setLastLoggedInProfile()
                controller.profileManager.setProfileSelected(false)
                MobiLog.getLog().logContext.userInfo.UserInitiatedAuth = "Yes"
                MobiLog.getLog()
                    .log(ProfileTags.TAG, LogLevel.DEBUG, "User chose to log out, doing that now...")
                // onErrorComplete swallows any failure to disable auto sign-in, so LogoutCallable
                // still runs through andThen once that step finishes or fails.
                getSmartLockStore(it).disableAutoSignIn().toCompletable().onErrorComplete()
                    .andThen(rx.Completable.fromCallable(LogoutCallable(controller)))
                    .subscribe(ProfileLogoutSuccess(callback), ProfileLogoutError.INSTANCE)
            }
        }
    }

    /**
     * A host of another type is logged and mapped to null instead of letting the
     * ClassCastException escape.
     */
    private fun getActivity(): NavigationActivity? {
        return try {
            hostContext as NavigationActivity
        } catch (e: ClassCastException) {
            MobiLog.getLog()
                .log("MenuLayout", LogLevel.ERROR, "Activity not found")
            null
        }
    }

    /**
     * Reloads in the same order as onFinishInflate: profiles, then the active profile's header,
     * then the menu entries.
     */
    fun refresh() {
        loadProfiles()
        profileController.profileManager.activeProfile?.let {
            setActiveProfile(it)
        }
        buildMenuItems()
    }

    /**
     * The arrow is refreshed because its direction depends on the profile list's visibility.
     */
    fun showMenuList() {
        profileListLayout.visibility = View.GONE
        menuListLayout.visibility = View.VISIBLE
        updateSignInArrow()
    }

    /**
     * The first call creates a non-cancelable dialog with the wait title. Later calls reuse it and
     * only replace the message.
     */
    fun showProgress(message: String) {
        if (!::progressDialog.isInitialized) {
            progressDialog = ProgressDialog(hostContext)
            progressDialog.setTitle(dictionary.getString(R.string.profile_wait_message))
            progressDialog.setCancelable(false)
        }

        progressDialog.setMessage(message)
        progressDialog.show()
    }

    /**
     * Entries go in this order: parental control (logged-in only), device info, privacy
     * (conditional), help, legal. For example, logged out with both privacy flags off gives three
     * entries; logged in with privacy shown gives five.
     */
    fun buildMenuItems() {
        val builder = menuBuilder
        val items = ArrayList<DrawerMenuItem>()
        if (builder.loginController.loginStatus == LoginStatus.LoggedIn) {
            items.add(
                DrawerMenuItem(
                    R.id.menu_parental_control,
                    R.string.parental_controls_text,
                    R.drawable.menu_icon_parental_control
                )
            )
        }
        items.add(DrawerMenuItem(R.id.menu_device_info, R.string.device_info, R.drawable.menu_icon_device_info))

        // Privacy is offered when viewership data sharing or personalized ads are enabled and have text
        val sharingProfileManager = AppManager.getAppComponent().profileManager()
        val sharingDictionary = AppManager.getAppComponent().clientDictionary()
        // Privacy needs both a feature flag and non-empty dictionary text for that flag.
        var showPrivacy = FeatureFlags.viewershipDataSharingEnabled &&
                sharingDictionary.getStringOrDefault("viewership_data_sharing_text", "").isNotEmpty()
        // The personalized-ads pair is only checked when the viewership pair failed, and either
        // pair alone is enough.
        if (!showPrivacy) {
            val adsDictionary = AppManager.getAppComponent().clientDictionary()
            val adsProfileManager = AppManager.getAppComponent().profileManager()
            showPrivacy = FeatureFlags.personalizedAdsEnabled &&
                    adsDictionary.getStringOrDefault("personalized_ads_text", "").isNotEmpty()
        }
        if (showPrivacy) {
            items.add(DrawerMenuItem(R.id.menu_privacy, R.string.privacy_text, R.drawable.menu_icon_privacy))
        }

        items.add(DrawerMenuItem(R.id.menu_help, R.string.help_text, R.drawable.menu_icon_help))
        items.add(DrawerMenuItem(R.id.menu_legal, R.string.legal_text, R.drawable.menu_icon_legal))
        setMenuItems(items)
    }

    /**
     * The arrow points up while the profile list is visible and down otherwise.
     */
    fun updateSignInArrow() {
        @DrawableRes val imageId = if (profileListLayout.visibility == View.VISIBLE) {
            R.drawable.signin_arrow_up
        } else {
            R.drawable.signin_arrow_down
        }

        var drawable: Drawable? = null
        // With no profile selected the drawable stays null, which removes any arrow shown earlier.
        if (profileController.isProfileSelected()) {
            drawable = ChannelBlackoutUtils.getDrawable(hostContext, imageId)
        }

        signInButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * A new adapter is created on every call. switchProfile instead notifies whichever adapter is
     * current.
     */
    fun loadProfiles() {
        loadedProfiles = profileController.profileManager.loadedProfiles
        profileAdapter = ProfileListAdapter(loadedProfiles, hostContext)
        profileList.adapter = profileAdapter
    }

    /**
     * The nickname is replaced only when it is null or empty and is_admin_profile parses as true.
     * parseBoolean returns true only for "true" in any case, so null or other text keeps the raw
     * nickname.
     */
    private fun setActiveProfile(profile: Profile) {
        var profileName = profile.user_nick_name
        if (StringUtils.isNullOrEmpty(profileName) && java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
            profileName = dictionary.getString(R.string.admin_profile_text)
        }
        signInButton.text = profileName
        // Both accessibility strings substitute the {PROFILE_NAME} placeholder with the same name
        // shown on the button.
        signInButton.contentDescription = dictionary.getFormattedString(
            R.string.accessibility_profile_list_button,
            ImmutableMap.of("{PROFILE_NAME}", profileName)
        )
        accountImage.contentDescription = dictionary.getFormattedString(
            R.string.accessibility_profile,
            ImmutableMap.of("{PROFILE_NAME}", profileName)
        )

        AvatarLoader.loadCircularAvatar(profile, accountImage)
    }

    /**
     * The list is cleared and refilled in place rather than reassigned, so the adapter built over
     * menuItems sees the new entries.
     */
    private fun setMenuItems(items: List<DrawerMenuItem>) {
        menuItems.clear()
        menuItems.addAll(items)
        menuAdapter.notifyDataSetChanged()
    }

    companion object {
        @JvmStatic
        fun onMenuItemSelected(layout: MenuLayout, menuItem: DrawerMenuItem) {
            val activity = layout.getActivity()!!
            val drawer = layout.drawerLayout

            when (menuItem.id) {
                R.id.menu_help -> {
                    // Help, legal, privacy and device info all build base URL + path resource +
                    // "?isDeepLink=false", differing only in the path.
                    val url = DeepLinks.getBaseUrl() +
                            DeepLinks.appContext.getString(R.string.path_help) +
                            "?" +
                            "isDeepLink=false"
                    ActivityNavigator.openDeepLink(activity, url)
                }
                R.id.menu_legal -> {
                    val url = DeepLinks.getBaseUrl() +
                            DeepLinks.appContext.getString(R.string.path_legal) +
                            "?" +
                            "isDeepLink=false"
                    ActivityNavigator.openDeepLink(activity, url)

                }
                // With no active profile nothing happens. With PIN disabled the drawer closes and
                // the overlay dialog is shown; otherwise the parental-control URL opens.
                R.id.menu_parental_control -> {
                    val profile = layout.profileManager.activeProfile
                    profile?.let {
                        if (!profile.account.pin_enabled) {
                            drawer?.closeDrawer(Gravity.START)
                            InfoOverlayManager.INSTANCE.showDialog(activity)
                        } else {
                            val url = DeepLinks.getParentalControlUrl()
                            ActivityNavigator.openDeepLink(activity, url)
                        }
                    }
                }
                R.id.menu_privacy -> {
                    val url = DeepLinks.getBaseUrl() +
                            DeepLinks.appContext.getString(R.string.path_privacy_settings) +
                            "?" +
                            "isDeepLink=false"
                    ActivityNavigator.openDeepLink(activity, url)
                }
                R.id.menu_device_info -> {
                    val url = DeepLinks.getBaseUrl() +
                            DeepLinks.appContext.getString(R.string.path_device_info) +
                            "?" +
                            "isDeepLink=false"
                    ActivityNavigator.openDeepLink(activity, url)
                }
            }
        }

        @JvmStatic
        fun switchProfile(layout: MenuLayout, activeProfile: Profile) {
            layout.dismissProgress()
            AnalyticsTracker.track("Switch Profile")
            layout.setActiveProfile(activeProfile)

            // Notifies the current adapter in place instead of reloading, so loadedProfiles is not
            // fetched again here.
            layout.profileAdapter.notifyDataSetChanged()
            layout.profileListLayout.invalidate()

            // Runs the sign-in button's click listener exactly as a tap would.
            layout.signInButton.callOnClick()
            // The menu list is then forced visible and the profile list hidden, and the arrow is
            // redrawn.
            layout.showMenuList()

            // A local broadcast reaches only receivers registered in this app's process for that
            // action.
            LocalBroadcastManager.getInstance(layout.context)
                .sendBroadcast(Intent("com.symerex.mobiconnect.REFRESH_UI"))

            // The message uses user_nick_name directly, without the admin-name substitution
            // setActiveProfile applies.
            val message = layout.dictionary.getFormattedString(
                R.string.profile_switched,
                ImmutableMap.of("{PROFILE_NAME}", activeProfile.user_nick_name)
            )

            layout.getActivity()?.let {
                // 3000 is passed as a custom duration in milliseconds. The snackbar attaches to
                // the activity's main_layout view and is skipped when there is no
                // NavigationActivity.
                val snackbar = Snackbar.make(it.findViewById<View>(R.id.main_layout), message, 3000)
                snackbar.view.setBackgroundColor(
                    ChannelBlackoutUtils.getColor(
                        layout.hostContext,
                        R.color.highlight
                    )
                )
                snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(
                    ChannelBlackoutUtils.getColor(
                        layout.hostContext,
                        R.color.black
                    )
                )
                // Stretches the snackbar to the parent's width.
                snackbar.view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                snackbar.show()
            }
        }
    }
}
