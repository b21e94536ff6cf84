/*
 * Public mutable fields describe the last navigation. getTileType derives a tile type from
 * content, and resetNavigationInfo clears all six fields.
 */
package com.symerex.client.connect.core.log.event.payload;

/** Analytics facts about how the user navigated to an item: the tile picked, its place, the filters. */
public class NavigationInfo {
    public String SelectedIndex;
    public String ItemPosition;
    public String TileType;
    public String TileName;
    public String Filters;
    public String CatalogSection;

    /** The type of a picked tile as analytics names it (the content's type, e.g. "VOD"). */
    public static String getTileType(com.symerex.client.connect.core.datasources.ContentData content) {
        // The enum constant's name is used, so a content with no type gives an empty string, never
        // null.
        return content.type != null ? content.type.name() : "";
    }

    /** Forgets the facts of the previous navigation. */
    public void resetNavigationInfo() {
        SelectedIndex = null;
        ItemPosition = null;
        TileType = null;
        TileName = null;
        Filters = null;
        CatalogSection = null;
    }
}
