package e.a.a.a.a.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.LiveFilter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.channel.model.EpgFilterStore;
import app.channel.model.EpgProgram;
import app.channel.model.ProgramDatabase;
import app.env.ApiEnvironment;
import app.tv.ui.fragment.BaseTvFragment;

/**
 * The guide filter of a genre list or category: the stored guide programs of those genres that
 * have not ended, in start order, under the filter's name.
 */
public class FilterFragment extends BaseTvFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        LiveFilter filter = EpgFilterStore.getInstance().activeFilter;
        if (filter == null) {
            return list;
        }
        TextView title = new TextView(inflater.getContext());
        title.setText(filter.display_name);
        list.addView(title);
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);
        for (EpgProgram program : queryPrograms(filter)) {
            TextView row = new TextView(inflater.getContext());
            row.setFocusable(true);
            row.setText(program.title + "  " + format.format(new Date(program.startTime * 1000)));
            list.addView(row);
        }
        return list;
    }

    /** The programs of the filter's genres (or its category) that end after now. */
    public static List<EpgProgram> queryPrograms(LiveFilter filter) {
        List<String> genres = filter.genre_list != null && !filter.genre_list.isEmpty()
                ? filter.genre_list : Collections.singletonList(filter.category);
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(ApiEnvironment.now()));
        args.addAll(genres);
        ProgramDatabase database = AppManager.configManager.getDatabaseProvider().programDatabase;
        return database.queryPrograms("SELECT ID,NAME,TYPE,START_TIME,END_TIME,DURATION,CHANNEL_ID,SERIES_ID,SERIES_NAME,"
                + "IS_RECORDING_ENABLED,SUBCATEGORY FROM " + ProgramDatabase.TABLE + " WHERE END_TIME>? AND SUBCATEGORY IN ("
                + String.join(",", Collections.nCopies(genres.size(), "?")) + ") ORDER BY START_TIME", args.toArray(new String[0]));
    }
}
