/*
 * Carries one flag both ways: the no-arg constructor leaves do_not_sell false, the other sets it
 * for a request body, and isDoNotSell reads it.
 */
package com.symerex.client.rest.data;

/**
 * The account's "Do Not Sell my personal information" choice, as the backend's privacy/dns call
 * sends and answers it.
 */
public class DnsStatus {
    /** True when the account has opted out of the sale of its personal information. */
    public boolean do_not_sell;

    public DnsStatus() {
    }

    public DnsStatus(boolean doNotSell) {
        this.do_not_sell = doNotSell;
    }

    public boolean isDoNotSell() {
        return do_not_sell;
    }
}
