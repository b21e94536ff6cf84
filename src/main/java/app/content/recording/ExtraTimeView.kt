/*
 * Binds one ExtraTimeModel to the page's views. Each press of minus or plus edits the model in
 * place and refreshes the label. Save only tells the listener, which reads the model it shares
 * with this view.
 */
package app.content.recording

import android.view.ViewGroup
import android.widget.TextView
import app.util.dictionary.ClientDictionary
import com.amarillo.tv.platform.R

/**
 * The extra time page: minus and plus change the minutes in steps (0 to the most allowed), save
 * hands them to the listener and closes the page.
 */
class ExtraTimeView(private val root: ViewGroup, private val listener: ExtraTimeViewListener) {

    /** Told when the page saves and when it closes. */
    interface ExtraTimeViewListener {
        fun close()
        fun onSave()
    }

    fun bind(model: ExtraTimeModel) {
        val value = root.findViewById<TextView>(R.id.extra_time_value)
        // Re-reading model.extraTime on each call keeps the label in step with every change.
        val show = { value.text = ClientDictionary.getInstance().getString(R.string.series_options_extra_minutes, model.extraTime) }
        show()
        root.findViewById<TextView>(R.id.extra_time_minus).setOnClickListener {
            // Clamped at zero: 10 minutes minus 15 gives 0, not -5.
            model.extraTime = maxOf(0, model.extraTime - ExtraTimeModel.STEP_MINUTES)
            show()
        }
        root.findViewById<TextView>(R.id.extra_time_plus).setOnClickListener {
            // Clamped at the maximum: 110 plus 15 gives 120, not 125.
            model.extraTime = minOf(ExtraTimeModel.MAX_MINUTES, model.extraTime + ExtraTimeModel.STEP_MINUTES)
            show()
        }
        root.findViewById<TextView>(R.id.extra_time_save).setOnClickListener {
            // onSave always runs before close.
            listener.onSave()
            listener.close()
        }
    }
}
