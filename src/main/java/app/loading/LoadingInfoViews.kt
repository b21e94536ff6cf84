/*
 * Holds references to the text views and channel logo in the loading screen layout.
 */
package app.loading

import android.view.View
import android.widget.TextView
import com.amarillo.tv.platform.R
import com.facebook.drawee.view.SimpleDraweeView

class LoadingInfoViews(view: View) {
    val channelNumText: TextView
    val seriesTitleText: TextView
    val programInfoText: TextView
    val airtimeText: TextView
    val qualityText: TextView
    val ratingText: TextView
    val channelLogo: SimpleDraweeView

    /**
     * Every lookup runs once in the constructor, so the given view must be the inflated loading
     * layout that contains all seven ids.
     */
    init {
        this.channelNumText = view.findViewById(R.id.txt_channel_num)
        this.seriesTitleText = view.findViewById(R.id.txt_series_title)
        this.programInfoText = view.findViewById(R.id.txt_program_info)
        this.airtimeText = view.findViewById(R.id.txt_airtime_info)
        this.qualityText = view.findViewById(R.id.media_quality)
        this.ratingText = view.findViewById(R.id.parental_rating)
        this.channelLogo = view.findViewById(R.id.img_channel_logo)
    }
}
