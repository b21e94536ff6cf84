/*
 * Waits on its shell layout until the startup callback. It then picks the next screen, writes a
 * status line naming the loaded profiles or the signed-out state, and forwards the launch intent's
 * link and deep_link_url extra. Targets are class-name strings, started through explicit
 * ComponentNames in this package.
 */
package com.symerex.client.connect.mobile

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.deeplink.ActivityNavigator
import app.deeplink.DeepLinks
import app.tv.client.shared.core.appstate.StartupScreen
import app.tv.client.shared.core.managers.RefreshableScreen
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

/**
 * The launcher: shows itself while the app lifecycle runs the startup sequence, then hands over,
 * with the deep link it was started with, to the TV screen on a TV device, else to sign-in when
 * signed out or to the main screen (or, signed in, to the screen that takes the link).
 */
class MainShellActivity : AppCompatActivity(), RefreshableScreen, StartupScreen {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_shell)
    }

    override fun onStartupFinished() {
        val component = AppManager.getAppComponent()
        val signedIn = component.loginController().authController.isAuthenticated()
        // The TV check comes first, so a TV device goes to the TV screen even when signed out.
        val target = when {
            AppManager.isTvDevice() -> TV_ACTIVITY
            !signedIn -> LOGIN_ACTIVITY
            else -> MAIN_ACTIVITY
        }
        findViewById<TextView>(R.id.shell_status)?.text = if (signedIn)
            // A profile without a nickname adds an empty name to the comma-separated list.
            getString(R.string.shell_profiles, component.profileManager().getLoadedProfiles().joinToString { it.user_nick_name ?: "" })
        else getString(R.string.shell_signed_out)
        // Signed in, a link that no tab takes opens the screen that its intent filter gives it.
        val screen = intent.data?.let { packageManager.resolveActivity(Intent(Intent.ACTION_VIEW, it).setPackage(packageName), 0) }
        // Only the main-screen case uses the resolved screen, and resolution is limited to this
        // package. The sign-in and TV screens always get a plain intent without an action.
        val next = if (target == MAIN_ACTIVITY && screen != null) Intent(Intent.ACTION_VIEW).setComponent(ComponentName(packageName, screen.activityInfo.name))
        else Intent().setComponent(ComponentName(packageName, target))
        intent.data?.let { next.data = it }
        intent.getStringExtra("deep_link_url")?.let { next.putExtra("deep_link_url", it) }
        // A profile still to be chosen comes first: the profile screen opens the link after the choice.
        if (next.action == Intent.ACTION_VIEW && component.profileManager().isProfileSelectionNeeded) {
            ActivityNavigator.navigateWithIntent(this, DeepLinks.getProfileSelectionUrl(), null, 0,
                Intent().putExtra("deep_link_url", intent.data.toString()))
        } else startActivity(next)
    }

    companion object {
        const val LOGIN_ACTIVITY = "com.symerex.client.connect.mobile.login.LoginActivity"
        const val MAIN_ACTIVITY = "com.symerex.client.connect.mobile.MainActivity"
        const val TV_ACTIVITY = "com.symerex.client.connect.tv.TvMainActivity"
    }
}
