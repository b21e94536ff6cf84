package app.ui.options

/** State of a playback options list: whether its rows mark partial (discontinuous) recordings. */
class PlaybackOptionsState(@JvmField val enabled: Boolean)
