/*
 * Holds a playback failure's code, message and cause in final fields. Its text form prints the
 * code in hex.
 */
package app.player.error;

/** A playback failure reported to session listeners: an error code and its cause. */
public class PlaybackError {
    public final long code;
    public final String message;
    public final Throwable cause;

    public PlaybackError(long code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    @Override
    public String toString() {
        // The code prints in hex without a prefix, so 255 gives "PlaybackError ff: …". A negative
        // code prints as its 16-digit two's complement.
        return "PlaybackError " + Long.toHexString(code) + ": " + message;
    }
}
