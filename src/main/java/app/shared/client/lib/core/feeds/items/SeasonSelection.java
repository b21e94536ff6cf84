/*
 * Immutable pair of a season string and a changed flag, both fixed at construction.
 */
package app.shared.client.lib.core.feeds.items;

/** The season the user picked in the season selector, and whether it differs from the one shown. */
public class SeasonSelection {
    public final String season;
    public final boolean changed;

    public SeasonSelection(String season, boolean changed) {
        this.season = season;
        this.changed = changed;
    }
}
