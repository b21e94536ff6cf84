// Stands in for the store/billing service, which this build cannot reach: nothing is purchased
// unless a test's own call records a purchase.
package com.symerex.client.vending;

import android.content.Context;

import com.symerex.client.rest.CoreAPI;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's view of the store: which offers the account owns. The billing service is not
 * available here, so every offer answers "not purchased"; no setting changes that, only
 * {@link #recordPurchaseForTest} does.
 */
public class VendingManager {

    /** The app side the vending manager reports to. */
    public interface Delegate {}

    private static final VendingManager INSTANCE = new VendingManager();

    private final Map<String, Boolean> purchases = new ConcurrentHashMap<>();
    private volatile Context context;
    private volatile CoreAPI coreAPI;
    private volatile Delegate delegate;

    public static VendingManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, CoreAPI coreAPI, Delegate delegate) {
        this.context = context;
        this.coreAPI = coreAPI;
        this.delegate = delegate;
    }

    /** The offer with this id, owned or not; null for a null id. */
    public Offer findOffer(String offerId) {
        if (offerId == null) {
            return null;
        }
        return new Offer(offerId, Boolean.TRUE.equals(purchases.get(offerId)));
    }

    /** The first of the SKUs the account owns, or null when it owns none. */
    public String getEntitledSku(List<String> skuIds) {
        if (skuIds != null) {
            for (String sku : skuIds) {
                if (Boolean.TRUE.equals(purchases.get(sku))) {
                    return sku;
                }
            }
        }
        return null;
    }

    /** For tests only: records (or with false, removes) a purchase of the offer or SKU. */
    public void recordPurchaseForTest(String offerId, boolean purchased) {
        if (purchased) {
            purchases.put(offerId, true);
        } else {
            purchases.remove(offerId);
        }
    }
}
