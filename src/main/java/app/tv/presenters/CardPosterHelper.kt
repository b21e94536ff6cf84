/*
 * Picks and loads the image for a TV poster card, and derives the card's title and subtitle text
 * from a content item's categories. bindPoster sizes the card and sets scaling and a placeholder
 * on the drawee hierarchy. It then builds a FrescoImage load from the first available source: the
 * poster image, then the fallback image, then the content itself. With none of these it clears the
 * image and gives the placeholder info three lines. displayTitleFor and subtitleFor read the same
 * category set: sports, news or tv items switch to a series title and an episode-style subtitle,
 * and movies get their release year.
 */
package app.tv.presenters

import android.content.res.Resources
import android.net.Uri
import app.display.metadata.MetadataFormatter
import app.playback.resume.StringUtils
import com.amarillo.tv.platform.R
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.tv.presenters.DraweeCardView
import com.symerex.client.rest.data.ImageData
import kotlin.Pair

class CardPosterHelper {

    /**
     * images pairs the preferred poster (first) with a fallback image (second). The scale type set
     * before the branch can still change: when neither image is given but the content id is
     * non-empty, FIT_CENTER replaces it and the content itself is handed to the builder.
     */
    fun bindPoster(view: DraweeCardView, imageView: SimpleDraweeView, content: ContentData, listener: ControllerListener<*>?, images: Pair<ImageData?, ImageData?>) {
        val res: Resources = view.context.resources
        val hierarchy = imageView.hierarchy
        var poster = images.first
        var image = images.second
        view.setCardSize(res.getDimensionPixelSize(R.dimen.tv_poster_width),
                res.getDimensionPixelSize(R.dimen.tv_poster_height))

        // Channel artwork is scaled with CENTER_INSIDE so the whole image fits inside the card,
        // while every other type fills the card with CENTER_CROP.
        hierarchy.setActualImageScaleType(if (content.type == ContentData.Type.CHANNEL) ScalingUtils.ScaleType.CENTER_INSIDE else ScalingUtils.ScaleType.CENTER_CROP)
        hierarchy.setPlaceholderImage(res.getDrawable(R.drawable.placeholder_poster), ScalingUtils.ScaleType.CENTER_CROP)

        // A load is attempted only when there is a source, with the precedence poster, then image,
        // then the content id path.
        if (poster != null || image != null || StringUtils.isNotEmpty(content.id)) {
            FrescoImage.Builder(imageView)
                    .also {
                        it.setSize(R.integer.tv_poster_image_width, R.integer.tv_poster_image_height)
                        it.listener = listener as app.content.util.support.ImageLoadListener?
                        if (poster != null) it.setImageData(
                                poster
                        )
                        else if (image != null)
                            it.setImageData(image)
                        else {
                            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                            it.setContent(content)
                        }
                    }
                    .load()
        } else {
            // Clearing the URI removes any image this view showed earlier, so the placeholder and
            // its three-line info text are what remain.
            imageView.setImageURI(null as Uri?)
            view.imagePlaceHolderInfo.setLines(3)
        }
    }

    data class CardInfo constructor(var title: String? = "",
                                    var contentText: String? = "",
                                    var airTimeText: String? = "",
                                    var imagePlaceHolderInfo: String? = "")

    /**
     * Example: an item whose categories contain "tv", with displayName "Pilot" and seriesName
     * "Harbour Nights", returns "Harbour Nights"; a movie, or a tv item with an empty seriesName,
     * keeps displayName.
     */
    fun displayTitleFor(data: ContentData): String {
        var title = data.displayName
        val categories = data.categories
        if (categories != null && (categories.contains("sports")
                        || categories.contains("news")
                        || categories.contains("tv"))) {
            if (StringUtils.isNotEmpty(data.seriesName)) {
                title = data.seriesName
            }
        }
        return title
    }

    /**
     * Movies are checked first, so an item tagged both movies and tv gets the year, not the
     * episode line. Null categories, a missing or empty year, or any other category all give an
     * empty string.
     */
    fun subtitleFor(contentData: ContentData): String {
        val categories = contentData.categories

        if (categories != null) {
            if (categories.contains("movies")) {
                val year = contentData.releaseYear
                return if (year != null && year.isNotEmpty()) year else ""
            }

            if (categories.contains("sports")
                    || categories.contains("news")
                    || categories.contains("tv")) {

                // MetadataFormatter fills the template's placeholders from this item, giving a
                // season-and-episode part, a dash and the title.
                return MetadataFormatter.format(contentData, "{season_and_episode} - {title}")
            }
        }

        return ""
    }
}
