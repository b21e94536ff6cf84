/*
 * Quick channel info dialog that dismisses itself five seconds after it starts. onStart begins a
 * timer whose single emission is observed on the main thread and handled by DismissSubscriber.
 * onStop cancels and clears the timer, so stopping within the five seconds stops the dismiss, and
 * each start runs the full five seconds again.
 */
package app.ui.quickinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.amarillo.tv.platform.R
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class QuickChannelInfoDialog : BaseQuickInfoDialog() {

    private var timerSubscription: Subscription? = null

    override fun getName(): String = javaClass.simpleName

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.quick_channel_info_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // The timer fires once, and observeOn moves delivery to the Android main thread, where the
        // dialog can be dismissed.
        timerSubscription = Observable.timer(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(DismissSubscriber(this))
    }

    override fun onStop() {
        super.onStop()
        timerSubscription?.unsubscribe()
        // Clearing the field lets the next onStart set a new subscription; a dialog stopped at
        // three seconds and then started again waits another full five seconds.
        timerSubscription = null
    }
}
