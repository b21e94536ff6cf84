/*
 * Loads the DVR screen's recordings as one Single. A failed availability check returns two empty
 * lists at once. Otherwise the recording manager's list is sorted and split on the work scheduler,
 * and the result is delivered on the result scheduler, which defaults to the IO pool and the
 * Android main thread.
 */
package app.recording

import app.content.util.ConfigManager
import com.symerex.client.connect.core.dr.DisasterRecovery
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import rx.Scheduler
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The DVR section's recordings: loaded for a signed-in account while disaster recovery is off, and
 * split into the recorded ones and the scheduled ones.
 */
class RecordingViewModel @JvmOverloads constructor(
        val recordingManager: RecordingManager,
        val disasterRecoveryManager: DisasterRecovery,
        val clientConfig: ConfigManager,
        val useRecordingEndpointV53: Boolean,
        val loginController: LoginController,
        val workScheduler: Scheduler = Schedulers.io(),
        val resultScheduler: Scheduler = AndroidSchedulers.mainThread()) {

    /** Whether recordings can be shown now. */
    fun isAvailable(): Boolean = loginController.getLoginStatus() == LoginStatus.LoggedIn && !disasterRecoveryManager.isActive()

    /** The recordings, newest first, as recorded (and ongoing) ones and scheduled ones; empty lists when not available. */
    fun load(): Single<Pair<List<Recording>, List<Recording>>> {
        // Availability is checked once per call, so a later sign-in or recovery change needs
        // another load; in this branch no request is made.
        if (!isAvailable()) {
            return Single.just(Pair(emptyList(), emptyList()))
        }
        return recordingManager.loadRecordings()
                .map { all ->
                    val sorted = all.sortedByDescending { it.recording_start_time }
                    // partition keeps the sorted order in both lists. The first list gets every
                    // status except "scheduled" (recorded, ongoing or any other); the second gets
                    // only "scheduled". Start times 30, 10 and 20, with 20 scheduled, give ([30,
                    // 10], [20]).
                    sorted.partition { it.recording_status != "scheduled" }
                }
                .subscribeOn(workScheduler)
                .observeOn(resultScheduler)
    }
}
