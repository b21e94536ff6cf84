/*
 * Loads the stored programs and applies them in two steps. queryPrograms reads the guide window
 * from the local program database and groups the result by the channels of the rows. call then
 * merges those lists into the same rows and tells the fragment to redraw. The rows list is
 * captured at construction, so both steps work on the rows the loader held at that moment.
 */
package app.channel.model;

import java.util.List;

import rx.functions.Action1;

/**
 * The program request queued after the rows are shown: reads the stored programs of the whole
 * window for every row (off the main thread), then merges them into the rows and redraws the
 * guide.
 */
public final class EpgRequestAction implements Action1<List<List<EpgProgram>>> {
    public final EpgFragment fragment;
    private final List<EpgRow> rows;

    public EpgRequestAction(EpgFragment fragment) {
        this.fragment = fragment;
        this.rows = fragment.epgLoader.rows;
    }

    /** The stored programs of the rows' channels in the window, one list per row. */
    public List<List<EpgProgram>> queryPrograms() {
        EpgConfig config = fragment.epgConfig;
        List<String> channelIds = EpgLoader.channelIds(rows);
        ProgramDatabase database = com.symerex.client.connect.core.AppManager.configManager
                .getDatabaseProvider().programDatabase;
        // The window runs from config.startTime to startTime + windowDuration. The grouping
        // returns one list per channel id, and a list may be empty.
        return EpgUtils.groupProgramsByChannel(channelIds,
                database.queryWindow(channelIds, config.startTime, config.startTime + config.windowDuration));
    }

    @Override
    public void call(List<List<EpgProgram>> programs) {
        // Matching is by each program's channelId, so the order of the lists does not need to
        // follow the rows.
        EpgUtils.mergePrograms(rows, programs);
        fragment.onProgramsLoaded();
    }
}
