/*
 * Parallel lists of season ids and their display names, plus the id of the selected season.
 */
package app.shared.client.lib.core.loaders;

import java.util.ArrayList;
import java.util.List;

/** A series' seasons (ids and names) and the one shown. */
public class SeasonData {
    public final List<String> seasonIds = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    public String selected;

    public int selectedIndex() {
        // indexOf gives -1 when selected is null or absent, which max turns into 0, so the first
        // season is reported.
        return Math.max(0, seasonIds.indexOf(selected));
    }
}
