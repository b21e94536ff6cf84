/*
 * The parsed tile-list answer; both lists start empty, so an object with them unset reads as empty
 * lists rather than null.
 */
package com.symerex.client.connect.core.aggregator.rest;

import java.util.ArrayList;
import java.util.List;

/** The aggregator's answer to a tile request: the tiles found, each with its items. */
public class AggregatorTileListResponse {
    public List<Tiles> tiles = new ArrayList<>();

    /** One tile (a named list of content items) of a content screen. */
    public static class Tiles {
        public String tile_id;
        public String tile_name;
        public List<Tile> tile_items = new ArrayList<>();
    }
}
