/*
 * A lazily created singleton that holds the last provider list. getInstance is synchronized so
 * that only one instance is ever made.
 */
package app.client.connect.base.core.vid;

import com.symerex.client.rest.data.Vid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The providers (VIDs) last loaded for the provider selection. */
public final class VidRepository {
    private static VidRepository instance;

    private volatile List<Vid> vids = Collections.emptyList();

    public static synchronized VidRepository getInstance() {
        if (instance == null) {
            instance = new VidRepository();
        }
        return instance;
    }

    public List<Vid> getVids() {
        return vids;
    }

    public void setVids(List<Vid> vids) {
        // The list is copied and wrapped as unmodifiable, so later changes to the caller's list do
        // not reach the stored one. The volatile field makes the new list visible to every thread,
        // and null is stored as an empty list.
        this.vids = vids == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(vids));
    }
}
