/*
 * Receives the network's content once and loads its logo into the details activity's networkLogo
 * view. If the content cannot be loaded, the error is logged at debug level instead.
 */
package app.ui.playback

import app.content.util.logging.Logger
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.mobile.details.NetworkDetailsActivity
import com.symerex.client.rest.data.ImageData
import rx.SingleSubscriber

/**
 * Loads the network logo into the details screen once its content is available.
 */
class NetworkLogoCallback(val activity: NetworkDetailsActivity) : SingleSubscriber<Any?>() {

  override fun onError(e: Throwable) {
    Logger.getInstance().log("NetworkDetails", EventConstants.LogLevel.DEBUG, "Failed to load network logo: " + e.toString())
  }


  override fun onSuccess(content: Any?) {
    // A null value leaves the logo untouched. Any non-null value that is not ContentData makes
    // this cast throw.
    val item = content as ContentData?

    if (item != null) {
      // The item's id and url are wrapped as thumbnail image data. BlackoutRangeChecker gets the
      // activity and serves as the load listener.
      val imageData = ImageData(item.id, item.url, "thumbnail")

      val networkLogo = activity.networkLogo

      val imageLoader = FrescoImage.Builder(networkLogo)

      imageLoader.setSize(R.integer.logo_width, R.integer.logo_height)
      imageLoader.setImageData(imageData)
      imageLoader.listener = BlackoutRangeChecker(activity)
      imageLoader.load()
    }
  }
}
