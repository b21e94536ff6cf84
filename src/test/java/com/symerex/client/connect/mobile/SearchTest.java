/*
 * Drives the phone search screen against StandInApp's catalogue: suggestions while typing,
 * sectioned results, opening a result, recent searches, the max_search_items limit, an empty
 * result and Back after a deep link. SearchActivity is reached either through the main menu's
 * search item and AppDriver.follow, or built from the search deep link in openByDeepLink. Either
 * way the tests wait for its searchView field to be set before using it. texts reads the visible
 * strings through AppDriver.screenTexts, while pick and clickText turn a shown string into a click
 * on the list item or the nearest clickable ancestor.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.details.SeriesEpisodeDetailsActivity;
import com.symerex.client.connect.mobile.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The phone's search screen against the backend stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void typingShowsSuggestionsAPickShowsTheResultsAndTheSearchIsRemembered() {
        MainActivity main = AppDriver.signInAndOpenMain();
        shadowOf(main).clickMenuItem(R.id.action_search);
        SearchActivity search = AppDriver.follow(main, SearchActivity.class);
        // The test uses the searchView field directly, so it waits until that field is set.
        AppDriver.runUntil(() -> search.searchView != null, 2000);

        // Nothing searched yet: no recent searches and no clear button.
        assertEquals(View.GONE, search.findViewById(R.id.search_clear_history).getVisibility());

        // With submit set to false the query is only typed, so suggestions appear but no search
        // runs.
        search.searchView.setQuery("city", false);
        AppDriver.runUntil(() -> texts(search).contains("City Desk"), 5000);
        List<String> suggestions = texts(search);
        assertTrue(suggestions.toString(), suggestions.containsAll(List.of("City Desk", "City News Report")));

        pick(search, "City Desk");
        // "City Desk" is already on screen as a suggestion, so the wait is on the EPISODES
        // heading, which shows only once the results have arrived.
        AppDriver.runUntil(() -> texts(search).contains("EPISODES"), 5000);
        List<String> results = texts(search);
        // The program on air now and its series.
        assertTrue(results.toString(), results.containsAll(List.of("TV", "City Desk", "EPISODES")));

        // A result opens its content: the episode's details page.
        clickText(search.findViewById(R.id.search_result_list), "City Desk");
        SeriesEpisodeDetailsActivity page = AppDriver.follow(search, SeriesEpisodeDetailsActivity.class);
        // Only the start of the episode link is compared.
        assertTrue(page.getIntent().getDataString().startsWith("amarillotv://app/details/episode/program/ch-101-"));
        DetailsTest.runUntilShown(page, "City Desk");
        assertEquals("Episode Details", page.getScreenName());

        // An emptied query shows the recent searches, which can be cleared.
        search.searchView.setQuery("", false);
        AppDriver.runUntil(() -> search.findViewById(R.id.search_clear_history) != null
                && search.findViewById(R.id.search_clear_history).getVisibility() == View.VISIBLE, 5000);
        // "City Desk" is listed here as a recent search because it was picked above.
        assertTrue(texts(search).toString(), texts(search).contains("City Desk"));
        search.findViewById(R.id.search_clear_history).performClick();
        AppDriver.runUntil(() -> !texts(search).contains("City Desk"), 2000);
        assertFalse(texts(search).toString(), texts(search).contains("City Desk"));
        assertEquals(View.GONE, search.findViewById(R.id.search_clear_history).getVisibility());
    }

    @Test
    public void eachSectionShowsAtMostMaxSearchItems() {
        // The limit is set on the server before openByDeepLink signs in and starts the app.
        StandInApp.server.setConfigValue("max_search_items", 1);
        SearchActivity search = openByDeepLink();
        // Calling onSuggestionSelected directly runs the search without typing or the suggestion
        // list.
        search.onSuggestionSelected("city");
        AppDriver.runUntil(() -> texts(search).contains("EPISODES"), 5000);
        List<String> results = texts(search);
        assertTrue(results.toString(), results.containsAll(List.of("CHANNELS", "City News", "TV", "City Desk", "EPISODES")));
        // "city" finds two series (City News Report, City Desk); only the first is shown.
        assertTrue(results.toString(), results.contains("City News Report"));
        // The past program of that series has no catch-up, so TV leaves it out.
        assertFalse(results.toString(), results.contains("Morning Report"));
        // With a limit of 1, "City Desk" appears once, under TV; if the second series were not
        // dropped it would appear twice.
        assertEquals(results.toString(), 1, results.stream().filter("City Desk"::equals).count());
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        SearchActivity search = openByDeepLink();
        search.onSuggestionSelected("zebra");
        // The message quotes the query that found nothing.
        AppDriver.runUntil(() -> texts(search).contains("No results for \"zebra\""), 5000);
        assertTrue(texts(search).toString(), texts(search).contains("No results for \"zebra\""));
    }

    @Test
    public void backFromADeepLinkedSearchGoesHome() {
        SearchActivity search = openByDeepLink();
        // Back from a search opened by deep link starts home with isDeepLink=false and finishes
        // the search screen.
        search.onBackPressed();
        Intent home = shadowOf(search).getNextStartedActivity();
        assertNotNull(home);
        assertEquals("amarillotv://app/home?isDeepLink=false", home.getDataString());
        assertTrue(search.isFinishing());
    }

    /** Signs in, starts the app, then opens the search's deep link as Android would. */
    private static SearchActivity openByDeepLink() {
        AppDriver.signInAndOpenMain();
        // An ACTION_VIEW intent carrying the search link is what Android delivers for a deep link,
        // and setup takes the activity through create, start and resume.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/search"))).setup().get();
        AppDriver.runUntil(() -> search.searchView != null, 2000);
        return search;
    }

    private static List<String> texts(SearchActivity search) {
        return AppDriver.screenTexts(search);
    }

    /**
     * Finds the suggestion by comparing its text with the adapter's items and clicks it by
     * position, passing the position as the id as well; a missing suggestion fails with its name.
     */
    private static void pick(SearchActivity search, String suggestion) {
        ListView list = search.findViewById(R.id.suggestion_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (suggestion.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(suggestion + " not suggested");
    }

    /**
     * Searches the tree depth first for a TextView with exactly this text and returns true after
     * the first click, which stops the search. Because the label itself may have no listener, the
     * walk goes up the parents to the first view that has one. The call site ignores the result,
     * so a missing text surfaces as a failure in the follow call after it.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            while (clickable != null && !clickable.hasOnClickListeners()) {
                clickable = (View) clickable.getParent();
            }
            assertNotNull(clickable);
            clickable.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
