/*
 * Runs one StatusService through a series of recording-quota updates and checks the rule behind
 * the downgrade dialog. The first update sets the base and reports no change, and each later
 * update is compared with the quota before it: a smaller one is a DOWNGRADE and a larger one an
 * UPGRADE.
 */
package app.playback.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.recording.QuotaChangeType;
import com.symerex.client.connect.core.recording.QuotaType;

import org.junit.Test;

import app.core.quota.QuotaUpdate;

/** The recording-quota rule behind the downgrade dialog: the first check sets the base, later ones compare. */
public class StatusServiceTest {

    @Test
    public void aSmallerQuotaIsADowngradeALargerOneAnUpgradeAndAnUnknownNameCountsAsNone() {
        StatusService status = new StatusService(null);
        QuotaUpdate first = status.update(QuotaType.fromName("plus"));
        assertFalse(first.changed);
        assertEquals(QuotaType.PLUS, first.quotaType);

        QuotaUpdate same = status.update(QuotaType.PLUS);
        assertFalse(same.changed);

        // fromName ignores case: "plus" and "Basic" both resolve to their constants.
        QuotaUpdate down = status.update(QuotaType.fromName("Basic"));
        assertTrue(down.changed);
        assertEquals(QuotaChangeType.DOWNGRADE, down.changeType);
        assertEquals(QuotaType.BASIC, down.quotaType);

        QuotaUpdate up = status.update(QuotaType.PREMIUM);
        assertEquals(QuotaChangeType.UPGRADE, up.changeType);

        // An unknown name maps to ZERO, so after PREMIUM it counts as a downgrade.
        QuotaUpdate none = status.update(QuotaType.fromName("gold"));
        assertEquals(QuotaType.ZERO, none.quotaType);
        assertEquals(QuotaChangeType.DOWNGRADE, none.changeType);
    }
}
