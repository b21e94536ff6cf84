/*
 * Both views default to null, so an implementer overrides only the ones its layout has.
 */
package app.ui.module.content

import android.widget.ImageView
import android.widget.TextView

/** A cell that shows an image (and may show a title under or over it). */
interface ImageHolder {
    val imageView: ImageView?
        get() = null

    val titleView: TextView?
        get() = null
}
