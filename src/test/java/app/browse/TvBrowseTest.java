/*
 * Robolectric tests of the TV browse screens. Each test starts the app through AppDriver, waits
 * for startup, then builds the TvMainActivity that the shell launched and waits for the movie tab.
 * Helpers open a tab and wait for its content, read the current fragment from the navigator, send
 * key presses, and count content rows after the leading rows. StandInApp.server is seeded or set
 * to fail before startTv, so the app sees that data on its first load.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.ListRow;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.AutoRotateViewPager;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.browse.movies.BrowseMoviesFragment;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.ui.shows.ShowsFragment2;

/** TV browse (movies, shows, networks), module pages and details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvBrowseTest {

    /**
     * Launches with no intent, allows up to 30 s for startup, asserts the shell started a next
     * activity, and sets up TvMainActivity with that exact intent so it gets whatever the shell
     * passed.
     */
    static TvMainActivity startTv() {
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(30000);
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertNotNull(next);
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class, next).setup().get();
        // The movie tab's view appearing shows the menu is built; runUntil waits up to 15 s for
        // it.
        AppDriver.runUntil(() -> tv.findViewById(R.id.tv_movie_menu_tab) != null, 15000);
        return tv;
    }

    /**
     * The visible page is the mCurrentFragment of the FragmentNavigator presenter on the
     * TvControllerFragment at android.R.id.content; the casts assume that setup.
     */
    static BaseTvFragment current(Activity activity) {
        TvControllerFragment shell = (TvControllerFragment) ((TvMainActivity) activity).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return ((FragmentNavigator) shell.presenter).mCurrentFragment;
    }

    private static int contentRows(BrowseBaseFragment browse) {
        // rowOffset counts the rows before the first content row, such as the filter row at index
        // 0; 8 adapter rows with an offset of 1 give 7 content rows.
        return browse.rowAdapter.size() - browse.rowOffset;
    }

    private static <T extends BrowseBaseFragment> T open(TvMainActivity tv, int tab, Class<T> screen) {
        tv.findViewById(tab).performClick();
        // Waits for both the tab's fragment type and its first content, so callers can read
        // contentList at once; the assertion fails after 15 s.
        assertTrue(AppDriver.runUntil(() -> screen.isInstance(current(tv))
                && !((BrowseBaseFragment) current(tv)).contentList.isEmpty(), 15000));
        return screen.cast(current(tv));
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // A condition that is never true makes runUntil simply run the app for 300 ms, letting the
        // key's effects and any page load settle.
        AppDriver.runUntil(() -> false, 300);
    }

    @Test
    public void moviesGridWithFilterRowATileClickOpensItsOverlayAndAGenreReloads() {
        TvMainActivity tv = startTv();
        BrowseMoviesFragment movies = open(tv, R.id.tv_movie_menu_tab, BrowseMoviesFragment.class);
        List<String> texts = AppDriver.screenTexts(tv);
        // The whole screen text is the assertion message, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.contains("Ratings All ratings") && texts.contains("All genres")
                && texts.contains("The Lighthouse Keeper"));
        // The stand-in's six popular movies, most popular first, in rows as wide as the screen allows.
        assertEquals(6, movies.contentList.size());
        assertEquals("The Lighthouse Keeper", movies.contentList.get(0).name);
        // The column count is read from the fragment, so the arithmetic holds at any width: with 4
        // columns the first row holds min(4, 6) = 4 and the grid needs (6 + 3) / 4 = 2 rows.
        int columns = BrowseBaseFragment.columnCount;
        assertEquals(Math.min(columns, 6), ((ListRow) movies.rowAdapter.get(1)).getAdapter().size());
        assertEquals((6 + columns - 1) / columns, contentRows(movies));

        View card = AppDriver.find(tv.getWindow().getDecorView(), "The Lighthouse Keeper");
        // Climbs from the found text view up to the card that holds it, so the card itself gets
        // the click.
        while (!(card instanceof DraweeCardView)) {
            card = (View) card.getParent();
        }
        card.performClick();
        // The overlay is the movies fragment's row selector, and Play and More Info are its
        // actions.
        assertTrue(AppDriver.runUntil(() -> movies.rowSelector.isShowing(), 3000));
        assertTrue(AppDriver.screenTexts(tv).containsAll(java.util.Arrays.asList("Play", "More Info")));

        // Focus on the genre entry, not a click, triggers the reload, which leaves one Comedy
        // movie.
        AppDriver.find(tv.getWindow().getDecorView(), "Comedy").requestFocus();
        assertTrue(AppDriver.runUntil(() -> movies.contentList.size() == 1, 10000));
        assertEquals("Paper Planes", movies.contentList.get(0).name);
        assertEquals(1, contentRows(movies));
        assertTrue(AppDriver.screenTexts(tv).contains("Paper Planes"));
    }

    @Test
    public void pageKeysPageTheGridAndTheNextPageOf100Loads() {
        // 130 extra Drama titles plus the usual six make 136 in all, more than one page of 100.
        for (int i = 0; i < 130; i++) {
            StandInApp.server.addContent("vod", "extra-" + i, String.format("Extra Movie %03d", i), "Drama", "PG", 10);
        }
        TvMainActivity tv = startTv();
        BrowseMoviesFragment movies = open(tv, R.id.tv_movie_menu_tab, BrowseMoviesFragment.class);
        // The first load is exactly one page of 100.
        assertEquals(100, movies.contentList.size());
        int columns = BrowseBaseFragment.columnCount;
        assertEquals((100 + columns - 1) / columns, contentRows(movies));
        // Up to 40 page-downs, stopping as soon as all 136 are loaded; with 4 columns, 100 items
        // fill 25 rows for paging to pass through.
        for (int i = 0; i < 40 && movies.contentList.size() < 136; i++) {
            press(tv, KeyEvent.KEYCODE_PAGE_DOWN);
        }
        assertEquals(136, movies.contentList.size());
        // Row 1 is the first content row, so an index above 1 shows the grid moved.
        assertTrue(movies.browseAllFragment.getSelectedRowIndex() > 1);
        int selected = movies.browseAllFragment.getSelectedRowIndex();
        press(tv, KeyEvent.KEYCODE_PAGE_UP);
        assertTrue(movies.browseAllFragment.getSelectedRowIndex() < selected);
        // Later pages go below the earlier ones.
        ListRow last = (ListRow) movies.rowAdapter.get(movies.rowAdapter.size() - 1);
        // %03d pads the number, so the last extra added is "Extra Movie 129", and finding it in
        // the last cell of the last row shows the order is kept.
        assertEquals("Extra Movie 129", ((ContentData) last.getAdapter().get(last.getAdapter().size() - 1)).name);
    }

    @Test
    public void showsLoadErrorShowsTheNetworkDialogAndRetryLoads() {
        // Both paths fail with HTTP 500, so the shows page gets no data from either.
        StandInApp.server.failPath("/content", 500);
        StandInApp.server.failPath("/search", 500);
        TvMainActivity tv = startTv();
        tv.findViewById(R.id.tv_shows_menu_tab).performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 15000));
        assertTrue(AppDriver.screenTexts(tv).contains("Service unavailable"));
        ShowsFragment2 shows = (ShowsFragment2) current(tv);
        assertTrue(shows.contentList.isEmpty());
        // Failures are cleared before Try again, so the retry gets normal responses.
        StandInApp.server.clearFailures();
        AppDriver.find(AppDriver.shownDialog().getWindow().getDecorView(), "Try again").performClick();
        assertTrue(AppDriver.runUntil(() -> !shows.contentList.isEmpty(), 15000));
        // Either the All Shows text on screen or City Desk as the first item is accepted as proof
        // that the data arrived.
        assertTrue(AppDriver.screenTexts(tv).toString(), AppDriver.screenTexts(tv).contains("All Shows")
                || shows.contentList.get(0).name.equals("City Desk"));
    }

    @Test
    public void heroCarouselWrapsAtItsEndsOnTheRemoteKeys() {
        TvMainActivity tv = startTv();
        // A bare pager whose adapter gives only getCount and isViewFromObject; only the remote-key
        // handling is tested.
        AutoRotateViewPager pager = new AutoRotateViewPager(tv);
        pager.setAdapter(new androidx.viewpager.widget.PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // The real item count, set to match the adapter's 3.
        pager.setActualCount(3);
        pager.setCurrentItem(2, false);
        // From the last item, 2, right wraps to 0; from 0, left wraps back to 2.
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(0, pager.getCurrentItem());
        pager.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(2, pager.getCurrentItem());
    }
}
