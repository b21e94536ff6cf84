/*
 * Builds the post-roll view from the fragment's model and action handler, which the host sets
 * before the view is created: onCreateView reads them once and never binds again. Taps on the two
 * buttons go to the handler, and with no handler set they do nothing.
 */
package app.platform.client.connect.mobile.postroll

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.amarillo.tv.platform.R
import app.platform.client.connect.core.postroll.PostRollModel
import app.platform.client.connect.mobile.playback.PostRollActionHandler
import app.platform.client.connect.mobile.record.RecordButtonPresenter

/** The phone's post-roll screen over the ended item: the next item's title, Play next and Close. */
class PostRollFragment : Fragment() {
    var model: PostRollModel? = null
    var recordButtonPresenter: RecordButtonPresenter? = null
    var postRollActionHandler: PostRollActionHandler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_mobile_post_roll, container, false)
        val next = model?.next
        // The title falls back to the next item's name and then to empty text, so a missing model
        // or next item leaves the title blank.
        view.findViewById<TextView>(R.id.post_roll_title).text = next?.title ?: next?.name ?: ""
        view.findViewById<View>(R.id.post_roll_play_next).setOnClickListener { postRollActionHandler?.onPlayNext() }
        view.findViewById<View>(R.id.post_roll_close).setOnClickListener { postRollActionHandler?.onClose() }
        return view
    }
}
