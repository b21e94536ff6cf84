/*
 * Turns a failure from a recording action into a log line and then a dialog. handleError first
 * logs the error: a MobiErrorException is logged by its error code, and an HttpException by its
 * status code as text. It then picks a dialog. MobiErrorException, RecordingException and HTTP 304
 * get a modal alert with a title and message from the dictionary. Any other throwable gets a
 * network error dialog whose action handler is retryAction. The errorCode field set during logging
 * is reused in the generic alert message, so the logging step must run first.
 */
package app.recording.actions

import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel
import com.symerex.client.connect.core.recording.RecordingException
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.RestUtil
import retrofit2.HttpException
import app.util.dictionary.ClientDictionary
import app.content.util.logging.Logger
import app.content.util.alerts.AlertConfig
import e.a.a.a.b.dialog.alert.AlertDialogFragment
import app.di.recording.AppComponent
import app.error.NetworkErrorDialog
import app.playback.resume.StringUtils

/**
 * Each instance holds one throwable and the text built from it; handleError writes alertTitle,
 * alertMessage and errorCode as it runs.
 */
class ErrorDialog(
        val throwable: Throwable,
        val retryAction: rx.functions.Action0?,
        val dismissAction: rx.functions.Action0?,
        val dictionary : ClientDictionary

) {
    private val logTag = javaClass.simpleName

    /**
     * Resolved once at construction and put in front of every error-level log line in handleError.
     */
    private val errorPrefix: String = dictionary.getString(R.string.recording_manager_error_prefix)

    private var alertTitle: String = ""
    private var alertMessage: String  = ""
    /**
     * Stays empty for RecordingException and for throwables that are neither MobiErrorException
     * nor HttpException.
     */
    private var errorCode = ""

    fun handleError() {

        if (throwable is MobiErrorException) {
            errorCode = (throwable as MobiErrorException).errorCode
            // The branches differ only in their log text; every code, listed or not, is logged at
            // ERROR level.
            when (errorCode) {
                "EW0002" -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "Jersey Parsing Error : " + (throwable as MobiErrorException).errorCode)
                }
                "403" -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "No access to create recording: " + (throwable as MobiErrorException).errorCode)
                }
                "REC-117" -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "Unlimited nDVR not available." + (throwable as MobiErrorException).errorCode)
                }
                "400" -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "Invalid action argument : " + (throwable as MobiErrorException).errorCode)
                }
                "404" -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "Series ID Not Present : " + (throwable as MobiErrorException).errorCode)
                }
                else -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "Unknown : " + (throwable as MobiErrorException).errorCode)
                }
            }
        } else if (throwable is HttpException) {
            // The status is turned into text so it can be matched as a string and put into the
            // generic alert message; for example, status 304 becomes "304".
            errorCode = (throwable as HttpException).code().toString()
            when (errorCode) {
                "304" -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "HTTP Error Recording Not Found : " + errorCode)
                }
                else -> {
                    Logger.getLog().log(logTag, LogLevel.ERROR, errorPrefix + "HTTP Error - Unknown : " + errorCode)
                }
            }
        }

        // Decides which dialog is shown: an HttpException with status 500 fails this test and goes
        // to the network error dialog, while status 304 gets the modal alert.
        if (throwable is MobiErrorException || throwable is RecordingException
                || (throwable is HttpException && (throwable as HttpException).code() == Integer.parseInt("304"))) {

            // Only REC-117 gets its own title and message; any other MobiErrorException falls
            // through to the generic alert.
            if (throwable is MobiErrorException && (throwable as MobiErrorException).errorCode == "REC-117") {
                alertTitle = dictionary.getString(R.string.need_dvr_to_record_alert_title)
                alertMessage = dictionary.getString(R.string.add_dvr_to_account_alert_message)
            } else if (throwable is RecordingException) {

                // The title stays empty for every RecordingException, and an error type outside 0
                // to 3 also leaves the message empty.
                alertTitle = ""
                alertMessage = ""
                when ((throwable as RecordingException).mErrorType) {
                    0, 1, 2 -> {
                        val manager = AppManager.getAppComponent().getChannelCache()
                        // Channel ids are turned into names through the channel cache, and
                        // filterNotNull drops any id with no cached channel or no name, so three
                        // failed ids with one unknown give two names.
                        val successfulChannels = (throwable as RecordingException).successfulChannelIds.map { manager.getChannel(it)?.name }.filterNotNull()
                        val failedChannelNames = (throwable as RecordingException).failedChannelIds.map { manager.getChannel(it)?.name }.filterNotNull()

                        // The partial message, which lists the failed channel names joined by
                        // commas, is used only when StringUtils.hasItems holds for both lists;
                        // otherwise the full error message gets the series name in place of
                        // {SERIES_TITLE}.
                        alertMessage = if (StringUtils.hasItems(successfulChannels) && StringUtils.hasItems(failedChannelNames)) {
                            dictionary.getString(R.string.recording_series_partial_error, StringUtils.join(failedChannelNames, ", "))
                        } else {
                            dictionary.getFormatted(R.string.recording_series_full_error, ImmutableMap.of("{SERIES_TITLE}",
                                    (throwable as RecordingException).seriesName))
                        }
                    }
                    3 -> alertMessage = dictionary.getString(R.string.primary_device_id_error)
                }
            } else {
                // Only a MobiErrorException other than REC-117, or HTTP 304, reaches this branch,
                // so errorCode has always been set by the logging step above.
                alertTitle = dictionary.getString(R.string.rec_error_alert_title)
                alertMessage = dictionary.getString(R.string.rec_error_alert_message, errorCode)
            }

            // diagnosticCode stays null when RestUtil.diagnosticCode returns null; otherwise an
            // AlertConfig of category "NET" is built from the numeric code and the throwable.
            val code = RestUtil.diagnosticCode(throwable)
            var diagnosticCode: String? = null
            if (code != null) {
                val diagnostic = AlertConfig("NET")
                diagnostic.code = code.toInt()
                diagnostic.setCause(throwable)
                diagnosticCode = diagnostic.build()
            }

            val alertBuilder = AlertDialogFragment.AlertDialogBuilder()
            alertBuilder.title = alertTitle
            val alert = alertBuilder.setCode(diagnosticCode)
            // Dismissing the alert goes to a RecordingResultCallback that wraps this instance.
            alert.dismissListener = RecordingResultCallback(this)
            alert.message = alertMessage
            alert.isModal = true
            alert.showDefault()
        } else {
            // This fallback is logged at DEBUG under a fixed tag, not under logTag.
            Logger.getLog().log("NET003DEBUG", LogLevel.DEBUG, "RecordingActionPresenter.handleError: {}", throwable)
            val code = RestUtil.diagnosticCode(throwable)
            var diagnosticCode: String? = null
            if (code != null) {
                val diagnostic = AlertConfig("NET")
                diagnostic.code = code.toInt()
                diagnostic.setCause(throwable)
                diagnosticCode = diagnostic.build()
            }
            // The diagnostic code, which may be null, becomes the message text, and retryAction
            // becomes the dialog's action handler.
            val networkErrorBuilder = NetworkErrorDialog.NetworkErrorDialogBuilder("Recording Action Presenter error: $throwable")
                    .setMessageText(diagnosticCode)
            networkErrorBuilder.setActionHandler(retryAction)
            networkErrorBuilder.cause = throwable
            networkErrorBuilder.showDefault()
        }
    }
}
