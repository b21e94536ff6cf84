/*
 * Presents one full-bleed tile of a featured row. It inflates the tile layout, hands text and
 * overlay binding to a FullBleedOverlayPresenter, loads the wallpaper image itself and wires
 * clicks on the content container. FullBleedRowPresenter sets the featured and subtitle fields
 * before binding, and they are passed on to the overlay bind and the click listener. Items that
 * are not ContentData are only logged. The view holder exposes its views through the
 * FullBleedHolder interface, which is the type the overlay presenter's bind receives.
 */
package app.tv.presenters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.content.util.ContentUtils
import app.core.fullbleed.FullBleedActionListener
import app.core.fullbleed.FullBleedHolder
import app.content.util.logging.Logger
import app.core.overlay.FullBleedClickListener
import app.core.overlay.FullBleedOverlayPresenter
import com.amarillo.tv.platform.R
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.util.FrescoImage
import androidx.leanback.widget.Presenter

/**
 * The listener goes only to the overlay presenter; if it is null, onBindViewHolder never attaches
 * a click listener.
 */
class FullBleedItemPresenter(listener: FullBleedActionListener?) : Presenter() {
    val wallpaperPresenter: FullBleedOverlayPresenter
    /**
     * Passed to every overlay bind as the featured flag.
     */
    var featured: Boolean = false
    /**
     * Subtitle given to each click listener created in onBindViewHolder.
     */
    var subtitle: String? = null

    init {
        wallpaperPresenter = FullBleedOverlayPresenter(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup): FullBleedItemVH {
        // Inflates with the application context from AppManager rather than the parent's context,
        // and does not attach to the parent.
        val view = LayoutInflater.from(AppManager.getContext()).inflate(R.layout.tv_module_full_bleed_item, parent, false)
        return FullBleedItemVH(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {

        if (item is ContentData) {
            val vh: FullBleedHolder = viewHolder as FullBleedItemVH
            // The overlay bind runs first, and the wallpaper view is then read back from the same
            // holder for the image load.
            wallpaperPresenter.bind(vh, item, featured)
            val wallpaperImageView = vh.wallpaperView()
            // Only the item's wallpaper image is used; if it or the wallpaper view is missing, a
            // warning is logged and no load starts.
            val wrapper = ContentUtils.getImage("wallpaper", item)
            if (wrapper == null || wallpaperImageView == null) {
                Logger.getInstance().log(FullBleedOverlayPresenter.TAG, EventConstants.LogLevel.WARN, "Full bleed Tile item doesn't have Wallpaper image asset!")
            } else {
                val builder = FrescoImage.Builder(wallpaperImageView)
                builder.setImageData(wrapper)
                // setResizeMode returns the builder to which aspect, placeholder and load are then
                // applied, and the placeholder is shared with the overlay presenter.
                val resizedBuilder = builder.setResizeMode(1)
                resizedBuilder.aspect = FrescoImage.ImageAspect.WALLPAPER
                resizedBuilder.placeholder = wallpaperPresenter.placeholder
                resizedBuilder.load()
            }
            val contentContainerView = vh.containerView()
            if (contentContainerView != null) {
                // A click listener is attached only when the overlay presenter has a listener; it
                // gets the overlay presenter, the item and the row subtitle.
                if (wallpaperPresenter.listener != null) {
                    contentContainerView.setOnClickListener(FullBleedClickListener(wallpaperPresenter, item, subtitle))
                }
            }
        } else {
            Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Item is not of ContentData type!")
        }

    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    /**
     * Finds every view once, when the holder is created. rootView and containerView both return
     * the content container, not the inflated root.
     */
    class FullBleedItemVH(root: View) : Presenter.ViewHolder(root), FullBleedHolder {
        val container: View
        val wallpaper: SimpleDraweeView
        val primaryText: TextView
        val secondaryText: TextView
        val tertiaryText: TextView
        val networkLogo: SimpleDraweeView
        val networkText: TextView

        init {
            this.container = root.findViewById(R.id.fb_content_container)
            this.wallpaper = root.findViewById(R.id.fb_content_wallpaper)
            this.primaryText = root.findViewById(R.id.fb_content_primary)
            this.secondaryText = root.findViewById(R.id.fb_content_secondary)
            this.tertiaryText = root.findViewById(R.id.fb_content_tertiary)
            this.networkLogo = root.findViewById(R.id.img_network_logo)
            this.networkText = root.findViewById(R.id.fb_content_network)
        }

        override fun rootView(): View {
            return container
        }

        override fun containerView(): View {
            return container
        }

        override fun wallpaperView(): ImageView {
            return wallpaper
        }

        override fun primaryTextView(): TextView? {
            return primaryText
        }

        override fun secondaryTextView(): TextView {
            return secondaryText
        }

        override fun tertiaryTextView(): TextView {
            return tertiaryText
        }

        override fun networkLogoView(): ImageView {
            return networkLogo
        }

        override fun networkTextView(): TextView? {
            return networkText
        }
    }

    companion object {
        const val TAG = "c0"
    }
}
