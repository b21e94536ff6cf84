/*
 * Orders the recording subscription tiers so their ordinals compare sizes, and maps backend names
 * to tiers.
 */
package com.symerex.client.connect.core.recording;

/** The account's recording (nDVR) subscription, from none to the largest; the order compares them. */
public enum QuotaType {
    ZERO, BASIC, PLUS, PREMIUM;

    /** The type of a backend name ("zero", "basic" ...); an unknown name counts as ZERO. */
    public static QuotaType fromName(String name) {
        for (QuotaType type : values()) {
            // The match ignores case, so "Plus" gives PLUS. A null name matches nothing and falls
            // through to ZERO.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return ZERO;
    }
}
