/*
 * Builds a plain vertical list for one guide filter: a title view, then one focusable row per
 * program. onCreateView returns the list at once and fills it later. On the io scheduler it
 * fetches the schedule and queries the program database through queryPrograms, then on the main
 * thread it appends rows. The subscription is kept in loading so onDestroyView can cancel it.
 * filter() prefers a filter named by the opening link over the guide's active one.
 */
package e.a.a.a.a.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.di.schedulers.SchedulerProvider;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.epg.LiveFilter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.channel.model.EpgConfig;
import app.channel.model.EpgFilterStore;
import app.channel.model.EpgLoader;
import app.channel.model.EpgProgram;
import app.channel.model.ProgramDatabase;
import app.env.ApiEnvironment;
import app.content.util.logging.Logger;
import app.tv.ui.fragment.BaseTvFragment;
import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * The guide filter of a genre list or category and/or of channels: the guide programs of those genres
 * on those channels that have not ended, in start order, under the filter's name.
 */
public class FilterFragment extends BaseTvFragment {
    /**
     * This starts as an empty subscription, so onDestroyView can unsubscribe even when no load
     * ever started.
     */
    private Subscription loading = Subscriptions.empty();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        LiveFilter filter = filter();
        // With no filter from the link or the guide, the screen stays an empty list and no load
        // starts.
        if (filter == null) {
            return list;
        }
        TextView title = new TextView(inflater.getContext());
        title.setText(filter.display_name);
        list.addView(title);
        // Times use the device locale's short time format.
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        SchedulerProvider schedulers = new SchedulerProvider();
        // The guide's schedule is fetched into the program store first: a link can open this screen
        // before the guide ever loaded.
        EpgLoader loader = new EpgLoader(AppManager.getModels().channelRepository, new EpgConfig(getResources().getInteger(R.integer.epg_time_slot_minutes), getResources()),
                AppManager.getModels().restConnector.getCoreServices());
        // The fetch and the query run in one callable off the main thread. A failure in either
        // goes to the error handler, which only logs it, so the screen keeps just its title.
        loading = Observable.fromCallable(() -> {
                    loader.fetchSchedule();
                    return queryPrograms(filter);
                })
                .subscribeOn(schedulers.ioScheduler())
                .observeOn(schedulers.mainThreadScheduler())
                .subscribe(programs -> {
                    for (EpgProgram program : programs) {
                        TextView row = new TextView(inflater.getContext());
                        row.setFocusable(true);
                        // startTime is multiplied by 1000 because Date takes milliseconds, so
                        // startTime is treated as seconds: for example, 1,000 becomes 1,000,000
                        // ms.
                        row.setText(program.title + "  " + format.format(new Date(program.startTime * 1000)));
                        list.addView(row);
                    }
                }, e -> Logger.getInstance().log("FilterFragment", EventConstants.LogLevel.ERROR, "Filter load failed: {}", e));
        return list;
    }

    @Override
    public void onDestroyView() {
        // This cancels a pending load, so a late result does not add rows to a view that has been
        // destroyed.
        loading.unsubscribe();
        super.onDestroyView();
    }

    /** The filter that the link opening this screen names (in any case), else the one chosen in the guide. */
    private LiveFilter filter() {
        for (LiveFilter filter : EpgFilterStore.getInstance().getFilters()) {
            // Filter names match the link's last target without regard to case, and the first
            // match in store order wins. Without a flowAction no filter matches.
            if (flowAction != null && filter.display_name != null && filter.display_name.equalsIgnoreCase(flowAction.getLastTarget())) {
                return filter;
            }
        }
        // activeFilter may be null, which leaves the screen empty.
        return EpgFilterStore.getInstance().activeFilter;
    }

    /** The programs of the filter's genres (or its category) on its channels (a part it leaves empty: all) that end after now. */
    public static List<EpgProgram> queryPrograms(LiveFilter filter) {
        // A non-empty genre_list wins. The category is used only when genre_list is null or empty.
        // With neither, the genre clause is left out entirely.
        List<String> genres = filter.genre_list != null && !filter.genre_list.isEmpty() ? filter.genre_list
                : filter.category != null && !filter.category.isEmpty() ? Collections.singletonList(filter.category) : Collections.emptyList();
        List<String> channels = filter.channel_ids != null ? filter.channel_ids : Collections.emptyList();
        // The args follow the order of the placeholders: now for END_TIME>?, then the genres, then
        // the channels. For genres [Drama, News] and channels [c1] the args are [now, Drama, News,
        // c1].
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(ApiEnvironment.now()));
        args.addAll(genres);
        args.addAll(channels);
        ProgramDatabase database = AppManager.configManager.getDatabaseProvider().programDatabase;
        // Filter values are bound as ? arguments. Only fixed column names and the table name are
        // concatenated into the SQL.
        return database.queryPrograms("SELECT ID,NAME,TYPE,START_TIME,END_TIME,DURATION,CHANNEL_ID,SERIES_ID,SERIES_NAME,"
                + "IS_RECORDING_ENABLED,SUBCATEGORY FROM " + ProgramDatabase.TABLE + " WHERE END_TIME>?" + in("SUBCATEGORY", genres)
                + in("CHANNEL_ID", channels) + " ORDER BY START_TIME", args.toArray(new String[0]));
    }

    private static String in(String column, List<String> values) {
        // For 3 values this gives " AND CHANNEL_ID IN (?,?,?)". For an empty list it gives "", so
        // that column is not restricted.
        return values.isEmpty() ? "" : " AND " + column + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")";
    }
}
