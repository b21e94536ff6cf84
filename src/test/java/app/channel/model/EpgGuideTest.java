/*
 * Checks the program guide against the data StandInApp serves: the row builder's line-up filter
 * and gap filling, the guide fragment's choice of first channel, the window read from the
 * epg_config object, a direct program database query, and the live channel grid. startApp launches
 * the app before every test and clears the selected channel, so a channel chosen by one test never
 * carries over to the next. loader builds an EpgLoader the same way for the row and database
 * tests, and those tests call fetchSchedule before reading rows or the store.
 */
package app.channel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.mobile.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.playback.resume.StringUtils;
import app.tv.client.core.main.helpers.ChannelSelection;

/** The guide's rows, first channel, window and program store, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EpgGuideTest {

    @Before
    public void startApp() {
        // launch(null) starts without a deep link, and awaitStartup blocks for up to 20 s until
        // startup completes.
        AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        // With no selected channel the guide chooses its own first channel, unless a test sets
        // one.
        ChannelSelection.getInstance().setChannelId(null);
    }

    private static EpgLoader loader() {
        // Built from the app's resources while the config manager holds the current configuration,
        // which the window test shows EpgConfig reads.
        EpgConfig config = new EpgConfig(30, AppManager.getContext().getResources());
        return new EpgLoader(AppManager.getModels().channelRepository, config,
                AppManager.getModels().restConnector.getCoreServices());
    }

    @Test
    public void rowsKeepTheLineupFillTheWindowWithTbaAndMergeTheStoredPrograms() {
        EpgLoader loader = loader();
        loader.fetchSchedule();
        // EpgProgramsBuilder is called directly on every channel in the repository; the unchecked
        // cast expects call to return a list of rows.
        List<EpgRow> rows = (List<EpgRow>) new EpgProgramsBuilder(loader).call(AppManager.getModels().channelRepository.getChannels());

        // Metro Local is in line-up dma-777, which is not one of the user's regions.
        assertEquals(Arrays.asList("ch-101", "ch-102", "ch-103"), EpgLoader.channelIds(rows));
        EpgConfig config = loader.config;
        // For each row, t holds the furthest end seen so far; every program must start no later
        // than t, so there are no gaps (overlaps are allowed), and the last end must equal
        // startTime + windowDuration. For example, with start 0 and window 7200, programs 0–3600
        // and 3600–7200 bring t to 7200.
        for (EpgRow row : rows) {
            long t = config.startTime;
            for (EpgProgram p : row.programs) {
                assertTrue(row.programs.toString(), p.startTime <= t);
                t = Math.max(t, p.getEndTime());
            }
            assertEquals(config.startTime + config.windowDuration, t);
        }
        // programAt(startTime) returns the program that covers the window's first instant.
        assertEquals("City Desk", rows.get(0).programAt(config.startTime).title);
        assertEquals("Harbor Cup Live", rows.get(1).programAt(config.startTime).title);
        // Only the first slot is merged here; the rest of the window stays TBA until the request.
        assertEquals("TBA", rows.get(2).programAt(config.startTime + 3 * 3600).title);
    }

    @Test
    public void guideShowsTheRowsSelectsTheFirstChannelAndMergesTheWholeWindow() {
        ChannelSelection.getInstance().setChannelId("ch-999"); // a channel the line-up does not have
        EpgFragment guide = showGuide();
        EpgContentView view = (EpgContentView) guide.contentView;

        // ch-999 is not in the line-up, so the guide falls back to the first line-up channel.
        assertEquals("ch-101", view.getSelectedChannelId());
        List<String> texts = AppDriver.visibleTexts(guide.getView());
        assertTrue(texts.toString(), texts.contains("101 City News"));
        assertTrue(texts.toString(), texts.contains("103 Valley Movies"));
        // The guide also leaves out the channel from the line-up outside the user's regions.
        assertFalse(texts.toString(), texts.contains("201 Metro Local"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("City Desk")));
        // River Road starts after the first slot: the queued program request merged it.
        assertTrue(AppDriver.runUntil(() -> AppDriver.visibleTexts(guide.getView()).stream()
                .anyMatch(t -> t.startsWith("River Road")), 10000));
    }

    @Test
    public void guidePicksTheChannelTheUserLastChoseOnThePhone() {
        ChannelSelection.getInstance().setChannelId("ch-103");
        EpgFragment guide = showGuide();
        assertEquals("ch-103", ((EpgContentView) guide.contentView).getSelectedChannelId());
    }

    @Test
    public void windowComesFromEpgConfigAndAMissingObjectKeepsTheDefaults() {
        JsonObject config = AppManager.configManager.getConfig().deepCopy();
        config.add("epg_config", JsonParser.parseString("{\"tba_duration_minutes\": 45, \"epg_max_days_mobile\": 1}"));
        AppManager.configManager.update(config);
        EpgConfig epg = new EpgConfig(30, AppManager.getContext().getResources());
        // tba_duration_minutes 45 becomes 45 × 60 = 2700 seconds.
        assertEquals(2700, epg.tbaDurationSeconds);
        // With epg_max_days_mobile 1, the window runs from the guide's start to the end of one
        // day: 86400 minus the part of today already elapsed, within 2 s. At 14:40 that is 86400 −
        // 52200 = 34200.
        assertEquals(86400 - elapsedToday(), epg.windowDuration, 2);

        config.remove("epg_config");
        AppManager.configManager.update(config);
        epg = new EpgConfig(30, AppManager.getContext().getResources());
        // Without the epg_config object, the TBA default is 1800 s and the window spans two days
        // from midnight.
        assertEquals(1800, epg.tbaDurationSeconds);
        assertEquals(2 * 86400 - elapsedToday(), epg.windowDuration, 2);
    }

    /**
     * Seconds from midnight to now, rounded down to the half hour, which the asserts take as the
     * guide's start. For example, 14:40 gives 14 × 3600 + 1800 = 52200, while 14:30 and 14:20 both
     * give 50400 because the test is minute > 30.
     */
    private static long elapsedToday() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + (c.get(Calendar.MINUTE) > 30 ? 1800 : 0);
    }

    @Test
    public void givenQueryReadsTheStandInScheduleFromTheProgramStore() {
        EpgLoader loader = loader();
        loader.fetchSchedule();
        long start = loader.config.startTime;
        ProgramDatabase database = AppManager.configManager.getDatabaseProvider().programDatabase;
        // The id ch'x contains a quote, which checks that joinIds keeps it from breaking the IN
        // list; it matches no program.
        List<String> ids = new ArrayList<>(Arrays.asList("ch-101", "ch-103", "ch'x"));
        // The bind arguments select programs that overlap the first half hour: they start by start
        // + 1800 and end at or after start.
        List<EpgProgram> programs = database.queryPrograms("SELECT ID,NAME,TYPE,START_TIME,END_TIME,DURATION,CHANNEL_ID,SERIES_ID,SERIES_NAME,IS_RECORDING_ENABLED,SUBCATEGORY FROM GDPROGRAM_DATA WHERE START_TIME<=? AND END_TIME>=? AND CHANNEL_ID IN ("
                + StringUtils.joinIds(ids) + ")", String.valueOf(start + 1800), String.valueOf(start));
        List<String> names = new ArrayList<>();
        programs.forEach(p -> names.add(p.title));
        assertTrue(names.toString(), names.contains("City Desk"));
        assertTrue(names.toString(), names.contains("The Long Valley"));
        // ch-102 is not in the id list, so its program is left out.
        assertFalse(names.toString(), names.contains("Harbor Cup Live"));
        EpgProgram desk = programs.get(names.indexOf("City Desk"));
        assertEquals("ch-101", desk.channelId);
        assertEquals(3600, desk.duration);
        assertEquals("City Desk", desk.seriesName);
    }

    @Test
    public void channelGridShowsEachLineupChannelWithItsProgramOnNow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.symerex.client.connect.mobile.epg.LiveFragment grid = new com.symerex.client.connect.mobile.epg.LiveFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commitNow();
        // Waits for exactly three channels in the adapter, then 300 ms for the rows to bind before
        // the texts are read.
        assertTrue(AppDriver.runUntil(() -> grid.getAdapter().getItemCount() == 3, 10000));
        AppDriver.runUntil(() -> false, 300);
        List<String> texts = AppDriver.visibleTexts(grid.getView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("101 City News", "City Desk",
                "102 Harbor Sports", "Harbor Cup Live", "103 Valley Movies", "The Long Valley")));
        assertFalse(texts.toString(), texts.contains("201 Metro Local"));
    }

    /**
     * Hosts the guide in a bare FragmentActivity, commits synchronously, and waits up to 10 s for
     * contentContainer to be visible, which the tests take to mean the guide has loaded; a further
     * 300 ms lets the rows lay out.
     */
    private static EpgFragment showGuide() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpgFragment guide = new EpgFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitNow();
        assertTrue(AppDriver.runUntil(() -> guide.contentContainer.getVisibility() == View.VISIBLE, 10000));
        AppDriver.runUntil(() -> false, 300);
        assertNotNull(guide.getView());
        return guide;
    }
}
