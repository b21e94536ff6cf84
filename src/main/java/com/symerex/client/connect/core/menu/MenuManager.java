/*
 * Builds the ordered main menu anew on each call. It parses the config ids, falls back to the
 * default list when none remain, then swaps dvr and signin to match the current sign-in state.
 */
package com.symerex.client.connect.core.menu;

import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.LoginStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.content.util.ConfigManager;

/**
 * The TV main menu configuration: the client config's "main_nav", a comma-separated list of menu
 * ids in order ("tv_lite" in it marks the lite labels and is no menu item). Without it the menu is
 * home, shows, movies, guide, search, dvr, settings. A signed-out user gets "signin" in place of
 * "dvr" (the DVR tab is the signed-in user's profile).
 */
public class MenuManager {
    public static final List<String> DEFAULT_MENU = Arrays.asList("home", "shows", "movies", "guide", "search", "dvr", "settings");

    public final ConfigManager config;
    public final LoginController loginController;

    public MenuManager(ConfigManager config, LoginController loginController) {
        this.config = config;
        this.loginController = loginController;
    }

    public List<MenuItem> getMenuItems() {
        // A missing config reads as an empty string, which then yields the defaults.
        String mainNav = config != null ? config.getString("main_nav", "") : "";
        List<String> ids = new ArrayList<>();
        // Blank entries are dropped, so " ,home,, guide" gives home, guide; duplicate ids are
        // kept.
        for (String id : mainNav.split(",")) {
            String trimmed = id.trim();
            if (!trimmed.isEmpty() && !"tv_lite".equals(trimmed)) {
                ids.add(trimmed);
            }
        }
        if (ids.isEmpty()) {
            ids.addAll(DEFAULT_MENU);
        }
        boolean signedIn = loginController.getLoginStatus() == LoginStatus.LoggedIn;
        List<MenuItem> items = new ArrayList<>();
        for (String id : ids) {
            // Both directions are mapped, so a config that lists "signin" still shows dvr once the
            // user is signed in. For a signed-out user, home,dvr becomes home, signin.
            if ("dvr".equals(id) && !signedIn) {
                id = "signin";
            } else if ("signin".equals(id) && signedIn) {
                id = "dvr";
            }
            items.add(new MenuItem(id));
        }
        return items;
    }
}
