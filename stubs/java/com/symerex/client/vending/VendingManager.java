/*
 * Stand-in for the maker's vending (billing) SDK: it knows offers only by id and answers
 * "not purchased" for every one; only a test's own call to markPurchasedForTest changes that.
 */
package com.symerex.client.vending;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VendingManager {
    private static final VendingManager INSTANCE = new VendingManager();

    /** Told when the purchases change. */
    public interface Delegate {
        void onPurchasesChanged();
    }

    private final Map<String, Boolean> purchasedForTest = new ConcurrentHashMap<>();
    private Delegate delegate;
    private boolean initialized;

    public static VendingManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, Object coreServices, Delegate delegate) {
        this.delegate = delegate;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** The offer with this id; never purchased unless a test said so. */
    public Offer findOffer(String offerId) {
        if (offerId == null) {
            return null;
        }
        return new Offer(offerId, Boolean.TRUE.equals(purchasedForTest.get(offerId)));
    }

    /** The first of the SKUs the account is entitled to, or null. */
    public String getEntitledSku(List<String> skus) {
        if (skus != null) {
            for (String sku : skus) {
                if (findOffer(sku).isPurchased()) {
                    return sku;
                }
            }
        }
        return null;
    }

    /** For tests only: marks an offer as owned (or not). */
    public void markPurchasedForTest(String offerId, boolean purchased) {
        purchasedForTest.put(offerId, purchased);
        if (delegate != null) {
            delegate.onPurchasesChanged();
        }
    }
}
