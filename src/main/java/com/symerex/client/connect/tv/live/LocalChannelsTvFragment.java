/*
 * Opens the full guide restricted to the local market's line-up. The EPG mode is switched to
 * LocalLineUp when the fragment is created and back to Default when it is destroyed.
 */
package com.symerex.client.connect.tv.live;

import android.os.Bundle;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;

import e.a.a.a.a.guide.FullGuideFragment;

/** The guide of the local market's channels (the overlay's Local Channels button); leaving it restores the line-up. */
public class LocalChannelsTvFragment extends FullGuideFragment {

    public static LocalChannelsTvFragment newInstance() {
        LocalChannelsTvFragment fragment = new LocalChannelsTvFragment();
        Bundle args = new Bundle();
        // The guide is tagged "live".
        args.putString("uitag", "live");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Switched before super.onCreate, so whatever the guide sets up there already sees the
        // local line-up.
        AppManager.getAppComponent().epgDmaManager().switchMode(EpgDmaManager.EpgDmaMode.LocalLineUp);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restored on every destroy, after the guide's own teardown.
        AppManager.getAppComponent().epgDmaManager().switchMode(EpgDmaManager.EpgDmaMode.Default);
    }
}
