/*
 * Builds the legal menu: a column of text options, each shown or hidden by a config or feature
 * flag. Clicking an option pushes a sub-screen through the host's FragmentNavigator. onViewCreated
 * wires every option to one shared click listener. That listener tells options apart by comparing
 * the clicked view with the cached view for each id, and records the id so onResume can refocus
 * that option on return. findCachedViewById memoises lookups in a map that onDestroyView clears,
 * so cached views never outlive their tree.
 */
package app.ui.legal2

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.DeviceType
import app.tv.ui.fragment.BaseTvFragment
import app.content.util.ConfigManager
import app.content.util.ContentUtils
import app.tv.client.shared.core.tracking.ScreenTracker
import app.playback.resume.FragmentNavigator
import app.playback.resume.StringUtils
import app.nielsen.NielsenManager as NielsenProxy
import app.ui.legal.PolicyFragment
import app.ui.about.AboutNielsenFragment
import app.terms.TermsOfServiceFragment
import e.a.a.a.b.dialog.alert.AlertDialogFragment
import e.a.a.a.b.dialog.alert.DialogBuilder

class LegalMenuFragment : BaseTvFragment() {
  /**
   * Id of the last clicked option; it stays -1 until a click, so onResume first falls back to the
   * first focusable view.
   */
  private var focusedViewId: Int = -1
  private var cachedViews: HashMap<Int, View?>? = null
  private val optionClickListener = object : View.OnClickListener {
    override fun onClick(view: View) {
      // Sends a focus-cleared accessibility event for the option before another screen replaces
      // the menu.
      view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
      // The id, not the view, is kept, because the id still matches after the view tree is
      // rebuilt.
      focusedViewId = view.getId()
      // Each branch compares identity with a cached view; a view matching no branch does nothing.
      if (view === findCachedViewById(R.id.tv_legal_menu_option_dns)) {
        val fragment = DnsFragment2()
        (uiFragmentInterface as FragmentNavigator).pushFragment(fragment, true)
      } else if (view === findCachedViewById(R.id.tv_legal_menu_option_privacy_center)) {
        openScreen("screen_privacy_center")
      } else if (view === findCachedViewById(R.id.tv_legal_menu_option_privacy_policy_text)) {
        openScreen("screen_privacy_policy")
      } else if (view === findCachedViewById(R.id.tv_legal_menu_option_terms_condition)) {
        (uiFragmentInterface as FragmentNavigator).pushFragment(
            TermsOfServiceFragment(),
            true
        )
      } else if (view === findCachedViewById(R.id.tv_legal_menu_option_accessibility_statement)) {
        openScreen("screen_accessibility_statement")
      } else if (view === findCachedViewById(R.id.tv_legal_menu_option_about_nielsen)) {
        // Dictionary text for the about option selects the policy screen; when that text is empty,
        // the opt-out URL decides between the about fragment and an alert.
        val text = AppManager.getAppComponent().dictionary
            .getString(R.string.about_nielsen_text)
        if (text.isNotEmpty()) {
          openScreen("screen_about_nielsen_measurement")
        } else {
          val optOutUrl = NielsenProxy.getInstance().optOutUrl
              if (StringUtils.isValidUrl(optOutUrl)) {
                (uiFragmentInterface as FragmentNavigator).pushFragment(
                    AboutNielsenFragment(),
                    true
                )
              } else{
                // A modal alert whose dismiss listener clears the option's selected state.
                val builder: DialogBuilder = AlertDialogFragment.AlertDialogBuilder()
                builder.titleResId = R.string.about_nielsen
                builder.message = "Invalid URL"
                builder.isModal = true
                builder.dismissListener = NielsenDismissListener(this@LegalMenuFragment)
                builder.show(activity)
              }
        }
      }
    }
  }

  /**
   * Sets focus and click handling of a menu option and shows or hides it together with its separator.
   */
  private fun setupMenuOption(
     view: View,
     optionTextViewId: Int,
     separatorId: Int,
     visible: Boolean
  ) {
    // The !! fails at once if the option id is missing from the passed layout.
    val optionTextView: AnimatedTextView = view.findViewById(optionTextViewId)!!
    val separator = view.findViewById<View>(separatorId)
    // Left and right focus point back at the option itself, so horizontal D-pad moves stay on it.
    optionTextView.setNextFocusLeftId(optionTextView.getId())
    optionTextView.setNextFocusRightId(optionTextView.getId())
    optionTextView.setOnClickListener(optionClickListener)
    // GONE rather than INVISIBLE, so a hidden option and its separator take no space.
    val visibility = if (visible) View.VISIBLE else View.GONE
    optionTextView.setVisibility(visibility)
    separator.setVisibility(visibility)
  }

  /**
   * Opens PolicyFragment, passing the screen name as a fragment argument under
   * screen_name_argument_key.
   */
  private fun openScreen(screenName: String) {
    val policyFragment = PolicyFragment()
    val arguments = Bundle()
    arguments.putString("screen_name_argument_key", screenName)
    policyFragment.setArguments(arguments)
    (uiFragmentInterface as FragmentNavigator).pushFragment(policyFragment, true)
  }

  override fun getTitle(): String = "Legal"

  public override fun onCreateView(
      inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    keyEventsEnabled = false
    return inflater.inflate(R.layout.tv_legal_menu_fragment, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Clearing the cache means that, after a rebuild, lookups search the new tree instead of
    // returning views of the destroyed one.
    cachedViews?.clear()
  }

  /**
   * Options are set up here rather than in onCreateView because findCachedViewById needs getView()
   * to be non-null.
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // The about option is shown only when ConfigManager enables the key passed here.
    setupMenuOption(
        view, R.id.tv_legal_menu_option_about_nielsen,
        R.id.tv_legal_menu_option_about_nielsen_separator,
        ConfigManager.getInstance()
            .isEnabled("enable_nielsen_logging")
    )
    // The terms option skips setupMenuOption: it is always made visible, and gets the listener and
    // left/right focus by hand, so no flag hides it.
    if (findCachedViewById(R.id.tv_legal_menu_option_terms_condition) != null) {
      findCachedViewById(R.id.tv_legal_menu_option_terms_condition)
          ?.setVisibility(View.VISIBLE)
    }
    val termsTextView =
        findCachedViewById(R.id.tv_legal_menu_option_terms_condition) as AnimatedTextView?
    if (termsTextView != null) {
      termsTextView.setOnClickListener(optionClickListener)
    }
    val termsAndConditionOption =
        findCachedViewById(R.id.tv_legal_menu_option_terms_condition) as AnimatedTextView
    termsAndConditionOption.setNextFocusLeftId(termsAndConditionOption.getId())
    termsAndConditionOption.setNextFocusRightId(termsAndConditionOption.getId())
    setupMenuOption(
        view, R.id.tv_legal_menu_option_accessibility_statement,
        R.id.tv_legal_menu_option_accessibility_statement_separator,
        FeatureFlags.isLegalOptionsEnabled()
    )
    setupMenuOption(
        view, R.id.tv_legal_menu_option_dns, R.id.tv_legal_menu_option_dns_separator,
        FeatureFlags.isLegalOptionsEnabled()
    )
    setupMenuOption(
        view, R.id.tv_legal_menu_option_privacy_center,
        R.id.tv_legal_menu_option_privacy_center_separator,
        FeatureFlags.isPrivacyCenterEnabled()
    )
    // Cast without a null check, so the privacy policy view must exist in the layout.
    val textView =
        findCachedViewById(R.id.tv_legal_menu_option_privacy_policy_text) as AnimatedTextView
    // DITHER_FLAG is OR-ed in, keeping the paint flags already set.
    textView.setPaintFlags(textView.getPaintFlags() or Paint.DITHER_FLAG)
    setupMenuOption(
        view, R.id.tv_legal_menu_option_privacy_policy_text,
        R.id.tv_legal_menu_option_privacy_policy_separator,
        FeatureFlags.isPrivacyPolicyEnabled()
    )
  }

  public override fun onResume() {
    super.onResume()
    // Refocuses the option clicked before leaving. If there is none, the first focusable in
    // FOCUS_DOWN order gets focus, without an accessibility focus request.
    var view = getView()?.findViewById<View>(focusedViewId)
    if (view != null) {
      view.requestFocus()
      ContentUtils.requestAccessibilityFocus(view)
    } else {
      view = getView()?.getFocusables(View.FOCUS_DOWN)?.firstOrNull()
      view?.requestFocus()
    }
  }

  override fun onStart() {
    super.onStart()
    // Android TV only: the legal title text is tracked as the screen name, or the string "null" if
    // that view is absent.
    if (AppManager.deviceType === DeviceType.ANDROID_TV) {
      val appManager = AppManager.getModels()
      val screenTracker = ScreenTracker
      var legalTextView = findCachedViewById(R.id.tv_Legal_menu_legal_text)
      screenTracker.trackScreen((legalTextView as LocalizedTextView?)?.text.toString())
    }
  }

  /**
   * Looks up a view of the fragment's layout, remembering it until the view is destroyed.
   */
  fun findCachedViewById(id: Int): View? {
    // Created lazily, since onDestroyView only clears the map and never drops it.
    if (cachedViews == null) {
      cachedViews = HashMap()
    }
    var view = cachedViews!![id]
    // A cached null counts as a miss, so an id absent from the layout is searched again on every
    // call.
    if (view == null) {
      // Returns null and caches nothing when there is no view tree, whether before onCreateView
      // returns or after the view is destroyed.
      val rootView = getView() ?: return null
      view = rootView.findViewById(id)
      cachedViews!![id] = view
    }
    return view
  }
}
