/*
 * Tests the phone movie details page reached through its app link. open signs in, starts the app,
 * resolves the link through the package manager and builds the matching activity with the VIEW
 * intent. The screen tests wait for texts and dialogs through AppDriver and count GET requests on
 * StandInApp.server to see a retry. The rules section calls the page's readReference and
 * EpisodeList.split directly to pin how a link becomes an id and a type, and how episodes are
 * split around a time.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.details.MovieDetailsActivity;
import com.symerex.client.rest.data.ProgramData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import app.shared.client.lib.core.loaders.EpisodeList;

/** The phone movie details page, opened by its deep link as the Movies tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /** Signs in, starts the app, and opens the link as an app link is opened (the screen whose filter takes it). */
    static <T extends Activity> T open(String link, Class<T> screen) {
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        // setPackage limits resolution to this app's own activities.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(shell.getPackageName());
        // Resolving as Android would checks the manifest's intent filter, not only the activity
        // class.
        String handler = shell.getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(screen.getName(), handler);
        // The page receives the VIEW intent itself, so it reads the link from the intent's data.
        T page = Robolectric.buildActivity(screen, view).setup().get();
        AppDriver.runUntil(() -> false, 300);
        return page;
    }

    static void runUntilShown(Activity page, String text) {
        // The result of the wait is not asserted; callers check the texts afterwards.
        AppDriver.runUntil(() -> AppDriver.screenTexts(page).contains(text), 10000);
    }

    @Test
    public void movieDetailsShowTheMovieThenItsExtrasAndTheFullDescription() {
        MovieDetailsActivity page = open("amarillotv://app/details/movie/vod/vod-201?isDeepLink=false", MovieDetailsActivity.class);
        // Waiting for an extras title means the movie and its extras have both arrived.
        runUntilShown(page, "Behind the Scenes");

        List<String> texts = AppDriver.screenTexts(page);
        assertTrue(texts.toString(), texts.contains("The Lighthouse Keeper"));
        // Genre, rating and running time are joined with a middle dot; the 5400 s movie shows as
        // 90 min.
        assertTrue(texts.toString(), texts.contains("Drama · PG-13 · 90 min"));
        assertTrue(texts.toString(), texts.contains("Extras"));
        assertTrue(texts.toString(), texts.contains("The Lighthouse Keeper: Trailer"));
        assertEquals(View.GONE, page.findViewById(R.id.details_loading).getVisibility());

        // The more button opens the full description in a dialog.
        page.findViewById(R.id.header_more).performClick();
        AppDriver.runUntil(() -> false, 100);
        assertNotNull(AppDriver.shownDialog());
        assertTrue(AppDriver.screenTexts(page).contains(
                "A keeper on a remote island finds a message that changes the season."));

        // Up goes to the Movies tab.
        AppDriver.shownDialog().dismiss();
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent up = shadowOf(page).getNextStartedActivity();
        // Up leaves by deep link with CLEAR_TOP, so an existing Movies screen is brought back
        // instead of a new one being stacked on top.
        assertEquals("amarillotv://app/movies?isDeepLink=false", up.getDataString());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aMovieThatIsNotThereGivesTheNetworkErrorAndRetryAsksAgain() {
        MovieDetailsActivity page = open("amarillotv://app/details/movie/vod/vod-999?isDeepLink=false", MovieDetailsActivity.class);
        // The unknown id vod-999 ends in an error dialog whose text includes NET-404.
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 10000);
        assertNotNull(AppDriver.shownDialog());
        assertTrue(AppDriver.screenTexts(page).toString(), AppDriver.screenTexts(page).contains("NET-404"));
        // Counts the movie requests made so far, so the check below can show that Retry makes
        // exactly one more.
        int calls = movieCalls("vod-999");

        AppDriver.shownDialog().findViewById(R.id.alert_button_action).performClick();
        // The wait ends on any new request, and the equality after it shows there was only one.
        AppDriver.runUntil(() -> movieCalls("vod-999") > calls, 5000);
        assertEquals(calls + 1, movieCalls("vod-999"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void theDetailsLinkNamesTheItemAndItsKind() {
        // In a movie link, shared before the id gives the type shared_ref, and sourceTag is passed
        // through as it stands.
        MovieDetailsActivity page = open("amarillotv://app/details/movie/shared/shr-9?isDeepLink=false&sourceTag=row1",
                MovieDetailsActivity.class);
        assertEquals("shr-9", page.refId);
        assertEquals("shared_ref", page.refType);
        assertEquals("row1", page.sourceTag);
        // readReference overwrites the fields of the same page. Without a type segment the kind
        // becomes the type, as series does here, while program stays program.
        page.readReference(Uri.parse("amarillotv://app/details/series/ser-cold?isDeepLink=false"));
        assertEquals("ser-cold", page.refId);
        assertEquals("series", page.refType);
        page.readReference(Uri.parse("amarillotv://app/details/episode/program/ep-cold-101"));
        assertEquals("ep-cold-101", page.refId);
        assertEquals("program", page.refType);
    }

    @Test
    public void episodesAiringFromNowOnAreUpcoming() {
        ContentData aired = episode("a", 999);
        ContentData airsNow = episode("b", 1000);
        ContentData later = episode("c", 1001);
        // Split at 1000: the starts 999 and 1000 count as aired and only 1001 is upcoming,
        // whatever order the input list had.
        EpisodeList list = EpisodeList.split(java.util.Arrays.asList(later, aired, airsNow), 1000);
        assertEquals(java.util.Arrays.asList(aired, airsNow), list.episodes);
        assertEquals(java.util.Collections.singletonList(later), list.upcoming);
    }

    private static ContentData episode(String id, long start) {
        // Only the id and the program's start time are filled in; the assertions compare these
        // same objects.
        ContentData episode = new ContentData();
        episode.id = id;
        episode.program = new ProgramData();
        episode.program.start_time = start;
        return episode;
    }

    private static int movieCalls(String id) {
        int n = 0;
        for (String call : StandInApp.server.requests()) {
            // Exact match, so only a plain GET of the movie counts and not paths below it.
            if (call.equals("GET /vod/" + id)) {
                n++;
            }
        }
        return n;
    }
}
