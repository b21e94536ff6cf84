/*
 * Bundles the collaborators that a purchase from the TV shell works with, all fixed at
 * construction. The only mutable state is the pendingOperation of its single PurchaseFlow, which
 * stays null until a purchase sets it.
 */
package app.playback.resume;

import android.content.Context;

import com.symerex.client.vending.VendingManager;

import app.client.connect.common.PendingOperation;
import app.content.util.ConfigManager;
import app.loading.BackgroundPlaybackFragment;

/** Purchases started from the TV shell; the shell cancels one still pending when it stops. */
public final class VendingHandler {
    /** The purchase in progress, if any. */
    public static final class PurchaseFlow {
        public PendingOperation pendingOperation;
    }

    public final VendingManager vendingManager;
    public final ConfigManager config;
    public final Context context;
    public final ScreenController screenController;
    public final BackgroundPlaybackFragment backgroundFragment;
    /**
     * Created once per handler, so everything that holds this handler sees the same pending
     * operation.
     */
    public final PurchaseFlow purchaseFlow = new PurchaseFlow();

    public VendingHandler(VendingManager vendingManager, ConfigManager config, Context context,
                          ScreenController screenController, BackgroundPlaybackFragment backgroundFragment) {
        this.vendingManager = vendingManager;
        this.config = config;
        this.context = context;
        this.screenController = screenController;
        this.backgroundFragment = backgroundFragment;
    }
}
