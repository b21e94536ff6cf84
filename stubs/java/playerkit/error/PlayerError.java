// Stand-in for the maker's player SDK (playerkit), which is not available: an error reported by a
// player. Only the members the app calls.
package playerkit.error;

/** A player failure with its SDK error code. */
public class PlayerError {
    public final long code;
    public final String message;

    public PlayerError(long code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "PlayerError " + Long.toHexString(code) + ": " + message;
    }
}
