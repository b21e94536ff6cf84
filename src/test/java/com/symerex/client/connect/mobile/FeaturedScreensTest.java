/*
 * Covers the home screen's featured modules, the network page and the service page. Each test
 * starts signed in on MainActivity, and pages are opened either by following a tap or from a
 * deep-link intent built directly. Home is found as the FeaturedFragment among MainActivity's
 * fragments, and loadedHome waits until it has loaded and has items to show. Reloads are counted
 * by GET /modules requests on StandInApp.server, compared with a count taken just before each
 * action. Broadcasts go through LocalBroadcastManager with BaseActivity's actions, and an adapter
 * observer tells row updates in place from a full rebuild.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;

import com.symerex.client.connect.mobile.details.NetworkDetailsActivity;
import com.symerex.client.connect.mobile.service.FeaturedServiceActivity;
import com.symerex.client.connect.mobile.service.FeaturedServiceFragment;
import com.symerex.client.connect.mobile.tablet.FeaturedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.content.util.BaseActivity;
import app.ui.module.ModuleRowDelegate;

/** Home (featured modules), the network page and the service page. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedScreensTest {

    private static FeaturedFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Compares the exact class, so a subclass of FeaturedFragment would not be found.
            if (f.getClass() == FeaturedFragment.class) {
                return (FeaturedFragment) f;
            }
        }
        throw new AssertionError("Home is not shown");
    }

    private static long moduleCalls() {
        // Counts every recorded request starting with GET /modules, whatever its query.
        return StandInApp.server.requests().stream().filter(r -> r.startsWith("GET /modules")).count();
    }

    private static FeaturedFragment loadedHome(MainActivity main) {
        FeaturedFragment home = home(main);
        // dataLoaded alone is not enough: the displayed list must also be filled before any row is
        // read.
        assertTrue(AppDriver.runUntil(() -> home.dataLoaded && !home.displayedItems.isEmpty(), 10000));
        // A further 300 ms lets the list lay out its rows.
        AppDriver.runUntil(() -> false, 300);
        return home;
    }

    /** The resource of the icon at the end of the text's view. */
    private static int iconOf(android.app.Activity page, String text) {
        // Index 2 of getCompoundDrawables is the end (right) drawable of the first visible view
        // showing the text.
        android.graphics.drawable.Drawable icon = ((TextView) AppDriver.find(page.getWindow().getDecorView(), text)).getCompoundDrawables()[2];
        // Gives 0 when there is no icon, which matches no resource id; otherwise the drawable
        // resource the icon was created from.
        return icon == null ? 0 : shadowOf(icon).getCreatedFromResId();
    }

    @Test
    public void homeShowsTheBackendsModulesAndATapOpensTheNetworkPage() {
        MainActivity main = AppDriver.signInAndOpenMain();
        FeaturedFragment home = loadedHome(main);
        List<String> texts = AppDriver.screenTexts(main);
        assertTrue(texts.toString(), texts.contains("Spotlight"));
        assertTrue(texts.toString(), texts.contains("The Lighthouse Keeper"));
        // The module with no items is loaded but not shown.
        assertEquals(4, home.loadedItems.size());
        assertEquals(3, home.displayedItems.size());
        assertFalse(texts.contains("Coming Soon"));

        // A tap on the first network logo opens its page through DeepLinks.navigateToContent.
        RecyclerView list = home.recyclerView;
        // Row 1 may not be laid out yet, so scrolling and waiting make sure its holder exists.
        list.scrollToPosition(1);
        AppDriver.runUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 2000);
        ModuleRowDelegate.RowHolder networks = (ModuleRowDelegate.RowHolder) list.findViewHolderForAdapterPosition(1);
        assertTrue(AppDriver.visibleTexts(networks.itemView).contains("Networks"));
        // Clicks the thumbnail of the first cell in the row's inner list.
        networks.items.getChildAt(0).findViewById(com.amarillo.tv.platform.R.id.cell_thumb).performClick();
        // The tap started the network page from MainActivity, so follow builds it with that
        // intent.
        NetworkDetailsActivity page = AppDriver.follow(main, NetworkDetailsActivity.class);
        AppDriver.runUntil(() -> AppDriver.screenTexts(page).contains("Latest on Amarillo One"), 10000);
        List<String> pageTexts = AppDriver.screenTexts(page);
        assertTrue(pageTexts.toString(), pageTexts.contains("Amarillo One"));
        assertTrue(pageTexts.toString(), pageTexts.contains("Harbour Nights"));
        // The list cells' info line: genre and rating from the module's items.
        assertTrue(pageTexts.toString(), pageTexts.contains("Drama • TV-14"));
        // Its recording icons: a recorded movie, a series recorded as a series.
        assertEquals(R.drawable.icon_recorded, iconOf(page, "Drama • TV-14"));
        // Crime • TV-MA belongs to a series recorded as a series, so it shows series_icon.
        assertEquals(R.drawable.series_icon, iconOf(page, "Crime • TV-MA"));
    }

    @Test
    public void pullToRefreshAndTheRefreshAndMarketBroadcastsReloadWhileAPurchaseOnlyRedraws() {
        MainActivity main = AppDriver.signInAndOpenMain();
        FeaturedFragment home = loadedHome(main);

        // Takes a baseline; each later wait expects exactly one more module request per reload.
        long calls = moduleCalls();
        home.onRefresh();
        // forceRefresh must be cleared once the pull has finished, so the wait checks it too.
        assertTrue(AppDriver.runUntil(() -> moduleCalls() == calls + 1 && home.dataLoaded && !home.forceRefresh, 10000));

        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent(BaseActivity.ACTION_REFRESH_UI));
        // ACTION_REFRESH_UI makes the second reload, and three modules are still shown.
        assertTrue(AppDriver.runUntil(() -> moduleCalls() == calls + 2 && home.displayedItems.size() == 3, 10000));
        broadcasts.sendBroadcast(new Intent(BaseActivity.ACTION_DMA_UPDATE));
        // The market change, ACTION_DMA_UPDATE, makes the third reload.
        assertTrue(AppDriver.runUntil(() -> moduleCalls() == calls + 3, 10000));
        // Lets any late request land before the purchase broadcast, so the count taken after it is
        // not disturbed.
        AppDriver.runUntil(() -> false, 500);
        // A subscription change only redraws: the count stays at calls + 3 and three items are
        // still displayed.
        broadcasts.sendBroadcast(new Intent(BaseActivity.ACTION_SUBSCRIPTION_CHANGED));
        AppDriver.runUntil(() -> false, 500);
        assertEquals(calls + 3, moduleCalls());
        assertEquals(3, home.displayedItems.size());
    }

    @Test
    public void aReloadWithRowsShownUpdatesThemInPlaceWhileAPullRebuildsTheList() {
        MainActivity main = AppDriver.signInAndOpenMain();
        FeaturedFragment home = loadedHome(main);
        // One-element arrays let the anonymous observer change counters that the test then reads.
        int[] rebuilds = {0};
        int[] updates = {0};
        home.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // onChanged is what notifyDataSetChanged triggers, a rebuild of the whole list.
                rebuilds[0]++;
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // Item changes arrive here with or without a payload, because the two-argument
                // form forwards to this one.
                updates[0]++;
            }
        });
        long calls = moduleCalls();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(BaseActivity.ACTION_DMA_UPDATE));
        // With rows shown, a market change gives three ranged updates, one per displayed module,
        // and no rebuild.
        assertTrue(AppDriver.runUntil(() -> moduleCalls() == calls + 1 && updates[0] == 3, 10000));
        AppDriver.runUntil(() -> false, 300);
        assertEquals(0, rebuilds[0]);
        assertEquals(3, updates[0]);
        // All four modules are still loaded behind the three that are shown.
        assertEquals(4, home.loadedItems.size());

        // A pull, unlike the broadcast, rebuilds the whole list.
        home.onRefresh();
        assertTrue(AppDriver.runUntil(() -> rebuilds[0] > 0 && !home.forceRefresh, 10000));
        assertEquals(3, home.displayedItems.size());
    }

    @Test
    public void theRefreshTimerReloadsHomeEveryConfiguredPeriod() {
        // A period of 1 is short enough for two timed reloads to fit in the 6 s wait below.
        StandInApp.server.setConfigValue("featured_screen_refresh_time_period", 1);
        MainActivity main = AppDriver.signInAndOpenMain();
        FeaturedFragment home = loadedHome(main);
        // The configured value reaches the fragment unchanged.
        assertEquals(1, home.getRefreshPeriod());
        long calls = moduleCalls();
        assertTrue(AppDriver.runUntil(() -> moduleCalls() >= calls + 2, 6000));
        assertEquals(3, home.displayedItems.size());
    }

    @Test
    public void networkDeepLinkShowsItsTitleAndModulesAndFallsBackToTheIdWithoutAName() {
        AppDriver.signInAndOpenMain();
        // Built directly with the VIEW intent; itemDisplayName decodes from %20 into the title
        // Amarillo Sports.
        NetworkDetailsActivity page = Robolectric.buildActivity(NetworkDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/details/network/net-2?itemDisplayName=Amarillo%20Sports"))).setup().get();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(page).contains("Match Day Live"), 10000));
        List<String> texts = AppDriver.screenTexts(page);
        assertTrue(texts.toString(), texts.contains("Amarillo Sports"));
        assertTrue(texts.toString(), texts.contains("Latest on Amarillo Sports"));
        assertTrue(texts.toString(), texts.contains("Sports • TV-PG"));
        // The page asks for the network by id even though the link carries its name.
        assertTrue(StandInApp.server.requests().contains("GET /networks/net-2"));

        // Without itemDisplayName the page shows the id net-1 as its title, while its modules
        // still load.
        NetworkDetailsActivity unnamed = Robolectric.buildActivity(NetworkDetailsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/details/network/net-1"))).setup().get();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(unnamed).contains("Latest on Amarillo One"), 10000));
        assertTrue(AppDriver.screenTexts(unnamed).contains("net-1"));
    }

    @Test
    public void serviceDeepLinkShowsTheContentOfItsOffersAndAMarketChangeKeepsOnePage() {
        AppDriver.signInAndOpenMain();
        // offer_ids lists two offers separated by a comma, and the page shows content from those
        // offers.
        FeaturedServiceActivity page = Robolectric.buildActivity(FeaturedServiceActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("amarillotv://app/details/service?itemDisplayName=Cinema%20Plus"
                        + "&offer_ids=offer-cinema,offer-cinema-hd&id=svc-1&screenConfiguration=service_cinema"))).setup().get();
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(page).contains("Glass Garden"), 10000));
        List<String> texts = AppDriver.screenTexts(page);
        assertTrue(texts.toString(), texts.contains("Cinema Plus"));
        assertTrue(texts.toString(), texts.contains("Films in your service"));
        assertTrue(texts.toString(), texts.contains("Silent Harbour"));
        // Content outside the two offers, such as Final Whistle, is left out.
        assertFalse(texts.toString(), texts.contains("Final Whistle"));

        // A market change on this page replaces the service fragment instead of adding a second
        // one.
        LocalBroadcastManager.getInstance(page).sendBroadcast(new Intent(BaseActivity.ACTION_DMA_UPDATE));
        AppDriver.runUntil(() -> false, 1000);
        long pages = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeaturedServiceFragment).count();
        // Exactly one FeaturedServiceFragment remains after the change.
        assertEquals(1, pages);
        // After the change the page fills in with the same content again.
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(page).contains("Glass Garden"), 10000));
    }
}
