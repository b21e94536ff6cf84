/*
 * Shows playback options in a dialog. onCreate inflates the overlay, wraps it in
 * PlaybackOptionsOverlayViews and loads the model's assets on the io scheduler. The result or
 * error goes to action objects on the main thread. onStart shows the spinner, hides the options
 * container, makes the close button dismiss the dialog and records a screen view.
 */
package app.ui.overlay2

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.analytics.AnalyticsTracker
import app.logo.BaseDialog
import app.options.model.PlaybackOptionsModel
import app.ui.options.PlaybackOptionsState
import app.ui.options.overlay.PlaybackOptionsOverlayViews
import com.amarillo.tv.platform.R
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PlaybackOptionsDialog(activity: Activity, playbackOptionsModel: PlaybackOptionsModel, enabled: Boolean) : BaseDialog(activity) {

  companion object {
    val TAG: String = PlaybackOptionsDialog::class.java.simpleName
  }

  var overlayViews: PlaybackOptionsOverlayViews? = null

  val optionsState: PlaybackOptionsState
  val playbackOptionsModel: PlaybackOptionsModel


  init {
    optionsState = PlaybackOptionsState(enabled)
    this.playbackOptionsModel = playbackOptionsModel
    // Setting ownerActivity lets getOwnerActivity return the activity that created the dialog.
    ownerActivity = activity
  }


  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.assets_options_overlay)
    val headerLayout = findViewById<View>(R.id.playback_options_overlay_layout)
    overlayViews = PlaybackOptionsOverlayViews(headerLayout)
    // Results are observed through the main-thread scheduler, so they arrive only after show has
    // run onStart. The loading state that onStart sets is therefore already in place when the
    // actions run.
    playbackOptionsModel.assets.toSingle().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(OptionsLoadedAction(this), OptionsErrorAction(this))
  }


  public override fun onStart() {
    super.onStart()

    // Copied to a local so the null check smart-casts. It stays null only if onCreate has not
    // assigned it.
    val overlayViews = this.overlayViews

    if (overlayViews != null) {

      val optionsSpinner = overlayViews.mSpinner

      optionsSpinner.visibility = View.VISIBLE


      overlayViews.closeButton.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          dismiss()
        }
      })


      val optionsContainer = overlayViews.mOptionsContainer

      optionsContainer.visibility = View.GONE
    }

    AnalyticsTracker.trackScreen("Play Options")
  }

}
