/*
 * A mutable holder for the info panel; fields that are never set stay null or zero.
 */
package app.platform.client.rest.panel;

/** What the player's info panel shows about the stream (title, position, bit rate). */
public class PlaybackPanelData {
    public String title;
    public long positionMs;
    public long bitRate;
}
