/*
 * Immutable holder for two encoded key strings; the constructor stores them as given, with no
 * decoding or checks.
 */
package shared.tv.client.app.core.security.keys;

/**
 * The app's two keys as the app ships them, encoded; they are carried as they are.
 */
public class EncodedPair {
    public final String first;
    public final String second;

    public EncodedPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
