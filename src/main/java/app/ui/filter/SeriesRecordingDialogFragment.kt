/*
 * Hosts the series recording screens in one full-screen dialog, swapping child fragments in
 * fragment_container through the inner navigator. onViewCreated binds the shared
 * SeriesActionPresenter and loads the series options off the main thread. On success it stores
 * them in optionsModel and shows the options screen; on failure it shows an ErrorDialog whose
 * retry reruns onViewCreated. The options, actions and extra-time screens receive the same
 * presenter or options object from this fragment.
 */
package app.ui.filter

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.content.recording.BaseActionHandler
import app.content.util.dialog.DialogDismissHandler
import app.recording.actions.ErrorDialog
import app.content.recording.ExtraTimeModel
import app.content.recording.RecordingDetailsModel
import app.content.recording.series.SeriesActionPresenter
import app.content.recording.series.SeriesNavigator
import app.content.util.logging.Logger as MobiLog
import app.logo.BaseDialogFragment
import app.ui.seriesrecording.options.ExtraTimeFragment
import app.ui.seriesrecording.options.SeriesActionsFragment
import app.ui.seriesrecording.options.SeriesOptionsFragment
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.log.event.EventConstants
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingOptions
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SeriesRecordingDialogFragment : BaseDialogFragment() {
    /**
     * Must be set by the caller before the view is created, because onViewCreated binds and loads
     * from it.
     */
    lateinit var seriesRecordingModel: RecordingDetailsModel

    /**
     * Also set before the view is created; besides being bound into the series presenter, it
     * supplies the error dialog's dictionary.
     */
    lateinit var actionPresenter: BaseActionHandler

    var completionHandler: DialogDismissHandler? = null

    private var navigator: SeriesNavigator = SeriesDialogNavigator()
    private val seriesActionPresenter = SeriesActionPresenter()
    private lateinit var optionsModel: SeriesRecordingOptions
    private var loadSubscription: Subscription? = null

    inner class SeriesDialogNavigator : SeriesNavigator {
        override fun showOptions() {
            showFragment(SeriesOptionsFragment().apply {
                this.seriesRecordingModel = this@SeriesRecordingDialogFragment.seriesRecordingModel
                this.seriesRecordingOptionsPresenter = this@SeriesRecordingDialogFragment.seriesActionPresenter
            })
        }

        /**
         * optionsModel is assigned only when the load succeeds, so this screen and the extra-time
         * screen can be opened only after that.
         */
        override fun showActions() {
            showFragment(SeriesActionsFragment().apply {
                this.model = this@SeriesRecordingDialogFragment.optionsModel
                this.actionPresenter = this@SeriesRecordingDialogFragment.seriesActionPresenter
            })
        }

        override fun showExtraTime() {
            showFragment(ExtraTimeFragment().also { expectaFragment ->
                val minute = optionsModel.defaultSettings?.run { extraTimeMinutes } ?: 0
                // minute is the default settings' extra time, or 0 when defaultSettings is null;
                // the model gets the current extra minutes first and that default second.
                expectaFragment.model = ExtraTimeModel(optionsModel.settings.extraTimeMinutes, minute)
                expectaFragment.seriesModel = optionsModel
                // Passing this navigator lets the extra-time screen return to the options screen
                // when it closes.
                expectaFragment.navigator = this
            })
        }

        private fun showFragment(fragment: Fragment) {
            // Each screen replaces the previous one without adding to the back stack, which is why
            // onBackPressed picks the target screen itself.
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.commit()
        }

        override fun close() {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before onCreateDialog, whose theme then carries this full-screen
        // style.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object : Dialog(activity ?: throw IllegalStateException("No activity available!"),  theme) {
            override fun onBackPressed() {
                // Back returns to the series options; from there, or when no fragment is shown, it closes the dialog.
                val activeFragment = childFragmentManager.findFragmentById(R.id.fragment_container)
                // activeFragment is null while nothing has been shown, for example before the load
                // succeeds; that case falls to the else branch and cancels.
                when (activeFragment) {
                    // SeriesOptionsFragment is always the first one displayed.
                    is SeriesOptionsFragment -> {
                        cancel()
                    }
                    is Fragment -> {
                        navigator.showOptions()
                    }
                    else -> {
                        cancel()
                    }
                }
            }

            override fun dismiss() {
                super.dismiss()
                // Without a pending action, report the dismissal to the dismiss handler
                if (seriesActionPresenter.pendingAction == null) {
                    seriesActionPresenter.dismissHandler?.onDismiss(false, 0)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs again on every retry, so the presenter is bound anew with the same model, navigator
        // and completion handler.
        seriesActionPresenter.bind(actionPresenter, seriesRecordingModel, navigator, completionHandler)
        // Cancels any earlier load, so that after a retry only the newest load can show the
        // options screen.
        loadSubscription?.unsubscribe()
        loadSubscription = seriesRecordingModel.loadSeriesOptions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    this.optionsModel = seriesRecordingModel.seriesRecordingOptions
                    navigator.showOptions()
                }, { e: Throwable ->
                    MobiLog.getLog().log("SeriesRecordingOptions",
                            EventConstants.LogLevel.ERROR,
                            "Failed to Load Series Recording Options Model: $e")
                    // Put up an error dialog.
                    val errorDialog = ErrorDialog(e, RetryHandler({ onViewCreated(view, savedInstanceState)}), null, actionPresenter.dictionary)
                    errorDialog.handleError()
                })
    }

    override fun onDestroyView() {
        // Dropping the load here keeps its callbacks from showing a screen or an error dialog
        // after the view is gone.
        loadSubscription?.unsubscribe()
        loadSubscription = null
        super.onDestroyView()
    }
}
