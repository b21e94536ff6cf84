/*
 * Loads EPG debug strings, a transparent spacer drawable, a left padding and two program text
 * color lists from app resources once, and exposes them as JVM fields so Java and Kotlin callers
 * share the same instances.
 */
package app.channel.model

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.AppManager

object EpgResources {

    @JvmField
    val debugStartoverFlag: String

    @JvmField
    val debugRecordingFlag: String

    @JvmField
    val debugRecordingIhOnlyFlag: String

    @JvmField
    val debugTimeshiftFlagFmt: String

    @JvmField
    val debugCatchupFlagFmt: String

    @JvmField
    val transparentDrawable: Drawable

    @JvmField
    val epgLeftPadding: Int

    @JvmField
    val epgTextColor: ColorStateList

    @JvmField
    val epgFutureTextColor: ColorStateList

    /**
     * The object initializer runs on first access to any field, so AppManager.getContext() must
     * already return a usable context by then.
     */
    init {
        val context = AppManager.getContext()
        val res = context.resources

        debugStartoverFlag = res.getString(R.string.debug_startover_flag)
        debugRecordingFlag = res.getString(R.string.debug_recording_flag)
        debugRecordingIhOnlyFlag = res.getString(R.string.debug_recording_ih_only_flag)
        debugTimeshiftFlagFmt = res.getString(R.string.debug_timeshift_flag_fmt)
        debugCatchupFlagFmt = res.getString(R.string.debug_catchup_flag_fmt)

        // A drawable has no size until its bounds are set, so this spacer is fixed at 13 by 13
        // pixels.
        val spacer = PaintDrawable(res.getColor(R.color.transparent))
        spacer.setBounds(0, 0, 13, 13)
        transparentDrawable = spacer

        epgLeftPadding = res.getDimensionPixelSize(R.dimen.epg_program_view_left_padding)

        epgTextColor = res.getColorStateList(R.color.epg_program_text_color)
        epgFutureTextColor = res.getColorStateList(R.color.epg_program_future_text_color)
    }
}
