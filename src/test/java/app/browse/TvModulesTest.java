/*
 * Drives the TV home screen under Robolectric with the television qualifier. Each test starts the
 * TV activity through TvBrowseTest.startTv and clicks through Home's tiles to a network, service,
 * See All or sub-navigation page, then asserts on that page's rows and on-screen texts. The page
 * and click helpers share one pattern: page polls the current fragment through AppDriver.runUntil
 * until it has the expected class and module count, and click moves the Leanback row selection
 * card by card so cards off screen get bound before their text is searched. Tests call page before
 * click, so the rows are loaded when the scan starts.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.AutoRotateViewPager;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import app.browse.movies.BrowseMoviesFragment;
import app.browse.networks.NetworkBrowseAllFragment;
import app.client.connect.platform.tv.presenters.ButtonHorizontalRow;
import app.client.connect.platform.tv.subnav.SubNavigationFragment;
import app.playback.resume.home.HomeFragment;
import app.playback.resume.service.ServiceFragment;
import app.tv.presenters.FullBleedRowPresenter;
import e.a.a.a.a.browse.BaseModuleFragment;
import e.a.a.a.a.browse.SeeAllFragment;

/** The module pages and Home: the Home tiles, a network's page, See All, sub-navigation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvModulesTest {

    /** Waits for a module page of the class with its rows loaded. */
    private static <T extends BaseModuleFragment> T page(Activity tv, Class<T> screen, int rows) {
        // Polls for up to 15 s, and both the class and the exact module count must match, so a
        // page still loading with fewer modules keeps the wait going. On failure the message holds
        // the current fragment and every text on screen, which shows where navigation stopped.
        assertTrue(TvBrowseTest.current(tv) + " " + AppDriver.screenTexts(tv), AppDriver.runUntil(() -> screen.isInstance(TvBrowseTest.current(tv))
                && ((BaseModuleFragment) TvBrowseTest.current(tv)).visibleModules.size() == rows, 15000));
        // Reads the current fragment again instead of keeping the one seen in the lambda; the
        // condition has just held, so the cast matches.
        return screen.cast(TvBrowseTest.current(tv));
    }

    /** Selects the module page's rows one by one down to the card (or tile) that shows the text and clicks it. */
    private static void click(Activity tv, String text) {
        // Expects the current fragment to be a module page; the caller has already waited for one
        // with page.
        BaseModuleFragment page = (BaseModuleFragment) TvBrowseTest.current(tv);
        // Rows are walked in adapter order from the top, and the scan stops as soon as the text is
        // on screen, so it ends at the first row and card that bring the text into view.
        for (int i = 0; i < page.rowsAdapter.size() && !AppDriver.screenTexts(tv).contains(text); i++) {
            // A ListRow is scanned card by card, and any other row type, such as the full-bleed or
            // button row, counts as one item and is selected once; for example, a row of 3 cards
            // gives j = 0, 1, 2.
            int cards = page.rowsAdapter.get(i) instanceof ListRow ? ((ListRow) page.rowsAdapter.get(i)).getAdapter().size() : 1;
            for (int j = 0; j < cards && !AppDriver.screenTexts(tv).contains(text); j++) {
                // Selecting row i, and card j through SelectItemViewHolderTask, scrolls Leanback's
                // grid so that card is bound and its text can be found; the false argument makes
                // the move immediate instead of smooth.
                page.modulesFragment.getRowsSupportFragment().setSelectedPosition(i, false, new ListRowPresenter.SelectItemViewHolderTask(j));
                // A condition that never holds turns runUntil into a plain 300 ms wait, so layout
                // and binding catch up before the texts are read again.
                AppDriver.runUntil(() -> false, 300);
            }
        }
        // Searches the whole window, not only the module page, so the first view anywhere with
        // this text is the one clicked.
        View view = AppDriver.find(tv.getWindow().getDecorView(), text);
        assertNotNull(text + " in " + AppDriver.screenTexts(tv), view);
        // The view holding the text is often not clickable itself, so this walks up to the first
        // clickable ancestor, the card or tile that owns the click.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Home (its aggregator tiles) -> the Amarillo Sports tile -> the network's page. */
    private static NetworkBrowseAllFragment openSportsNetwork(TvMainActivity tv) {
        // Home is opened from its menu tab, and Home is then expected with three modules.
        tv.findViewById(R.id.tv_home_menu_tab).performClick();
        HomeFragment home = page(tv, HomeFragment.class, 3);
        // Pins Home's third module so the tile search below runs over the expected rows.
        assertEquals("Add-on Services", home.visibleModules.get(2).title);
        click(tv, "Amarillo Sports");
        // The network page is expected with three modules, the full-bleed, button and card rows
        // checked in the first test.
        return page(tv, NetworkBrowseAllFragment.class, 3);
    }

    @Test
    public void aNetworkTileOpensItsPageWithARotatingPagerAButtonRowAndCardRows() {
        TvMainActivity tv = TvBrowseTest.startTv();
        NetworkBrowseAllFragment network = openSportsNetwork(tv);
        // Waits for the network's name on screen before checking row types, so a slow load fails
        // on this wait and not on a cast.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("Amarillo Sports"), 5000));
        // One row per module of the network's screen configuration, each of its kind.
        assertTrue(network.rowsAdapter.get(0) instanceof FullBleedRowPresenter.FullBleedRowData);
        // The second row is the button row whose Extras button is clicked further down.
        assertTrue(network.rowsAdapter.get(1) instanceof ButtonHorizontalRow);
        ListRow latest = (ListRow) network.rowsAdapter.get(2);
        assertEquals("Latest on Amarillo Sports", latest.getHeaderItem().getName());
        // The network's three titles: the row shows max_items_in_featured_row (2) and "See More".
        assertEquals(3, latest.getAdapter().size());
        // The third card is the See More entry and not a title.
        assertEquals("See More", ((ContentData) latest.getAdapter().get(2)).name);
        // The full-bleed pager pages through the network's three titles by itself.
        AutoRotateViewPager pager = network.getView().findViewById(R.id.tv_fb_module_viewpager);
        // The pager's adapter holds all three titles, although the card row shows only two of them
        // plus See More.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(AppDriver.screenTexts(tv).contains("Match Day Live"));
        int first = pager.getCurrentItem();
        // Advancing the main looper's clock by 9 s runs the pager's rotation timer, and the
        // assertion expects exactly one step that wraps through % 3: from page 1 to 2, or from 2
        // back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals((first + 1) % 3, pager.getCurrentItem());
        // The button opens its sub-navigation page; a card there opens the inline overlay.
        click(tv, "Extras");
        // The sub-navigation page must reach two modules before its card is searched.
        page(tv, SubNavigationFragment.class, 2);
        assertTrue(AppDriver.screenTexts(tv).contains("Northern Rivers"));
        click(tv, "Evening Bulletin");
        // The inline overlay is read through contentHandler on whichever module page is current;
        // More Info is one of the overlay's texts.
        assertTrue(AppDriver.runUntil(() -> ((BaseModuleFragment) TvBrowseTest.current(tv)).contentHandler.isShowing(), 5000));
        assertTrue(AppDriver.screenTexts(tv).contains("More Info"));
    }

    @Test
    public void seeMoreOpensSeeAllWithAllOfTheModulesItems() {
        TvMainActivity tv = TvBrowseTest.startTv();
        openSportsNetwork(tv);
        // See More is the third card of the latest row, and click scrolls through the rows until
        // it comes into view.
        click(tv, "See More");
        // Waits for both the switch to See All and all three items of the module, not only the two
        // that the row showed.
        assertTrue(AppDriver.runUntil(() -> TvBrowseTest.current(tv) instanceof SeeAllFragment
                && ((SeeAllFragment) TvBrowseTest.current(tv)).contentList.size() == 3, 10000));
        SeeAllFragment seeAll = (SeeAllFragment) TvBrowseTest.current(tv);
        // The third item was not among the row's visible cards, so seeing it proves See All loaded
        // the whole list.
        assertEquals("Road to the Cup", seeAll.contentList.get(2).name);
        List<String> texts = AppDriver.screenTexts(tv);
        assertTrue(texts.toString(), texts.contains("All of Latest on Amarillo Sports") && texts.contains("Match Day Live"));
    }

    @Test
    public void aServiceTileOpensTheServicePageOfItsOffers() {
        TvMainActivity tv = TvBrowseTest.startTv();
        tv.findViewById(R.id.tv_home_menu_tab).performClick();
        page(tv, HomeFragment.class, 3);
        // A Home tile that leads to a service page instead of a network page.
        click(tv, "Cinema Plus");
        // The service page is expected with two modules, the first titled by the films in the
        // service.
        ServiceFragment service = page(tv, ServiceFragment.class, 2);
        assertEquals("Films in your service", service.visibleModules.get(0).title);
        List<String> texts = AppDriver.screenTexts(tv);
        assertTrue(texts.toString(), texts.contains("Cinema Plus") && texts.contains("Silent Harbour"));
    }

    @Test
    public void aNetworksMoviesLinkBrowsesOnlyThatNetworksMovies() {
        // StandInApp.server follows deep links only with this feature flag on, so the flag is set
        // before launch.
        StandInApp.server.setFeatureFlag("deep_linking_enabled", true);
        // The link asks for network net-2's all-movies page, and launch returns the shell activity
        // that receives it.
        Activity shell = AppDriver.launch("amarillotv://app/action/navigate/network/net-2/moviesall");
        AppDriver.awaitStartup(30000);
        // follow picks up the TvMainActivity that the shell starts, and the wait below needs the
        // movies browse fragment with a non-empty list.
        TvMainActivity tv = AppDriver.follow(shell, TvMainActivity.class);
        assertTrue(AppDriver.runUntil(() -> TvBrowseTest.current(tv) instanceof BrowseMoviesFragment
                && !((BrowseMoviesFragment) TvBrowseTest.current(tv)).contentList.isEmpty(), 15000));
        List<ContentData> movies = ((BrowseMoviesFragment) TvBrowseTest.current(tv)).contentList;
        // Exactly two movies, only those of net-2.
        assertEquals(2, movies.size());
        assertTrue(AppDriver.screenTexts(tv).toString(), AppDriver.screenTexts(tv).contains(movies.get(0).name));
    }

    @Test
    public void aDeletedRecordingsTileShowsTheRecordingDeletedToast() {
        TvMainActivity tv = TvBrowseTest.startTv();
        openSportsNetwork(tv);
        click(tv, "Extras");
        SubNavigationFragment extras = page(tv, SubNavigationFragment.class, 2);
        // The stand-in has no recording rec-399 (deleted elsewhere): no overlay, a toast.
        click(tv, "Last Week's Final");
        // The toast appears asynchronously after the click, so its text is polled for up to 5 s.
        assertTrue(AppDriver.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        // Compared with the dictionary's string, so the check follows whatever text
        // ClientDictionary serves for this key.
        assertEquals(app.util.dictionary.ClientDictionary.getInstance().getString(R.string.recording_deleted_text),
                ShadowToast.getTextOfLatestToast());
        // The overlay on the sub-navigation page must stay closed when the recording is missing.
        assertTrue(!extras.contentHandler.isShowing());
    }
}
