// Stands in for the store/billing service: an offer and whether the account owns it.
package com.symerex.client.vending;

/** An offer (package, channel or title) the store sells, and whether this account owns it. */
public class Offer {
    public final String id;
    private final boolean purchased;

    public Offer(String id, boolean purchased) {
        this.id = id;
        this.purchased = purchased;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
