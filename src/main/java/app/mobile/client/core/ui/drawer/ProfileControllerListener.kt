/*
 * Its callbacks arrive on the main thread because ProfileController observes there, so both may
 * touch the menu's views directly.
 */
package app.mobile.client.core.ui.drawer

import app.mobile.client.core.common.di.profile.ProfileStateListener
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.rest.data.Profile
import e.a.a.a.b.dialog.alert.ErrorDialog

/**
 * The side menu's profile listener: a switched profile updates the menu (MenuLayout.switchProfile:
 * name, avatar, snackbar, refresh broadcast); a failed switch closes the progress and shows the error.
 */
class ProfileControllerListener(private val layout: MenuLayout) : ProfileStateListener() {
    override fun onProfileSwitched(profile: Profile) {
        MenuLayout.switchProfile(layout, profile)
    }

    /**
     * The spinner is removed and the entry list restored before the error dialog opens over the
     * menu.
     */
    override fun onProfileSwitchFailed(error: Throwable) {
        layout.dismissProgress()
        layout.showMenuList()
        // The safe cast yields null when the layout's context is not an Activity.
        val activity = layout.context as? android.app.Activity
        ErrorDialog.ErrorDialogBuilder(error).show(activity)
    }
}
