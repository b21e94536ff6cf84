/*
 * Holds the rows of a featured screen: each Module carries its id, title, layout, template and
 * ordered items, and each Item is one shape for every kind of tile, with ref_type telling the
 * kind.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/** The modules (rows) of a featured screen, each with its layout and items. */
public class ModuleListResponse {
    /**
     * Initialized empty, as is each module's items list, so a screen built in code has no null
     * lists.
     */
    public List<Module> modules = new ArrayList<>();

    /** One module: its id, title, layout ("card", "logo", "button", "full_bleed") and items. */
    public static class Module {
        public String id;
        public String title;
        /**
         * Names the tile shape, while template_id below decides how the whole row is shown.
         */
        public String layout_type;
        /** How the TV shows the module: "full_bleed" (a rotating pager), "button_horizontal", else cards. */
        public String template_id;
        public boolean auto_rotate;
        public List<Item> items = new ArrayList<>();
    }

    /** One item of a module: a movie ("vod"), a series, a network or a service (offer package). */
    public static class Item {
        public String id;
        public String ref_type;
        public String name;
        public String genre;
        public String rating;
        public String logo_url;
        /** The full-width background image of a full-bleed tile. */
        public String wallpaper_url;
        public List<String> offer_ids;
        public String screen_configuration;
        /** The user's recordings of the item, and whether it is recorded as a series. */
        public List<String> recording_ids;
        public boolean series_recording;
    }
}
