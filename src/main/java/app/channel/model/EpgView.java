package app.channel.model;

/** The guide's timeline view as the guide fragment drives it. */
public interface EpgView {
    /** Sets the layout settings and the receiver of taps. */
    void setup(EpgConfig config, EpgGridAdapter.Listener listener);

    /** Shows the timeline from the time (epoch seconds). */
    void scrollToTime(long time);

    /** The time (epoch seconds) the visible timeline starts at. */
    long getVisibleStartTime();

    /** Redraws the rows, e.g. after the current time moved on. */
    void refresh();
}
