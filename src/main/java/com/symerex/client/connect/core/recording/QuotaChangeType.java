/*
 * The three outcomes of comparing two quota checks: unchanged, raised or lowered.
 */
package com.symerex.client.connect.core.recording;

/** How the recording quota changed between two checks. */
public enum QuotaChangeType {
    NONE, UPGRADE, DOWNGRADE
}
