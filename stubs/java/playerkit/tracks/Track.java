// Stand-in for the maker's player SDK (playerkit), which is not available: an audio or text track
// of the stream. Only the members the app calls.
package playerkit.tracks;

/** A selectable track of the stream. */
public class Track {
    public final String id;
    public final String label;

    public Track(String id, String label) {
        this.id = id;
        this.label = label;
    }
}
