/*
 * Takes the ContentData out of the item, writes the texts, and hides the description area when
 * there is no description. It always hides the progress bar.
 */
package app.ui.cards

import android.view.View
import app.display.metadata.MetadataFormatter
import app.loading.EpisodeInfoView
import app.model.SeriesItem
import app.tv.presenters.EpisodeItem
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Fills an info module from its item (an episode or a series): the title, the description, and for
 * an episode its season/episode title and its genre and rating line.
 */
class ModulePresenter {
    fun bind(module: InfoModule, model: Any?) {
        // Any other model, null included, returns before anything in the module is touched.
        val content: ContentData = when (model) {
            is EpisodeItem -> model.contentData
            is SeriesItem -> model.content
            else -> return
        }
        // The series name is used when present; the display name is used only when the series name
        // is null.
        module.moduleTitle.text = content.getSeriesName() ?: content.getDisplayName()
        module.moduleDescription.text = content.description
        module.descriptionArea.visibility = if (content.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        module.progressBar.visibility = View.GONE
        // Only modules that are also episode info views have the episode title and metadata lines.
        if (module is EpisodeInfoView) {
            val number = MetadataFormatter.seasonAndEpisode(content, "S%d E%d")
            // If the number comes back as "S2 E5", the title reads "S2 E5 - " followed by the
            // display name. An empty number, or a series item, shows the display name alone.
            module.episodeTitle.text = if (number.isEmpty() || model is SeriesItem) content.getDisplayName() else "$number - ${content.getDisplayName()}"
            module.episodeMetadata.text = MetadataFormatter.format(content, "{genre} • {parental_guidance_rating}")
        }
    }
}
