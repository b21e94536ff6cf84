/*
 * Lets a cell expose its metadata text view; the default is null.
 */
package app.ui.module.content.presenter

import android.widget.TextView

/** A cell with a metadata line (genre and rating). */
interface MetadataHolder {
    val metadataView: TextView?
        get() = null
}
