/*
 * Holds one eagerly created instance whose volatile isPlaying flag is seen by any thread as soon
 * as another thread writes it.
 */
package app.platform.client.connect.core.state;

/** Whether the app's player is playing now (read by screens that should not play sounds over it). */
public final class PlayerStatus {
    private static final PlayerStatus INSTANCE = new PlayerStatus();

    public volatile boolean isPlaying;

    private PlayerStatus() {
    }

    public static PlayerStatus getInstance() {
        return INSTANCE;
    }
}
