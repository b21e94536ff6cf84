/*
 * Shows at most one synopsis dialog at a time: a new show dismisses the previous one, held in
 * dialog. Each popup registers lifecycle callbacks that dismiss it when its own activity is
 * destroyed. Its dismiss listener unregisters them, and clears dialog only if dialog still points
 * to that popup.
 */
package app.shared.client.lib.mobile.popups

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData

/** The full synopsis of an item, over its details page, with a close button. */
object DescriptionPopup {
    var dialog: Dialog? = null

    fun show(activity: Activity, content: ContentData, anchor: View?) {
        // A finishing activity is about to be destroyed, so it gets no dialog.
        if (activity.isFinishing) {
            return
        }
        // Dismissing runs the old popup's dismiss listener, which unregisters its callbacks and
        // nulls dialog. dialog is set to the new popup below.
        dialog?.dismiss()
        val popup = Dialog(activity)
        popup.setContentView(R.layout.description_popup)
        popup.findViewById<TextView>(R.id.popup_title).text = content.title ?: content.name
        popup.findViewById<TextView>(R.id.popup_description).text = content.description ?: ""
        popup.findViewById<View>(R.id.popup_close).setOnClickListener { popup.dismiss() }
        val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(a: Activity) {
                // The identity check keeps the destruction of other activities from closing this
                // popup.
                if (a === activity) popup.dismiss()
            }
            override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
        }
        // Registered per popup and removed in its dismiss listener, so every way of closing,
        // whether the button, the activity's destruction or a replacement, also unregisters.
        activity.application.registerActivityLifecycleCallbacks(callbacks)
        popup.setOnDismissListener {
            activity.application.unregisterActivityLifecycleCallbacks(callbacks)
            // The check keeps an older popup's late dismissal from clearing a newer popup.
            if (dialog === popup) dialog = null
        }
        dialog = popup
        popup.show()
    }
}
