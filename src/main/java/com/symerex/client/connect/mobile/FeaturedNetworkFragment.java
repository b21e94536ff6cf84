/*
 * Shows a network's featured modules by giving the base fragment a repository bound to the network
 * and screen configuration arguments. It separately loads the network through that repository to
 * feed the logo callback on the main thread. The logo subscription outlives view recreations and
 * ends only in onDestroy.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import app.client.core.shared.content.featured.repository.FeaturedRepository;
import app.client.core.shared.content.featured.repository.FeaturedRepositoryImpl;
import app.ui.playback.NetworkLogoCallback;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The modules of one network's page (argument "network", optionally of the screen configuration
 * "child_screen_config"); the network's logo goes to the page's {@link NetworkLogoCallback}.
 */
public class FeaturedNetworkFragment extends FeaturedFragment {
    public final NetworkLogoCallback logoCallback;
    public Subscription logoSubscription;

    public FeaturedNetworkFragment(NetworkLogoCallback logoCallback) {
        this.logoCallback = logoCallback;
    }

    @Override
    public FeaturedRepository createRepository() {
        return new FeaturedRepositoryImpl(AppManager.getAppComponent().contentRepository(), getContext())
                .with("network", getArgs().getString("network"))
                .with("screen_configuration", getArgs().getString("child_screen_config"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast below holds because createRepository returns a FeaturedRepositoryImpl.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        String network = getArgs().getString("network");
        // Subscribes once per fragment: a recreated view finds the subscription set and skips, and
        // a missing or empty network argument loads no logo.
        if (logoSubscription == null && network != null && !network.isEmpty()) {
            logoSubscription = ((FeaturedRepositoryImpl) repository).loadNetwork(network)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(logoCallback);
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        if (logoSubscription != null) {
            logoSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return "DetailPage/Network/";
    }
}
