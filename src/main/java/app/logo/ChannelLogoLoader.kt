/*
 * Shows channel and network logos in image views. Channel logos go through FrescoImage with the
 * channel's content data as source. Network logos are first resolved to a name from the content's
 * network list, then fetched through the channel logo service and handed to LogoImageTarget on the
 * main thread. Each static entry point creates a fresh LogoHelper, so no state carries over
 * between loads. When no logo exists the view is hidden, mostly as INVISIBLE so its layout space
 * is kept.
 */
package app.logo

import android.view.View
import android.widget.ImageView
import com.amarillo.tv.platform.R
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.util.FrescoImage
import app.ContentDataFactory
import app.channel.model.Channel
import app.images.ImageSchedulers
import app.playback.resume.StringUtils
import java.util.Locale

/**
 * Utility class for channel logo loading.
 */
object ChannelLogoLoader {
  @JvmField
  val TAG = "l"

  @JvmStatic
  fun loadChannelLogo(channel: Channel, imageView: ImageView) {
    val contentData = ContentDataFactory.fromChannel(channel)
    // A channel without a logo value leaves the view INVISIBLE rather than GONE, so surrounding
    // layout does not shift.
    if (StringUtils.hasValue(channel.logo)) {
      imageView.visibility = View.VISIBLE

      val frescoImage = FrescoImage.Builder(imageView)
      frescoImage.setSize(R.integer.epg_channel_logo_width, R.integer.epg_channel_logo_height)
      val logoImage = frescoImage.setSource(contentData, "thumbnail", true)
      logoImage.aspect = FrescoImage.ImageAspect.LOGO
      logoImage.load()

    } else {
      imageView.visibility = View.INVISIBLE
    }
  }

  /**
   * Loads channel logo to the [SimpleDraweeView] from the channel id.
   */
  @JvmStatic
  fun loadChannelLogoById(channelId: String, draweeImageView: SimpleDraweeView) {
    val channelRepository = AppManager.getModels().channelRepository
    // Triggers the repository loader before the lookup; if the id is still unknown, the view is
    // left untouched.
    channelRepository.loader.load()

    val channel = channelRepository.getChannel(channelId, EpgDmaManager.EpgDmaMode.Default)
    if (channel != null) {

      val hierarchy = draweeImageView.hierarchy
      // FIT_CENTER scales the logo to fit inside the view without cropping.
      hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER

      val contentData = ContentDataFactory.fromChannel(channel)
      if (StringUtils.hasValue(channel.logo)) {
        draweeImageView.visibility = View.VISIBLE

        val frescoImage = FrescoImage.Builder(draweeImageView)
        // Width first, then height, as in the other setSize calls.
        frescoImage.setSize(R.integer.large_channel_logo_width, R.integer.large_channel_logo_height)
        val logoImage = frescoImage.setSource(contentData, "thumbnail", true)
        logoImage.aspect = FrescoImage.ImageAspect.LOGO
        logoImage.load()

      } else {
        draweeImageView.visibility = View.INVISIBLE
      }
    }
  }

  @JvmStatic
  fun resolveLogoName(contentData: ContentData?, logoName: String?): String? = LogoHelper().resolveLogoName(contentData, logoName)

  @JvmStatic
  fun loadLogo(logoName: String?, logoImageView: ImageView) = LogoHelper().loadLogo(logoName, logoImageView)

  /** Loads the logo of the content's channel or network at the default EPG size. */
  @JvmStatic
  fun loadContentLogo(content: ContentData, imageView: ImageView) = LogoHelper().loadContentLogo(content, imageView)

  /** Loads the logo of the content's channel or network at the size of the given dimension resources. */
  @JvmStatic
  fun loadContentLogoSized(content: ContentData, imageView: ImageView, secondaryId: String?, logoHeightRes: Int, logoWidthRes: Int) =
    LogoHelper().loadContentLogoSized(content, imageView, secondaryId, logoHeightRes, logoWidthRes)

  /**
   * On a failed image request the view is set to GONE; a null view is simply ignored.
   */
  internal class ImageFailureListener(@JvmField val imageView: ImageView?) : BaseControllerListener<Any>() {
    override fun onFailure(id: String, throwable: Throwable) {
      super.onFailure(id, throwable)
      imageView?.visibility = View.GONE
    }
  }

  internal class LogoHelper {

    /**
     * Lowercases the content's network names and picks one: a single network wins outright, else
     * the given logoName if it matches one case-insensitively. For example, networks ["Foo"] yield
     * "foo", while networks ["Foo", "Bar"] with logoName "BAR" yield "BAR". Null content, no
     * networks or no match yield null.
     */
    fun resolveLogoName(contentData: ContentData?, logoName: String?): String? {
      val iterable = contentData?.networks
      val list: List<String>? = if (iterable == null || contentData == null) {
        null
      } else {
        iterable.map { it.lowercase(Locale.getDefault()) }
      }

      if (StringUtils.isNotEmptyList(list)) {
        if (list != null && list.size == 1) {
          return list[0]
        } else if (list != null && list.contains(logoName?.lowercase(Locale.getDefault()))) {
          return logoName
        } else if (list != null && list.size == 2 && list.contains("cartoon network - adult swim")) {
          if (list.contains("cartoon_network")) {
            return "cartoon_network"
          } else if (list.contains("adult_swim")) {
            return "adult_swim"
          }
        }
      }
      return null
    }

    /**
     * The logo is fetched by name on the IO scheduler and delivered on the main thread, where
     * LogoImageTarget can touch the view.
     */
    fun loadLogo(logoName: String?, imageView: ImageView, logoHeightRes: Int = R.integer.epg_channel_logo_height, logoWidthRes: Int = R.integer.epg_channel_logo_width, hasListener: Boolean = false) {
      if (StringUtils.isNullOrEmpty(logoName)) {
        // With a listener the empty view is collapsed to GONE; without one it stays INVISIBLE and
        // keeps its space.
        imageView.visibility = if (hasListener) View.GONE else View.INVISIBLE
        imageView.contentDescription = ""
      } else {
        imageView.visibility = View.VISIBLE
        imageView.contentDescription = logoName

        // The non-null assertion relies on the empty check above; the service receives a
        // one-element list.
        AppManager.getModels().channelLogoService.fetchLogos(ArrayList<String>().apply { add(logoName!!) })
            .subscribeOn(ImageSchedulers.IO)
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(LogoImageTarget(imageView, logoHeightRes, logoWidthRes, hasListener), LogoErrorCallback.DEFAULT)
      }
    }

    /**
     * Loads content logo based on [ContentData].
     */
    fun loadContentLogo(content: ContentData, imageView: ImageView, logoHeightRes: Int = R.integer.epg_channel_logo_height, logoWidthRes: Int = R.integer.epg_channel_logo_width) {

      // CHANNEL content uses its own channel, while LINEAR and EVENT look the channel up by
      // channel_id and do nothing if it is not found. Every other type falls back to a network
      // logo resolved with no preferred name.
      when (content.type) {
        ContentData.Type.CHANNEL -> {
          val channel = content.channel
          loadChannelLogoSized(channel, imageView, logoHeightRes, logoWidthRes)
        }
        ContentData.Type.LINEAR -> {
          AppManager.getModels().channelRepository.getChannel(content.program.channel_id)?.let {
            loadChannelLogoSized(it, imageView, logoHeightRes, logoWidthRes)
          }
        }
        ContentData.Type.EVENT -> {
          AppManager.getModels().channelRepository.getChannel(content.event.channel_id)?.let {
            loadChannelLogoSized(it, imageView, logoHeightRes, logoWidthRes)
          }
        }
        else -> loadContentLogoSized(content, imageView, null, logoHeightRes, logoWidthRes)
      }
    }

    fun loadChannelLogoSized(channel: Channel, imageView: ImageView, logoHeightRes: Int, logoWidthRes: Int) {
      val contentData = ContentDataFactory.fromChannel(channel)
      if (StringUtils.hasValue(channel.logo)) {
        imageView.visibility = View.VISIBLE

        val frescoImage = FrescoImage.Builder(imageView)
        // Arguments arrive as height then width but are passed to setSize width first.
        frescoImage.setSize(logoWidthRes, logoHeightRes)
        val logoImage = frescoImage.setSource(contentData, "thumbnail", true)
        logoImage.aspect = FrescoImage.ImageAspect.LOGO
        logoImage.load()

      } else {
        imageView.visibility = View.INVISIBLE
      }
    }

    fun loadContentLogoSized(content: ContentData, imageView: ImageView, secondaryId: String?, logoHeightRes: Int, logoWidthRes: Int) {
      // If no name resolves, loadLogo hides the view as INVISIBLE, since no listener flag is
      // passed.
      loadLogo(resolveLogoName(content, secondaryId), imageView, logoHeightRes, logoWidthRes)
    }
  }
}
