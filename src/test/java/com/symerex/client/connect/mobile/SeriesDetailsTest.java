/*
 * Opens the series details page from a series deep link through DetailsTest.open and checks what
 * StandInApp's series data puts on screen: seasons, episode rows, the Upcoming divider, related
 * titles, and a network error dialog with retry. DetailsTest.runUntilShown waits for a given text
 * before each check. AppDriver.screenTexts returns the strings in screen order, which the Upcoming
 * ordering check relies on. episodeView and find search the window's view tree for an episode
 * title and return its row, so that the click lands on the row.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

/** The phone series/episode details page, opened by its deep link as the Shows tab and rows open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp") // a tall phone, so that every row of the page is laid out
public class SeriesDetailsTest {

    @Test
    public void seriesDetailsShowSeasonsEpisodesAndLikes_andASeasonCanBeChosen() {
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/series/ser-harbour?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        // Waiting for the related section's heading lets the rows above it load before the texts
        // are read.
        DetailsTest.runUntilShown(page, "You might like");

        List<String> texts = AppDriver.screenTexts(page);
        assertTrue(texts.toString(), texts.contains("Harbour Lights"));
        assertTrue(texts.toString(), texts.contains("Life and trouble in a small harbour town."));
        // The first season has aired; the series shares Drama with Cold Case Unit.
        assertTrue(texts.toString(), texts.contains("Low Tide"));
        assertTrue(texts.toString(), texts.contains("Fog Bank"));
        assertFalse(texts.toString(), texts.contains("Upcoming"));
        assertTrue(texts.toString(), texts.contains("Cold Case Unit"));
        assertEquals("Series Details", page.getScreenName());

        // Season 2: two aired episodes, two to come.
        Spinner seasons = page.findViewById(R.id.season_spinner);
        // Position 1 is the second season; selecting it loads that season's episodes, and the wait
        // is for the Upcoming divider that comes with them.
        seasons.setSelection(1);
        DetailsTest.runUntilShown(page, "Upcoming");
        texts = AppDriver.screenTexts(page);
        assertTrue(texts.toString(), texts.contains("Salt"));
        assertTrue(texts.toString(), texts.contains("High Water"));
        assertFalse(texts.toString(), texts.contains("Low Tide"));
        int upcoming = texts.indexOf("Upcoming");
        // indexOf returns -1 for a missing text, so a missing "Storm Warning" fails this check.
        // Aired episodes must come above the divider and future ones below it.
        assertTrue(texts.indexOf("Salt") < upcoming && upcoming < texts.indexOf("Storm Warning"));

        // An episode of the list opens in the header; Up goes back to the series header.
        View salt = episodeView(page, "Salt");
        // Clicking an episode row switches the same activity's header to that episode, which
        // changes the screen name to Episode Details.
        salt.performClick();
        AppDriver.runUntil(() -> "Episode Details".equals(page.getScreenName()), 2000);
        assertTrue(AppDriver.screenTexts(page).contains("Series info"));
        // A menu item with android.R.id.home is what the toolbar's Up arrow delivers.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        AppDriver.runUntil(() -> "Series Details".equals(page.getScreenName()), 2000);
        assertEquals("Series Details", page.getScreenName());
    }

    @Test
    public void aFailedSeriesLoadShowsTheNetworkErrorWithRetry() {
        // Requests to this series fail with 503 from the first load on, so the page opens straight
        // into the error dialog that shows the NET-503 code.
        StandInApp.server.failPath("/series/ser-cold", 503);
        SeriesEpisodeDetailsActivity page = DetailsTest.open("amarillotv://app/details/series/ser-cold?isDeepLink=false",
                SeriesEpisodeDetailsActivity.class);
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 10000);
        assertTrue(AppDriver.screenTexts(page).toString(), AppDriver.screenTexts(page).contains("NET-503"));

        // Clearing the failures before the retry lets the second load succeed; Pilot then shows
        // among the series' episodes.
        StandInApp.server.clearFailures();
        AppDriver.shownDialog().findViewById(R.id.alert_button_action).performClick();
        DetailsTest.runUntilShown(page, "Cold Case Unit");
        assertTrue(AppDriver.screenTexts(page).contains("Pilot"));
    }

    private static View episodeView(Activity page, String title) {
        // The one-element array lets the recursive find hand its match back to the caller.
        View[] found = new View[1];
        find(page.getWindow().getDecorView(), title, found);
        assertNotNull("no episode " + title, found[0]);
        return found[0];
    }

    private static void find(View view, String title, View[] found) {
        // Once a match is stored the rest of the tree is skipped, so the first title in
        // depth-first order wins.
        if (found[0] != null) {
            return;
        }
        // The id is checked first, so only the episode title view is cast. Its parent, the row, is
        // returned as the view to click.
        if (view.getId() == R.id.episode_title && title.contentEquals(((android.widget.TextView) view).getText())) {
            found[0] = (View) view.getParent();
            return;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                find(((android.view.ViewGroup) view).getChildAt(i), title, found);
            }
        }
    }

}
