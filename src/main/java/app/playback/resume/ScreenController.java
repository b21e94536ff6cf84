/*
 * Adds player-state queries to the FlowRouter calls; ChannelPickerSubscriber is one caller of the
 * quick channel report.
 */
package app.playback.resume;

/**
 * The TV shell's controller of the player screen: whether a player UI is on screen and the quick
 * channel info it may show.
 */
public interface ScreenController extends FlowRouter {
    boolean isPlayerEmpty();

    void reportQuickChannelChangeShown();
}
