/*
 * Adapts a market switch to an alert's shown callback: when the alert appears, the app component's
 * EpgDmaManager is told to switch to the switch's mode.
 */
package app.content.util.support;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgDmaManager;

import e.a.a.a.b.dialog.alert.Alert;

/** The market-change alert is shown: the guide's line-up follows the switch it announces. */
public final class DmaSwitchAction implements Alert.ActionListener {
    public final EpgDmaManager.EpgDmaSwitch dmaSwitch;

    public DmaSwitchAction(EpgDmaManager.EpgDmaSwitch dmaSwitch) {
        this.dmaSwitch = dmaSwitch;
    }

    @Override
    public void onShown(Alert dialog) {
        // The mode changes as soon as the alert appears, not on a button press.
        AppManager.getAppComponent().epgDmaManager().switchMode(dmaSwitch.mode);
    }
}
