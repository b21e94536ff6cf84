/*
 * ModulePresenter writes the title, description, description area and progress bar. Subtitle and
 * caption are nullable, so a module's layout may leave them out.
 */
package app.ui.cards

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

/** The views of a details screen's info module: title, description, images and progress. */
interface InfoModule {
    val networkLogo: ImageView
    val moduleTitle: TextView
    val moduleDescription: TextView
    val descriptionArea: View
    val subtitle: TextView?
    val caption: TextView?
    val landscapeImage: ImageView
    val progressBar: ProgressBar
}
