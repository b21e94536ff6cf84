/*
 * Binds an image card. It loads the item's picture into the holder's image view if there is one,
 * then always runs the base presenter's content binding and the metadata binding.
 */
package app.ui.module.content.presenter

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.content.util.ContentUtils
import app.content.util.binding.ContentBinder
import app.content.util.image.PlaceholderInfo
import app.ui.module.content.ImageHolder
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/**
 * card presenter for images
 */
class ImageCardPresenter<T> : BaseCardPresenter<T>() where T : RecyclerView.ViewHolder, T : ImageHolder {

  override fun bind(content: ContentData?, cardView: T, activity: Activity?, d1: ContentBinder?) {
    val iv = cardView.imageView

    if (iv != null) {
      val imageLoader = FrescoImage.Builder(iv)
      imageLoader.setContent(content)
      // Sizes are given as integer resource ids, not pixels. The holder's title view, which may be
      // null, goes to the PlaceholderInfo listener.
      imageLoader.setSize(R.integer.card_width, R.integer.card_height)
      imageLoader.aspect = FrescoImage.ImageAspect.WALLPAPER
      imageLoader.listener = PlaceholderInfo(cardView.titleView, false)
      imageLoader.load()
    }
    bindContent(content, cardView, activity, d1)
    // This cast throws ClassCastException unless the holder also implements MetadataHolder, which
    // the generic bounds do not require.
    ContentUtils.bindMetadata(content, cardView as MetadataHolder)
  }

  override fun loadImage(content: ContentData, image: ImageView) {
    // The image is already loaded in bind(), nothing to do here.
  }
}
