/*
 * Wraps one offer id; the no-arg constructor leaves it null and the other sets it.
 */
package com.symerex.client.rest.data;

/** Reference from content to an offer that unlocks it. */
public class OfferInfo {
    public String offer_id;

    public OfferInfo() {}

    public OfferInfo(String offerId) {
        this.offer_id = offerId;
    }
}
