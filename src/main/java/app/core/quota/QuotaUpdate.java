/*
 * Immutable value: the three fields are set once by the constructor, which accepts null for
 * changeType and quotaType without checks.
 */
package app.core.quota;

import com.symerex.client.connect.core.recording.QuotaChangeType;
import com.symerex.client.connect.core.recording.QuotaType;

/** One recording-quota check: whether the quota changed, how, and the quota type it has now. */
public final class QuotaUpdate {
    public final boolean changed;
    public final QuotaChangeType changeType;
    public final QuotaType quotaType;

    public QuotaUpdate(boolean changed, QuotaChangeType changeType, QuotaType quotaType) {
        this.changed = changed;
        this.changeType = changeType;
        this.quotaType = quotaType;
    }
}
