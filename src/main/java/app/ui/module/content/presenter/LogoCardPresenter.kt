/*
 * Loads content logos for cards. Unlike the image card presenter, it overrides only loadImage and
 * leaves binding to the base presenter. The logo is sized from the logo dimension resources, uses
 * the LOGO aspect and has no load listener.
 */
package app.ui.module.content.presenter

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.module.content.ImageHolder
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/**
 * Card presenter that loads content logos.
 */
class LogoCardPresenter<T> : BaseCardPresenter<T>() where T : RecyclerView.ViewHolder, T : ImageHolder {

  override fun loadImage(content: ContentData, image: ImageView) {
    val imageLoader = FrescoImage.Builder(image)
    imageLoader.setContent(content)
    imageLoader.setSize(R.integer.logo_width, R.integer.logo_height)
    imageLoader.aspect = FrescoImage.ImageAspect.LOGO
    imageLoader.load()
  }
}
