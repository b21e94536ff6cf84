/*
 * Drives the Shows and Movies tabs end to end under Robolectric. Each UI test signs in, goes from
 * the launcher activity into MainActivity, taps a tab and waits for its fragment's data source to
 * finish before checking the grid, dialogs and started intents. The rule tests call ContentUtils
 * data sources and the fragments' request builders directly to check paging, filter parameters,
 * cache time and the fallback from recommendations to search. All content comes from
 * StandInApp.server, whose request log lets tests count calls.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.movies.MoviesFragment;
import com.symerex.client.connect.mobile.shows.ShowsFragment;
import com.symerex.client.rest.MobiRestConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.content.util.ContentUtils;
import app.data.tile.FallbackCompositeRequest;
import app.data.tile.RecommendationRequest;
import app.filter.FilterOption;

/** The Shows and Movies tabs (paged poster grids, filters, pull-to-refresh, details link). */
@RunWith(RobolectricTestRunner.class)
public class ShowsMoviesTest {

    /** The filter choices live in static fields for the process's life; each test starts a new "process". */
    @Before
    public void forgetFilterChoices() {
        // Without this reset, a filter chosen in one test, such as Comedy in the genre test, would
        // still narrow the grids of later tests.
        MoviesFragment.cachedFilterState = null;
        ShowsFragment.sharedFilterState = null;
    }

    // ------------------------------------------------------------------ jobs, as a user reaches them

    @Test
    public void showsGridLoadsTheNextPageWhenScrolledNearItsEnd() {
        // The added names start with Zz, so they sort after the catalogue's own shows, and City
        // Desk stays on the first page.
        for (int i = 1; i <= 150; i++) {
            StandInApp.server.addContent("series", "ser-x" + i, String.format("Zz Series %03d", i), "Drama", "TV-14", 0);
        }
        MainActivity main = openMain();
        ShowsFragment shows = openTab(main, R.id.shows_tab, ShowsFragment.class);

        // First server page: 100 rounded down to the 3 columns; the grid reveals it 30 cells at a time.
        assertEquals(99, shows.items.size());
        assertEquals(30, shows.adapter.getCount());
        assertTrue(gridTexts(shows).toString(), gridTexts(shows).contains("City Desk"));
        // Jumps to the last loaded cell up to 20 times and waits for the next page each time; the
        // loop stops as soon as the count grows past the first page's 99.
        for (int i = 0; i < 20 && shows.items.size() <= 99; i++) {
            shows.gridView.setSelection(shows.gridView.getCount() - 1);
            AppDriver.runUntil(() -> shows.items.size() > 99, 300);
        }
        // 156 is the 150 added series plus the six the catalogue already holds (the refresh test
        // sees six cells before its addition), so the second page brings the remaining 57.
        assertEquals(156, shows.items.size());
        // The condition never holds, so this only lets queued work run for the full timeout, which
        // lets a late extra fetch show up before hasMore is checked.
        AppDriver.runUntil(() -> false, 200);
        assertFalse(shows.dataSource.hasMore());
    }

    @Test
    public void genreAndRatingFiltersNarrowTheMoviesGrid() {
        MainActivity main = openMain();
        MoviesFragment movies = openTab(main, R.id.movies_tab, MoviesFragment.class);
        List<String> all = gridTexts(movies);
        assertTrue(all.toString(), all.containsAll(List.of("The Lighthouse Keeper", "Paper Planes", "Glass Mountain")));
        assertEquals("Genres", movies.genreButton.getText().toString());

        movies.genreButton.performClick();
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 2000);
        List<String> choices = AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView());
        assertTrue(choices.toString(), choices.containsAll(List.of("All genres", "Comedy", "Documentary", "Drama")));
        click(AppDriver.shownDialog().getWindow().getDecorView(), "Comedy");
        // Both conditions are needed: the grid is read only once the fetch has ended and the
        // one-item result is on screen, not while the old list still shows.
        AppDriver.runUntil(() -> !movies.dataSource.fetching && gridTexts(movies).size() == 1, 5000);

        assertEquals(List.of("Paper Planes"), gridTexts(movies));
        assertEquals("Comedy", movies.genreButton.getText().toString());
        // Picking a choice also closes the dialog.
        assertEquals(null, AppDriver.shownDialog());

        // A rating no movie has: the grid is empty and says so.
        movies.ratingButton.performClick();
        AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 2000);
        // The last choice is below the list's first screen: scroll to it as a user would.
        androidx.recyclerview.widget.RecyclerView options = AppDriver.shownDialog().findViewById(R.id.filter_list);
        // The recycler has children only for rows on screen, so without this scroll the text
        // search below would not find the last rating.
        options.scrollToPosition(options.getAdapter().getItemCount() - 1);
        AppDriver.runUntil(() -> false, 200);
        click(AppDriver.shownDialog().getWindow().getDecorView(), "TV-MA");
        // Waits on the no-results view rather than on grid size, because an empty grid alone does
        // not show that the filtered fetch has finished.
        AppDriver.runUntil(() -> !movies.dataSource.fetching && movies.noResultsView.getVisibility() == View.VISIBLE, 5000);
        assertTrue(AppDriver.visibleTexts(movies.getView()).contains("No results"));
        assertTrue(gridTexts(movies).isEmpty());
    }

    @Test
    public void pullToRefreshBypassesTheCacheAndShowsNewShows() {
        MainActivity main = openMain();
        ShowsFragment shows = openTab(main, R.id.shows_tab, ShowsFragment.class);
        // The show is added after the tab has loaded, so only a request that skips the cache can
        // bring it in.
        StandInApp.server.addContent("series", "ser-new", "Zebra Crossing", "Comedy", "TV-PG", 0);
        AppDriver.runUntil(() -> false, 500);
        // Counted before the refresh, so the check below proves exactly one new search request was
        // sent.
        int searches = searchCalls();

        shows.onRefresh(); // the pull's listener
        // Seven cells means the six shows already shown plus the new one.
        assertTrue(AppDriver.runUntil(() -> shows.adapter.getCount() == 7, 10000));
        // The new show sorts last, below the grid's first screen.
        assertEquals("Zebra Crossing", ((ContentData) shows.adapter.getItem(6)).name);
        assertEquals(searches + 1, searchCalls());
        assertFalse(shows.refreshLayout.isRefreshing());
    }

    @Test
    public void tappingAMovieOpensItsDetailsLink() {
        MainActivity main = openMain();
        MoviesFragment movies = openTab(main, R.id.movies_tab, MoviesFragment.class);
        // Drops activities started while opening the tab, so the next started intent can only come
        // from the tap.
        shadowOf(main).clearNextStartedActivities();

        // Most popular first: the first cell is the most popular movie.
        View first = movies.gridView.getChildAt(movies.gridView.getChildCount() > 3 ? 3 : 0);
        assertTrue(AppDriver.visibleTexts(first).contains("The Lighthouse Keeper"));
        first.performClick();

        Intent details = shadowOf(main).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(Intent.ACTION_VIEW, details.getAction());
        assertEquals("amarillotv://app/details/movie/vod/vod-201?isDeepLink=false", details.getDataString());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pagesFollowOneAnotherUntilTheCatalogueEnds() {
        // Ten added series plus the catalogue's six make 16; with a page size of 9 that is one
        // full page and one page of 7, so exactly two pages.
        for (int i = 1; i <= 10; i++) {
            StandInApp.server.addContent("series", "ser-p" + i, "Paged " + i, "News", "TV-PG", 0);
        }
        ContentDataSource<ContentData> source = ContentUtils.createDataSource(ContentDataSource.Type.SERIES);
        source.setPageSize(9);

        List<String> names = new ArrayList<>();
        int pages = 0;
        // The loop passes getRequest() again on each pass and relies on the source's own paging
        // state to ask for the next page.
        while (source.hasMore()) {
            for (ContentData item : source.fetch(source.getRequest()).toList().toBlocking().single()) {
                names.add(item.name);
            }
            pages++;
        }
        assertEquals(2, pages);
        assertEquals(16, names.size());
        // The set size proves no item repeats across the page boundary, and the sorted comparison
        // proves name order holds across both pages.
        assertEquals(16, new java.util.HashSet<>(names).size());
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, names);
        assertFalse(source.fetching);

        // reset returns the source to its first page, so the next fetch is again a full page of 9.
        source.reset();
        assertTrue(source.hasMore());
        assertEquals(9, source.fetch(source.getRequest()).toList().toBlocking().single().size());
    }

    @Test
    public void filtersGoOnTheRecommendationAndTheSearchFallback() {
        MainActivity main = openMain();
        MoviesFragment movies = openTab(main, R.id.movies_tab, MoviesFragment.class);
        // The filters are set by hand rather than through the dialogs, so only the request
        // building is under test.
        movies.filterState.currentRating = new FilterOption("PG", "filter_rating_pg");
        movies.filterState.currentGenre = new FilterOption("Drama", "filter_drama");

        FallbackCompositeRequest request = (FallbackCompositeRequest) movies.createRequestKey();
        // The recommendation call and the search fallback use different parameter names for the
        // same choice: parental_rating and genre on one, child_protection_rating and genre_list on
        // the other.
        assertEquals("PG", request.recommendationRequest.params.get("parental_rating"));
        assertEquals("Drama", request.recommendationRequest.params.get("genre"));
        assertEquals("PG", request.fallbackRequest.params.get("child_protection_rating"));
        assertEquals("Drama", request.fallbackRequest.params.get("genre_list"));
        assertEquals("Rating:PG,Genre:Drama", movies.filterState.getFilterString());

        // "All" (an empty value) puts no parameter on a new request.
        movies.filterState.currentGenre = movies.filterState.genres;
        // A new data source is made before the second key, so that key does not come from the
        // source used for the Drama key.
        movies.dataSource = movies.createDataSource();
        FallbackCompositeRequest plain = (FallbackCompositeRequest) movies.createRequestKey();
        assertFalse(plain.recommendationRequest.params.containsKey("genre"));
        assertFalse(plain.fallbackRequest.params.containsKey("genre_list"));
    }

    @Test
    public void onlyAPullToRefreshSendsNoCacheOnTheSearch() {
        MainActivity main = openMain();
        ShowsFragment shows = openTab(main, R.id.shows_tab, ShowsFragment.class);

        // The flag is cleared before the first key is built, and that key is expected to carry the
        // default cache time.
        shows.loading = false;
        FallbackCompositeRequest request = (FallbackCompositeRequest) shows.createRequestKey();
        assertEquals(MobiRestConnector.CACHE_TIME_DEFAULT, request.fallbackRequest.cacheTime);
        // onRefresh puts the no-cache request on the data source at once, so it can be read before
        // the refresh's fetch ends.
        shows.onRefresh();
        assertEquals("no-cache", ((FallbackCompositeRequest) shows.dataSource.getRequest()).fallbackRequest.cacheTime);
        // The refresh's load must end and clear the flag again.
        AppDriver.runUntil(() -> !shows.loading, 5000);
        assertFalse(shows.loading);
    }

    @Test
    public void searchGivesTheListWhenTheRecommendationsFail() {
        // Every recommendation call now answers 503, so the data source has to use its search
        // fallback.
        StandInApp.server.failPath("/content/recommendation", 503);
        ContentDataSource<ContentData> source = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE);
        List<ContentData> movies = source.fetch(source.getRequest()).toList().toBlocking().single();
        assertEquals("Glass Mountain", movies.get(0).name); // the search is by name, not by popularity
        // The fallback still yields all six movies, each typed as VOD and as movie content.
        assertEquals(6, movies.size());
        assertEquals(ContentData.Type.VOD, movies.get(0).type);
        assertEquals(ContentData.ContentType.MOVIE, movies.get(0).contentType);

        // With failures cleared, a new source answers from recommendations; the genre set only on
        // the recommendation request brings Comedy's single movie first.
        StandInApp.server.clearFailures();
        source = ContentUtils.createDataSource(ContentDataSource.Type.MOVIE);
        ((RecommendationRequest) ((FallbackCompositeRequest) source.getRequest()).recommendationRequest).putParam("genre", "Comedy");
        assertEquals("Paper Planes", source.fetch(source.getRequest()).toList().toBlocking().single().get(0).name);
        assertTrue(((FallbackCompositeRequest) source.getRequest()).fallbackRequest instanceof SearchRequest);
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity openMain() {
        // Signs in first and blocks until done, so the launcher finds a signed-in session and
        // forwards to MainActivity.
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        // The intent the launcher started is replayed into a fully set-up MainActivity.
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Taps the tab and waits until its grid has loaded. */
    private static <T extends BaseContentFragment> T openTab(MainActivity main, int tabId, Class<T> type) {
        ((View) main.findViewById(tabId).getParent()).performClick();
        // The tab click only starts the switch: the fragment may not exist yet, its view may not
        // be made and its first fetch may still run, so all of these must hold.
        AppDriver.runUntil(() -> {
            T f = fragment(main, type);
            return f != null && f.getView() != null && !f.dataSource.fetching && !f.items.isEmpty();
        }, 10000);
        // Lets the adapter redraw after the fetch before the caller reads the grid.
        AppDriver.runUntil(() -> false, 100);
        T fragment = fragment(main, type);
        assertNotNull(fragment);
        return fragment;
    }

    /**
     * Returns the first attached fragment of the given class, or null when there is none.
     */
    private static <T> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The texts the grid's cells show. */
    private static List<String> gridTexts(BaseContentFragment fragment) {
        return AppDriver.visibleTexts(fragment.gridView);
    }

    private static int searchCalls() {
        // Counts only exact "GET /search" entries in the server's request log.
        return Collections.frequency(StandInApp.server.requests(), "GET /search");
    }

    /** Clicks the first visible view under the root that shows the text. */
    private static void click(View root, String text) {
        View view = AppDriver.find(root, text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        // Gives the click's effects, such as closing a dialog or starting a fetch, time to run.
        AppDriver.runUntil(() -> false, 100);
    }

}
