/*
 * Opens the TV guide with CHANNEL_ID and START_TIME launch arguments and checks which channel is
 * selected, where the visible time starts, and which toast explains a refused request. Ownership
 * of the basic package is set through VendingManager's test hook, and forgetPurchases clears it
 * after every test. Times are epoch seconds from ApiEnvironment's clock and are compared within 5
 * s.
 */
package app.channel.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.symerex.client.connect.core.epg.EpgContentView;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.vending.VendingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.env.ApiEnvironment;
import tv.client.app.core.connect.common.SharedPrefsManager;

/** The TV guide opened for a channel and a start time (its launch arguments). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class EpgLaunchTest {

    @After
    public void forgetPurchases() {
        // As an @After method it runs even when the test fails, so the purchase flag never carries
        // over to other tests.
        VendingManager.getInstance().markPurchasedForTest("basic", false);
    }

    @Test
    public void anOwnedChannelOpensAtItsTimeOtherwiseAToastSaysWhyAndTheLastChannelIsChosen() {
        AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        VendingManager.getInstance().markPurchasedForTest("basic", true);
        // Epoch seconds; the launch times below are offsets from it, so now + 7200 is two hours
        // ahead.
        long now = ApiEnvironment.toEpochSeconds(ApiEnvironment.nowMillis());

        // Valley Movies ("basic", owned) two hours from now: selected and shown from that time.
        EpgFragment guide = showGuide("ch-103", now + 7200);
        // The owned channel is selected, and the visible start follows the requested time.
        assertEquals("ch-103", ((EpgContentView) guide.contentView).getSelectedChannelId());
        assertEquals(now + 7200, guide.contentView.getVisibleStartTime(), 5);

        // Owned, but a month ahead is past the guide's window: selected, shown from now, and told.
        guide = showGuide("ch-101", now + 30 * 86400L);
        // 30 × 86400 puts the request 2,592,000 s ahead, beyond the window; the channel is still
        // selected, but the view starts at now.
        assertEquals("ch-101", ((EpgContentView) guide.contentView).getSelectedChannelId());
        assertEquals(now, guide.contentView.getVisibleStartTime(), 5);
        assertEquals("That time is outside the guide.", ShadowToast.getTextOfLatestToast());

        // Harbor Sports ("sports") is not owned: told, and the last watched channel is chosen.
        SharedPrefsManager.setLastChannelId("ch-103");
        // The last channel was stored just before this, so the fallback has ch-103 to pick when
        // ch-102 is refused.
        guide = showGuide("ch-102", now);
        assertEquals("That channel is not part of your subscription.", ShadowToast.getTextOfLatestToast());
        assertEquals("ch-103", ((EpgContentView) guide.contentView).getSelectedChannelId());
    }

    /**
     * Puts the channel and time in the arguments before the fragment is attached, hosts the guide
     * in a bare activity, waits up to 10 s for its content, then 300 ms for the first layout.
     */
    private static EpgFragment showGuide(String channelId, long startTime) {
        Bundle args = new Bundle();
        args.putString(EpgFragment.LaunchArgs.CHANNEL_ID, channelId);
        args.putLong(EpgFragment.LaunchArgs.START_TIME, startTime);
        EpgFragment guide = new EpgFragment();
        guide.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, guide).commitNow();
        assertTrue(AppDriver.runUntil(() -> guide.contentContainer.getVisibility() == View.VISIBLE, 10000));
        AppDriver.runUntil(() -> false, 300);
        return guide;
    }
}
