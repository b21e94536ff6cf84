/*
 * Holds a player event's name and its string values in final fields.
 */
package app.player.events;

import java.util.Collections;
import java.util.Map;

/** One event a player reported during playback (an ad marker, a stream event), with its values. */
public class PlaybackEvent {
    public final String name;
    public final Map<String, String> values;

    public PlaybackEvent(String name, Map<String, String> values) {
        this.name = name;
        // A null map becomes the immutable empty map, so readers never get null. A given map is
        // kept as is, not copied.
        this.values = values != null ? values : Collections.emptyMap();
    }

    @Override
    public String toString() {
        return name + " " + values;
    }
}
