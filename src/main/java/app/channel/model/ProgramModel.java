/*
 * Asks the backend's schedule for one channel over a one-second range and returns the program list
 * as an Observable.
 */
package app.channel.model;

import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ProgramData;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/** The programs of a channel's schedule, asked of the backend. */
public class ProgramModel {
    private final CoreAPI coreAPI;

    public ProgramModel(CoreAPI coreAPI) {
        this.coreAPI = coreAPI;
    }

    /** The channel's programs on air at the given time (epoch milliseconds). */
    public Observable<List<ProgramData>> getPrograms(String channelId, long timeMs) {
        // Integer division turns milliseconds into seconds, for example 5999 ms into 5 s. The
        // range asked for is that second up to the next one.
        long seconds = timeMs / 1000;
        return coreAPI.getSchedule(seconds, seconds + 1, channelId)
                .map(response -> response.programs != null ? response.programs : new ArrayList<ProgramData>())
                .toObservable();
    }
}
