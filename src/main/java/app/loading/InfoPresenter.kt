/*
 * Fills a LoadingInfoViews holder with channel number, title, episode or year line, rating,
 * quality tag and airtime for a ContentData, and reads the visible parts out through the
 * accessibility helper. bind picks a path by content kind. Program-like and VOD items bind
 * straight from the data. Other items use the current media session when it plays the same id, or
 * bind a recording without program data directly. Failing both, bind fetches a playback session
 * model on the io scheduler and binds its current program on the main thread. That pending fetch
 * is held in playbackSubscription until unbind or stop, and announcements go through a debounced
 * subject that stop ends.
 */
package app.loading

import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import app.playback.resume.StringUtils
import app.ContentDataFactory
import app.channel.model.Channel
import app.di.recording.AppComponent
import app.content.util.ConfigManager
import app.content.util.logging.Logger
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import app.logo.ChannelLogoLoader
import app.playback.policy.MediaSessionHolder
import app.player.model.PlaybackSessionModelFactory
import app.util.ClientDictionaryTitle
import app.util.dictionary.ClientDictionary
import app.display.metadata.MetadataFormatter
import app.channel.model.EpgUtils
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class InfoPresenter {
    /**
     * Stays subscribed from construction until stop(); after that, messages pushed into
     * announcementSubject reach no accessibility helper.
     */
    var announcementSubscription: Subscription
    val logger = Logger.getInstance()
    /**
     * Set only by bind's metadata fetch path and cleared by unbind; null whenever no fetch has
     * been started.
     */
    var playbackSubscription: Subscription?
    val announcementSubject = PublishSubject.create<String>()

    companion object {
        const val TAG: String = "y1"
    }

    /**
     * debounce runs on the computation scheduler, so announce is called off the main thread; with
     * messages at 0 ms and 300 ms, only the second is announced, at about 700 ms.
     */
    init {
        this.playbackSubscription = null
        // Only the last announcement of a quick series of rebinds is read out
        this.announcementSubscription = announcementSubject.debounce(400, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .subscribe { announcement -> (AppManager.appComponent as AppComponent).getAccessibilityHelper().announce(announcement) }
    }

    /**
     * Returns before building any text when the accessibility helper is off. The parts are joined
     * in on-screen order: channel number, title, episode line, quality, rating, airtime. Each
     * hidden view gives null. The title part uses the view's text, while the others prefer their
     * content description.
     */
    fun publishAnnouncement(views: LoadingInfoViews?) {
        if (!(AppManager.appComponent as AppComponent).getAccessibilityHelper().isEnabled()) return
        views?.let { val message = StringUtils.listToSpacedString(getTextIfVisible(it.channelNumText),
            if (it.seriesTitleText.visibility == VISIBLE) it.seriesTitleText.text.toString() else null,
            getTextIfVisible(it.programInfoText), getTextIfVisible(it.qualityText),
            getTextIfVisible(it.ratingText), getTextIfVisible(it.airtimeText))
            announcementSubject.onNext(message) }
    }

    /**
     * A null holder is ignored. The program-like and VOD branches announce nothing themselves, so
     * the caller reads them out through update(); the other branch announces once its title is
     * bound.
     */
    fun bind(views: LoadingInfoViews?, cd: ContentData) {
        if (views == null) return

        // Channel comes from the program's channel_id, the title from a ContentData rebuilt from
        // programData, and the time info from cd itself.
        if (cd.type == ContentData.Type.PROGRAM || cd.isProgramLike()) {
            bindChannel(AppManager.getModels().channels().getChannel(cd.programData.channel_id), views)
            val data = ContentDataFactory.fromProgramData(cd.programData)
            bindTitle(data, views)
            bindTimeInfo(cd, views)
        } else if (cd.isVod()) {
            views.channelNumText.visibility = GONE
            bindTitle(cd, views)
        } else {
            // Recordings and catch-up look the channel up by the recording's channel_id; with no
            // recording or an empty id the channel is null and bindChannel leaves the number view
            // untouched.
            val showChannel = if (cd.isRecording() || cd.isCatchup()) {
                val recording = cd.recording
                if (recording != null && !StringUtils.isEmpty(recording.channel_id)) {
                    AppManager.getModels().channels().getChannel(recording.channel_id)
                } else {
                    null
                }
            } else {
                cd.channel
            }
            bindChannel(showChannel, views)

            // Only INDIVIDUAL_RECORDING asks for recording metadata; every other kind in this
            // branch, catch-up included, is fetched as LIVE.
            val desiredMediaType = if (cd.type == ContentData.Type.INDIVIDUAL_RECORDING) MEDIA_TYPE.RECORDING else MEDIA_TYPE.LIVE
            val mediaSession = MediaSessionHolder.getInstance().session
            // Matching is by ContentData id only. This path returns early, so it loads the logo
            // itself, because the logo call at the end of bind is skipped.
            if (mediaSession != null && mediaSession.getCurrentPlayingProgram() != null
                    && mediaSession.contentData?.id == cd.id) {
                // Easy case, MediaSessionHolder's playSession matches our ContentData
                bindTitle(mediaSession.currentPlayingProgram, views)
                // Catch-up that is not also a recording gets no airtime bound, so airtimeText
                // keeps its previous state.
                if (!(cd.isCatchup() && !cd.isRecording())) {
                    bindTimeInfo(mediaSession.currentPlayingProgram, views)
                }
                ChannelLogoLoader.LogoHelper().loadContentLogo(cd, views.channelLogo)
                return
            }

            // If we're showing a program or recording but don't have program data then don't
            // display program/recording info.
            if (desiredMediaType == MEDIA_TYPE.RECORDING && cd.programData == null) {
                bindTitle(cd, views)
                // Nothing is fetched here, so the announcement can go out at once.
                publishAnnouncement(views)
                // Otherwise fetch a playback session model to get the latest metadata.
            } else {
                // The model is built with startPlayback set to false and used only to read
                // currentPlayingProgram.
                val builder = PlaybackSessionModelFactory.Builder(desiredMediaType, cd.id)
                builder.startPlayback = false
                val playbackSession = builder.build()
                // Work runs on io and binding on the main thread because it touches views. On
                // error only a log line is written and the views keep their earlier content. The
                // subscription is kept so unbind can drop a late answer.
                playbackSubscription = playbackSession.create()
                        .map { sessionModel -> sessionModel.currentPlayingProgram }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ program ->
                                bindTitle(program, views)
                                if (!(cd.isCatchup() && !cd.isRecording())) {
                                    bindTimeInfo(program, views)
                                }
                                publishAnnouncement(views) },
                                { throwable -> logger.log(TAG, LogLevel.ERROR, "Failed to load {} metadata: {}", desiredMediaType, throwable) } )
            }
        }

        // Reached by every path except the session-match return, which loads the logo before
        // returning.
        ChannelLogoLoader.LogoHelper().loadContentLogo(cd, views.channelLogo)
    }

    /**
     * Without programData the airtime view is hidden; otherwise it is filled, given a spoken
     * description and shown.
     */
    fun bindTimeInfo(cd: ContentData, views: LoadingInfoViews) {
        if (cd.programData != null) {
            val airString = StringBuilder()
            val pd = cd.programData
            // programData times are in seconds and are scaled to milliseconds, for example
            // start_time 3600 becomes 3 600 000.
            airString.append(EpgUtils.formatTimeRange(1000L * pd.start_time, 1000L * pd.end_time, 0))
            val currentDateString = EpgUtils.formatDate("MMM dd", EpgUtils.currentTimeMillis())
            val programStartDateString = EpgUtils.formatDate("MMM dd", 1000L * cd.programData.start_time)
            // The start day is added only when its "MMM dd" form differs from today's, so a
            // program starting today shows just the range.
            if (!programStartDateString.equals(currentDateString, ignoreCase = true)) {
                airString.append(", ").append(programStartDateString)
            }
            val timeInfo = airString.toString()
            views.airtimeText.text = timeInfo
            val dict = (AppManager.appComponent as AppComponent).clientDictionary()
            // Each "-" in the range is swapped for a dictionary word so a screen reader speaks the
            // range as words.
            views.airtimeText.contentDescription = timeInfo.replace("-",
                    dict.getString(R.string.accessibility_time_dash_replacement_word))
            views.airtimeText.visibility = VISIBLE
        } else {
            views.airtimeText.visibility = GONE
        }
    }

    /**
     * A null channel returns without touching channelNumText, so text and visibility from an
     * earlier bind stay in place.
     */
    fun bindChannel(channel: Channel?, views: LoadingInfoViews) {
        if (channel == null) return

        if (FeatureFlags.isLiveEnabled()) {
            views.channelNumText.visibility = VISIBLE
            val channelNumber = ContentDataFactory.getChannelNumber(channel)
            views.channelNumText.text = channelNumber
            val dict = ClientDictionary.getInstance()
            // Spoken form is channel name, the channel word, then the number.
            views.channelNumText.contentDescription = StringUtils.listToSpacedString(channel.name,
                    dict.getString(R.string.accessibility_channel), channelNumber)
        } else {
            views.channelNumText.visibility = GONE
        }
    }

    /**
     * Prefers the content description so spoken forms, such as the airtime with its dash replaced,
     * are announced; any visibility other than VISIBLE gives null.
     */
    fun getTextIfVisible(view: TextView): String? {
        return if (view.visibility == VISIBLE) {
            if (StringUtils.isNotEmpty(view.contentDescription)) {
                view.contentDescription.toString()
            } else {
                view.text.toString()
            }
        } else null
    }

    /**
     * Binds the title, episode-or-year line, rating and quality tag; the title's content
     * description is set even when the title view is hidden.
     */
    fun bindTitle(cd: ContentData, views: LoadingInfoViews) {
        val title = ClientDictionaryTitle.getPrimaryTextForTitle(cd)
        val titleText = views.seriesTitleText
        val titleAccessibility: String
        if (StringUtils.isNotEmpty(title)) {
            titleText.text = title
            titleText.visibility = VISIBLE
        } else {
            titleText.visibility = GONE
        }
        views.seriesTitleText.contentDescription = title

        val additionalInfo: String
        val moviesTag = "movies"
        val categories = cd.getCategories()
        // Items whose categories contain "movies" show the year, and the year is also their spoken
        // form. Others show "{season_and_episode} - {title}" with a separate accessibility
        // wording.
        if (categories != null && categories.contains(moviesTag)) {
            additionalInfo = MetadataFormatter.format(cd, "{year}")
            titleAccessibility = additionalInfo
        } else {
            additionalInfo = MetadataFormatter.format(cd, "{season_and_episode} - {title}")
            titleAccessibility = MetadataFormatter.format(cd, "{season_and_episode_accessibility} - {title}")
        }

        // The second line is hidden when empty or when it equals the title ignoring case, so the
        // same words are not shown twice.
        if (StringUtils.isNotEmpty(additionalInfo) && additionalInfo?.toLowerCase() != title?.toLowerCase()) {
            views.programInfoText.text = additionalInfo
            views.programInfoText.contentDescription = titleAccessibility
            views.programInfoText.visibility = VISIBLE
        } else {
            views.programInfoText.visibility = GONE
        }

        val ratingString = TokenTranslationMaps.resolve("parental_guidance_rating", cd)
        val qualityString = TokenTranslationMaps.resolve("media_aspect_ratio", cd)
        // The rating view is made visible even if the resolved rating is empty.
        views.ratingText.visibility = VISIBLE
        views.ratingText.text = ratingString
        // The quality tag shows only when the config flag is on and the aspect-ratio token is
        // exactly "16x9"; here only its content description is set.
        if (ConfigManager.getInstance().getBoolean("show_video_quality_tag") && "16x9" == qualityString) {
            views.qualityText.visibility = VISIBLE
            views.qualityText.contentDescription = (AppManager.appComponent as AppComponent).clientDictionary().getString(R.string.accessibility_hd)
        } else {
            views.qualityText.visibility = GONE
        }
    }

    /** Drops a pending metadata request, so a late answer does not rebind views that moved on. */
    fun unbind() {
        playbackSubscription?.unsubscribe()
        // Cleared so a second unbind or stop does not unsubscribe again.
        playbackSubscription = null
    }

    /** Ends this presenter: the pending request and the announcement stream. */
    fun stop() {
        unbind()
        // Runs after unbind so both the pending fetch and the announcement stream end.
        announcementSubscription.unsubscribe()
    }

    /** Reads out what the views show now. */
    fun update(views: LoadingInfoViews?) {
        publishAnnouncement(views)
    }
}
