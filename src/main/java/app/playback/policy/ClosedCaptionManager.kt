/*
 * Holds process-wide closed-caption state: whether captions are enabled, whether captions are
 * available, and a subject that pushes each change of the enabled flag. setEnabled is the path
 * that updates the flag and notifies subscribers. optionLabels rebuilds the caption menu labels
 * from the client dictionary on every read, and currentLabel picks one of those labels from the
 * enabled flag.
 */
package app.playback.policy

import android.view.accessibility.CaptioningManager
import app.content.util.ConfigManager
import app.di.recording.AppComponent
import app.util.dictionary.ClientDictionary
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager
import rx.subjects.PublishSubject
import java.util.Locale

object ClosedCaptionManager {
    @JvmField
    val TAG: String = ClosedCaptionManager::class.java.simpleName

    @JvmField
    var enabled = false

    @JvmField
    var dictionaryProvider: ClientDictionary? = null

    @JvmField
    var captioningManager: CaptioningManager? = null

    @JvmField
    var captionsAvailable = false

    /**
     * A PublishSubject sends values only to observers subscribed at that moment, so a late
     * subscriber does not receive the current state.
     */
    @JvmField
    val stateSubject: PublishSubject<Boolean> = PublishSubject.create()

    /**
     * Index 0 is always the off label. A second entry appears only when captionsAvailable is true,
     * and the enable_multiple_close_captions config flag chooses its wording: a language label
     * built from a fixed locale, or the plain on label.
     */
    val optionLabels: List<String>
        get() {
            val d = (AppManager.appComponent as AppComponent).clientDictionary()
            val options = arrayListOf<String>()

            options.add(d.getString(R.string.cc_off_text))
            if (captionsAvailable) {
                if (ConfigManager.getInstance().isEnabled("enable_multiple_close_captions")) {
                    val localeName = Locale("eng").getDisplayName(Locale.ENGLISH)
                    options.add(d.getString(R.string.cc_language, localeName))
                } else {
                    options.add(d.getString(R.string.cc_on_text))
                }
            }

            return options
        }

    val currentLabel: String
        get() {
            val options = optionLabels
            // With enabled=true but captionsAvailable=false, the list holds one entry, so the off
            // label at index 0 is returned.
            return if (enabled && options.size > 1) options[1] else options[0]
        }

    fun setEnabled(enabled: Boolean) {
        // The field is set before emitting, so a subscriber that reads enabled sees the new value.
        ClosedCaptionManager.enabled = enabled
        stateSubject.onNext(enabled)
    }
}
