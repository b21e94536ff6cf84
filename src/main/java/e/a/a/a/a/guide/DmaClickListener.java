/*
 * Toggles the guide's line-up between local and home, then forces the embedded guide to reload,
 * then closes the overlays.
 */
package e.a.a.a.a.guide;

import android.view.View;

import com.symerex.client.connect.core.epg.EpgDmaManager;

/** The overlay's market (DMA) button: the guide switches between the home and the local line-up. */
public class DmaClickListener implements View.OnClickListener {
    public final FullGuideFragment fragment;

    public DmaClickListener(FullGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        EpgDmaManager manager = fragment.dmaManager;
        // Only LocalLineUp leads to HomeLineUp. Any other current mode switches to LocalLineUp.
        manager.switchMode(manager.getMode() == EpgDmaManager.EpgDmaMode.LocalLineUp
                ? EpgDmaManager.EpgDmaMode.HomeLineUp : EpgDmaManager.EpgDmaMode.LocalLineUp);
        // The guide is flagged as stale before refresh is called, so the refresh reloads for the
        // new mode.
        fragment.epgFragment.setNeedsRefresh(true);
        fragment.epgFragment.refresh();
        fragment.hideOverlays();
    }
}
