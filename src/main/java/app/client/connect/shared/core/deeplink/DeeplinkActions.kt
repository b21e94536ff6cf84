/*
 * Every method except hidePlaybackControls returns a Boolean, so a caller can tell a taken action
 * from a refused one. Transport and channel actions take no argument and act on whatever is
 * current, while screen actions carry a FlowAction describing the target.
 */
package app.client.connect.shared.core.deeplink

import android.os.Bundle
import com.symerex.client.connect.core.flow.FlowAction

/**
 * What a deep link or a voice command can ask of the TV app: open screens, play content and
 * control the playing content. Each returns whether it was handled.
 */
interface DeeplinkActions {
    fun skipAd(): Boolean
    fun volumeUp(): Boolean
    fun mute(): Boolean
    fun openProfiles(): Boolean
    fun previousChannel(): Boolean
    fun nextChannel(): Boolean
    /**
     * Ids are declared non-null, so Kotlin implementations reject a null from Java callers with an
     * exception.
     */
    fun seriesDetails(seriesId: String, flowAction: FlowAction): Boolean
    fun openLiveTv(targetChannel: FlowAction): Boolean
    fun openLiveGuide(flowAction: FlowAction): Boolean
    fun openFlow(flowAction: FlowAction): Boolean
    fun openFlowAgain(flowAction: FlowAction): Boolean
    fun openFlowAgainAlt(action: FlowAction): Boolean
    fun openHome(): Boolean
    fun pause(): Boolean
    fun play(): Boolean
    fun resume(): Boolean
    fun startOver(): Boolean
    fun openFlowWithUi(action: FlowAction): Boolean
    /**
     * The ref type and the ref travel as separate strings.
     */
    fun loadByRef(refType: String, ref: String): Boolean
    /**
     * Both seek actions take a nullable bundle, so implementations must cope with a link that
     * carries no extras.
     */
    fun rewind(arguments: Bundle?): Boolean
    fun fastForward(arguments: Bundle?): Boolean
    fun startChannelRepeat(): Boolean
    fun cancelChannelRepeat(): Boolean
    fun stopMedia(): Boolean
    fun startMedia(): Boolean
    fun goToLivePoint(): Boolean
    fun networkWithCategory(networkId: String, target: FlowAction, category: String): Boolean
    fun networkList(networkId: String, target: FlowAction): Boolean
    fun networkMovies(): Boolean
    fun networkSeries(): Boolean
    fun record(): Boolean
    fun resumePlaybackTask(): Boolean
    fun movieDetails(movieId: String, target: FlowAction): Boolean
    fun episodeDetails(episodeId: String, target: FlowAction): Boolean
    fun seriesRecordingDetails(seriesId: String, target: FlowAction): Boolean
    fun recommendations(flowAction: FlowAction): Boolean
    /**
     * Returns nothing, so a caller cannot learn whether the controls were hidden.
     */
    fun hidePlaybackControls()
    fun loadByRefAlt(refType: String, refId: String): Boolean
    fun loadByRefSeries(seriesId: String): Boolean
    fun openMainMenuFlow(target: FlowAction): Boolean
    fun openMainMenuFlowFallback(target: FlowAction): Boolean
    fun openMenuFlow(target: FlowAction): Boolean
    fun movieFromRef(refType: String, refId: String): Boolean
    fun watch(flowAction: FlowAction): Boolean
    fun openMoviesHome(): Boolean
    fun openMoviesAll(): Boolean
    fun moviesAll(target: FlowAction): Boolean
    fun openSeriesHome(): Boolean
    fun openTvAll(target: FlowAction): Boolean
    fun tvAll(): Boolean
    fun openSettings(): Boolean
    fun openSearchHome(): Boolean
    fun filter(target: FlowAction): Boolean
    /**
     * This is the only nullable FlowAction here, since a search may come without one.
     */
    fun search(searchQuery: String, action: FlowAction?): Boolean
    fun settingsFlow(action: FlowAction): Boolean
    fun profile(target: FlowAction): Boolean
}
