/*
 * A mutable holder of a rating and its system; either may be null.
 */
package app.platform.client.rest.rating;

/** A parental rating a channel reports for what it airs (e.g. "TV-14"). */
public class ChannelRating {
    public String rating;
    public String system;
}
