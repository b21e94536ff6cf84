/*
 * load runs on the I/O scheduler: it stores the window's schedule, reads the line-up and hands it
 * to the rows builder, then delivers the result on the main thread. Program requests go through a
 * single-slot holder into the queue. The queue cancels any running request before starting the
 * next, so at most one runs, and its result reaches its action on the main thread.
 */
package app.channel.model;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.di.schedulers.SchedulerProvider;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.data.ScheduleResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.content.util.logging.Logger;
import rx.Observable;
import rx.Subscription;

/**
 * Loads the guide: fetches the schedule of the window from the backend into the program store,
 * takes the line-up's channels and builds the rows ({@link EpgProgramsBuilder}); later program
 * requests run one at a time through {@link #requestQueue}.
 */
public class EpgLoader {
    public final Logger logger = Logger.getInstance();
    /** The channel line-up and the ids of the line-ups in use. */
    public final ChannelRepository lineupProvider;
    public final EpgConfig config;
    private final CoreAPI coreAPI;
    private final SchedulerProvider schedulers = new SchedulerProvider();
    /** The rows last built. */
    public volatile List<EpgRow> rows = Collections.emptyList();
    public final RequestHolder pendingRequest = new RequestHolder();
    public final RequestQueue requestQueue = new RequestQueue();

    public EpgLoader(ChannelRepository lineupProvider, EpgConfig config, CoreAPI coreAPI) {
        this.lineupProvider = lineupProvider;
        this.config = config;
        this.coreAPI = coreAPI;
    }

    /** The rows of the line-up's channels, built off the main thread and delivered on it. */
    public Observable<List<EpgRow>> load() {
        return Observable.fromCallable(() -> {
                    // fetchSchedule runs first and blocks, so the store is filled before the
                    // line-up is read and passed on.
                    fetchSchedule();
                    return (Object) lineupProvider.getChannels();
                })
                .map(new EpgProgramsBuilder(this))
                .map(rows -> (List<EpgRow>) rows)
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler());
    }

    /** Stores the schedule of the whole window; a failed call keeps what is stored. */
    public void fetchSchedule() {
        ProgramDatabase database = AppManager.configManager.getDatabaseProvider().programDatabase;
        try {
            ScheduleResponse response = coreAPI.getSchedule(config.startTime,
                    config.startTime + config.windowDuration, null).toBlocking().value();
            // Programs that ended before the window start are deleted only after the request
            // succeeded, so a failed call leaves the store as it was.
            database.deleteEndedBefore(config.startTime);
            database.storePrograms(response != null ? response.programs : null);
        } catch (RuntimeException e) {
            logger.log("EPG", EventConstants.LogLevel.WARN, "Schedule request failed: {}", e);
        }
    }

    /** The request waiting to be queued. */
    public static final class RequestHolder {
        public EpgRequestAction action;
    }

    /** Runs the queued program requests one after another off the main thread. */
    public final class RequestQueue {
        private Subscription running;

        /** Queues the holder's action, replacing a request that has not finished. */
        public synchronized void enqueue(RequestHolder request) {
            // The holder is emptied first, so the same action is never queued twice; an empty
            // holder does nothing and leaves a running request alone.
            EpgRequestAction action = request.action;
            request.action = null;
            if (action == null) {
                return;
            }
            // Cancelling drops the running request so its result is never delivered after the
            // newer one's.
            cancel();
            // queryPrograms runs on the I/O scheduler and its result goes to the action on the
            // main thread; a failure is only logged.
            running = Observable.fromCallable(action::queryPrograms)
                    .subscribeOn(schedulers.ioScheduler())
                    .observeOn(schedulers.mainThreadScheduler())
                    .subscribe(action, e -> logger.log("EPG", EventConstants.LogLevel.WARN,
                            "Program request failed: {}", e));
        }

        /**
         * Also called by the fragment before each load and on view destruction.
         */
        public synchronized void cancel() {
            if (running != null) {
                running.unsubscribe();
                running = null;
            }
        }
    }

    /** The ids of the channels of the rows. */
    public static List<String> channelIds(List<EpgRow> rows) {
        // Row order is kept.
        List<String> ids = new ArrayList<>(rows.size());
        for (EpgRow row : rows) {
            ids.add(row.getChannelId());
        }
        return ids;
    }
}
