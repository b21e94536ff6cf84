/*
 * Starts the catch-up schedule request for all channels as soon as it is built. On the main thread
 * it turns the response into one row per channel, keeping only programs still within their
 * catch-up time, and then hides the controller fragment's spinner. A failed request only logs and
 * hides the spinner. cancel stops a late response from rebuilding the rows.
 */
package app.catchup.rows;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.ScheduleResponse;

import java.util.ArrayList;
import java.util.List;

import app.channel.model.Channel;
import app.content.util.ContentUtils;
import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the catch-up rows: for each channel the programs that ended before the server time and
 * can still be watched (newest first), one {@link GuideRow} per channel into the rows adapter; the
 * screen's spinner is hidden when they are in, and the selected row is kept.
 */
public class EpgUpdateCallback {
    /** Told about the rows (the catch-up screen's child focus). */
    public interface Listener {
    }

    /**
     * 7 × 24 × 3600 = 604800, a week when times are in seconds. The request covers serverTime
     * minus that, up to serverTime.
     */
    public static final long CATCHUP_WINDOW_SECONDS = 7 * 24 * 3600L;

    public final Context context;
    public final List<Channel> channels;
    public final long serverTime;
    public final ArrayObjectAdapter rowsAdapter;
    public final Channel selectedChannel;
    public final PresenterSelector presenterSelector;
    public final Listener listener;
    public int selectedRow;
    private final Subscription subscription;

    public EpgUpdateCallback(Context context, List<Channel> channels, long serverTime, ArrayObjectAdapter rowsAdapter,
                             Channel selectedChannel, PresenterSelector presenterSelector, Listener listener) {
        this.context = context;
        // A null channel list becomes an empty one, giving an empty id string and no rows.
        this.channels = channels != null ? channels : new ArrayList<>();
        this.serverTime = serverTime;
        this.rowsAdapter = rowsAdapter;
        this.selectedChannel = selectedChannel;
        this.presenterSelector = presenterSelector;
        this.listener = listener;
        // Ids are joined with commas for the request, so channels a and b give "a,b".
        List<String> ids = new ArrayList<>();
        for (Channel channel : this.channels) {
            ids.add(channel.id);
        }
        // The request starts here in the constructor. The field is final, so one instance makes
        // exactly one request.
        subscription = AppManager.getModels().restConnector.getCoreServices()
                .getCatchup(serverTime - CATCHUP_WINDOW_SECONDS, serverTime, StringUtils.join(ids, ","))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showRows, e -> {
                    Logger.getInstance().log("EpgUpdateCallback", EventConstants.LogLevel.ERROR, "Catch-up load failed: {}", e);
                    hideSpinner();
                });
    }

    private void showRows(ScheduleResponse response) {
        // Clearing first means every response rebuilds all rows from scratch.
        rowsAdapter.clear();
        for (Channel channel : channels) {
            // Every channel gets a row, even one with no programs, in the channel list's order.
            ArrayObjectAdapter programs = new ArrayObjectAdapter(presenterSelector);
            if (response != null && response.programs != null) {
                for (ProgramData program : response.programs) {
                    // A program is kept when it ended by serverTime and its catch-up time has not
                    // run out. With serverTime 1000 and end 900, a duration of 200 reaches 1100
                    // and the program stays; a duration of 50 reaches 950 and it is dropped.
                    if (channel.id.equals(program.channel_id) && program.is_catchup_enabled && program.end_time <= serverTime
                            && program.end_time + program.catchup_duration > serverTime) {
                        ContentData content = ContentUtils.fromProgram(program);
                        // Inserting at index 0 reverses the response order, so programs sent
                        // oldest first show newest first.
                        programs.add(0, content);
                    }
                }
            }
            rowsAdapter.add(new GuideRow(channel, programs));
        }
        // The spinner hides only after every row has been added.
        hideSpinner();
    }

    private void hideSpinner() {
        // Nothing happens unless the context is a FragmentActivity whose content-frame fragment is
        // a TvControllerFragment.
        if (context instanceof FragmentActivity) {
            Fragment host = ((FragmentActivity) context).getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (host instanceof TvControllerFragment) {
                ((TvControllerFragment) host).hideSpinner();
            }
        }
    }

    public void setSelectedRow(int row) {
        selectedRow = row;
    }

    public void cancel() {
        // Once unsubscribed, neither showRows nor the error handler runs.
        subscription.unsubscribe();
    }
}
