/*
 * Exposes the views that make up an info module's episode section, plus the InlinePlayerController
 * that handles its interaction; implementations supply each of them.
 */
package app.loading

import android.view.ViewGroup
import android.widget.TextView

/** The episode part of an info module: the episode's title and metadata, and the inline player's place. */
interface EpisodeInfoView {
    val episodeTitle: TextView
    val episodeMetadata: TextView
    val inlinePlayer: ViewGroup
    val imageContainer: ViewGroup
    val interactionState: InlinePlayerController
}
