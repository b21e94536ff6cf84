/*
 * Filters the backend's provider list down to entries with a non-empty vid. Before returning that
 * list, it also stores it in VidRepository.
 */
package app.client.connect.base.core.vid;

import com.symerex.client.rest.data.Vid;
import com.symerex.client.rest.data.VidListResponse;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/** The providers of the backend's answer that can be shown (with an id), kept in the repository. */
public enum VidMapper implements Func1<VidListResponse, List<Vid>> {
    INSTANCE;

    @Override
    public List<Vid> call(VidListResponse response) {
        List<Vid> vids = new ArrayList<>();
        if (response != null && response.vids != null) {
            for (Vid vid : response.vids) {
                if (vid != null && vid.vid != null && !vid.vid.isEmpty()) {
                    vids.add(vid);
                }
            }
        }
        // The list is stored even when it is empty, so a null or empty response replaces the
        // repository's earlier list.
        VidRepository.getInstance().setVids(vids);
        return vids;
    }
}
