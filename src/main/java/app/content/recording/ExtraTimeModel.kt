/*
 * Holds the extra minutes being edited next to the default they started from. The companion
 * constants set the step and the upper bound of the edits ExtraTimeView makes.
 */
package app.content.recording

/** Minutes recorded after an airing's end: the value being edited and the default it started from. */
class ExtraTimeModel(var extraTime: Int, val defaultExtraTime: Int) {
    companion object {
        /** The step of the minus and plus buttons, and the most minutes allowed. */
        const val STEP_MINUTES = 15
        const val MAX_MINUTES = 120
    }
}
