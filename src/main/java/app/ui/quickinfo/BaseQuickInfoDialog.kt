/*
 * Fills the channel line once the view is created: the number and name from the arguments, with
 * missing ones dropped, joined by a space.
 */
package app.ui.quickinfo

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.amarillo.tv.platform.R

/**
 * A short info dialog over live TV: shows the channel it was opened for (number and name, from
 * its arguments) in its layout's info text.
 */
abstract class BaseQuickInfoDialog : DialogFragment() {

    abstract fun getName(): String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: return
        // For example, "7" and "News" give "7 News"; a layout without the id is left untouched, as
        // is any dialog without arguments.
        view.findViewById<TextView>(R.id.quick_info_channel)?.text =
                listOfNotNull(args.getString(ARG_NUMBER), args.getString(ARG_NAME)).joinToString(" ")
    }

    companion object {
        const val ARG_NUMBER = "channel_number"
        const val ARG_NAME = "channel_name"
    }
}
