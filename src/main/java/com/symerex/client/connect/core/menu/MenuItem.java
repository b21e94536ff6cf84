/*
 * Wraps a menu id. toString returns the id, so the item prints and displays as that id.
 */
package com.symerex.client.connect.core.menu;

/** One entry of the TV main menu, by id: home, shows, movies, guide, search, dvr, signin, settings. */
public class MenuItem {
    public final String id;

    public MenuItem(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
