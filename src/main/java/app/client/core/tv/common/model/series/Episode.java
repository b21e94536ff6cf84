/*
 * Plain holder for a seasons-row entry. The label stays mutable so it can be renamed after
 * construction, while the number and availability are fixed.
 */
package app.client.core.tv.common.model.series;

/** One entry of a details screen's seasons row: the season's name and number, and whether it has episodes. */
public class Episode {
    public String name;
    public final int number;
    public final boolean available;

    public Episode(String name, int number, boolean available) {
        this.name = name;
        this.number = number;
        this.available = available;
    }
}
