/*
 * Lets the presenters move between the dialog's pages and close it.
 */
package app.content.recording.series

/** Switches the pages of the series recording dialog. */
interface SeriesNavigator {
    fun showOptions()
    fun showActions()
    fun showExtraTime()
    fun close()
}
