/*
 * Points the inherited featured screen at one service's content. It builds the repository from the
 * fragment's arguments and takes the title from them too.
 */
package com.symerex.client.connect.mobile.service;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import app.client.core.shared.content.featured.repository.FeaturedRepository;
import app.client.core.shared.content.featured.repository.FeaturedRepositoryImpl;

/**
 * The modules of one service (offer package) page: the content of its offers (argument
 * "service_offer_ids", comma-separated), optionally of the screen configuration
 * "child_screen_config"; its title is "service_title".
 */
public class FeaturedServiceFragment extends FeaturedFragment {

    @Override
    public FeaturedRepository createRepository() {
        // Argument keys are renamed for the repository: service_offer_ids becomes offer_ids and
        // child_screen_config becomes screen_configuration; a missing argument passes null.
        return new FeaturedRepositoryImpl(AppManager.getAppComponent().contentRepository(), getContext())
                .with("offer_ids", getArgs().getString("service_offer_ids"))
                .with("screen_configuration", getArgs().getString("child_screen_config"));
    }

    @Override
    public String getTitle() {
        // An empty title when the argument is missing.
        return getArgs().getString("service_title", "");
    }
}
