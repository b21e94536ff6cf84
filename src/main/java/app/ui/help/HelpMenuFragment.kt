/*
 * Builds the help screen. onCreateView inflates the layout and fills the title and body from the
 * app dictionary. onResume puts focus on a remembered view, or else on the first focusable one. On
 * Android TV, onStart reports a screen name to ScreenTracker. The view cache is filled lazily in
 * onStart and emptied in onDestroyView, so no view outlives the tree it came from.
 */
package app.ui.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import app.tv.ui.fragment.BaseTvFragment
import app.content.util.ContentUtils
import app.tv.client.shared.core.tracking.ScreenTracker

class HelpMenuFragment : BaseTvFragment() {
  /**
   * Id of the view to refocus; -1 is View.NO_ID, for which findViewById returns null, so onResume
   * falls back to the first focusable view.
   */
  private var focusedViewId: Int = -1
  /**
   * Views looked up by id, kept until onDestroyView; a null entry counts as not yet found.
   */
  private var cachedViews: HashMap<Int, View?>? = null

  override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    ignoreFirstStart = false
    keyEventsEnabled = false
    val rootView = inflater.inflate(R.layout.tv_help_menu_fragment, container, false)
    val appComponent = AppManager.getAppComponent()
    val dictionary = appComponent.dictionary
    val helpTitleTextView = rootView.findViewById<TextView>(R.id.help_title)
    // Title and body text come from the dictionary by resource id, replacing whatever the layout
    // holds.
    helpTitleTextView.text = dictionary.getString(R.string.help_title)
    val helpMessageTextView = rootView.findViewById<TextView>(R.id.help_body)
    helpMessageTextView.text = dictionary.getString(R.string.help_message)
    return rootView
  }

  override fun onDestroyView() {
    super.onDestroyView()
    cachedViews?.clear()
  }

  override fun getTitle(): String = "Help"

  public override fun onResume() {
    super.onResume()
    var headingView = view?.findViewById<View>(focusedViewId)
    if (headingView != null) {
      headingView.requestFocus()
      ContentUtils.requestAccessibilityFocus(headingView)
    } else {
      // The fallback follows FOCUS_DOWN order; with no focusables, focus is left as it is.
      headingView = view?.getFocusables(View.FOCUS_DOWN)?.firstOrNull()
      headingView?.requestFocus()
    }
  }

  public override fun onStart() {
    super.onStart()
    if (AppManager.deviceType === DeviceType.ANDROID_TV) {
      val appManager = AppManager.getModels()
      val screenTracker = ScreenTracker
      if (cachedViews == null) {
        cachedViews = HashMap()
      }
      var legalTextView = cachedViews!![R.id.help_title_txt]
      if (legalTextView == null) {
        // With no view tree, nothing is cached, and the next onStart tries the lookup again.
        val rootView = view
        if (rootView != null) {
          legalTextView = rootView.findViewById(R.id.help_title_txt)
          cachedViews!![R.id.help_title_txt] = legalTextView
        }
      }
      // A missing view yields a null text, which toString turns into the string "null", and that
      // is what gets tracked.
      screenTracker.trackScreen((legalTextView as LocalizedTextView?)?.text.toString())

    }
  }

}
