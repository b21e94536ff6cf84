/*
 * Checks PlaybackPolicy's answers about whether content and channels may play, first with the user
 * at home and then, after the backend's home indicator is changed and the profiles are reloaded,
 * out of home. Each test signs in and turns on the in-and-out-of-home flag in the shared config
 * before it runs. Afterwards it clears the "basic" purchase mark so one test's purchase state does
 * not carry into the next. VOD items come from a helper that gives each item one offer, and a
 * catch-up program and a channel are turned into playback URIs whose query parameters are checked.
 */
package app.playback.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.rest.data.OfferInfo;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.VideoOnDemandData;
import com.symerex.client.vending.VendingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.channel.model.Channel;
import app.env.ApiEnvironment;
import app.tv.client.core.platform.playback.request.PlaybackRequest;

/** Who may play what, where (PlaybackPolicy), with a signed-in user of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackPolicyTest {

    @Before
    public void signIn() {
        AppDriver.signInAndOpenMain();
        // The in-home check is on: the active profile's home indicator says where the user is.
        config().getAsJsonObject("feature_flags").addProperty("in_and_out_of_home", true);
    }

    @After
    public void forgetPurchases() {
        // The purchase mark lives in the VendingManager singleton, so resetting it here keeps a
        // purchase made in strictPlayabilityNeedsAPurchasedOffer from making later strict checks
        // pass.
        VendingManager.getInstance().markPurchasedForTest("basic", false);
    }

    @Test
    public void vodPlaysAtHomeAndOutOfHomeOnlyWhereTheConfigAllowsIt() {
        ContentData movie = vod("vod-1", "basic");
        assertTrue(PlaybackPolicy.isUserInHome());
        assertTrue(PlaybackPolicy.isAvailableForPlayback(movie));
        assertTrue(PlaybackPolicy.isPlayableNow(movie));

        // Out of home, with enable_play_vod_ooh not yet in the config, the availability check and
        // the playable-now check both turn false together with isUserInHome.
        setHomeIndicator("no");
        assertFalse(PlaybackPolicy.isUserInHome());
        assertFalse(PlaybackPolicy.isAvailableForPlayback(movie));
        assertFalse(PlaybackPolicy.isPlayableNow(movie));

        // The flag is added to the same config object the policy reads, with no profile reload,
        // and the assertions expect the answers to turn back to true at once.
        config().addProperty("enable_play_vod_ooh", true);
        assertTrue(PlaybackPolicy.isAvailableForPlayback(movie));
        assertTrue(PlaybackPolicy.isPlayableNow(movie));
    }

    @Test
    public void strictPlayabilityNeedsAPurchasedOffer() {
        ContentData movie = vod("vod-2", "basic");
        // canPlayItem passes without any purchase, while canPlayStrict also needs the item's offer
        // to be purchased.
        assertTrue(PlaybackPolicy.HOME.canPlayItem(movie));
        // The purchase stand-in answers "not purchased" until this test says otherwise.
        assertFalse(PlaybackPolicy.HOME.canPlayStrict(movie));
        VendingManager.getInstance().markPurchasedForTest("basic", true);
        assertTrue(PlaybackPolicy.HOME.canPlayStrict(movie));
        // Only "basic" was marked purchased, so an item whose only offer is "premium" still fails
        // the strict check.
        assertFalse(PlaybackPolicy.HOME.canPlayStrict(vod("vod-3", "premium")));
    }

    @Test
    public void channelsOutOfHomeNeedTheirOutOfHomeRight() {
        Channel news = AppManager.getModels().channels().getChannel("ch-101");
        assertTrue(PlaybackPolicy.isChannelPlayable(news));
        setHomeIndicator("no");
        assertFalse(PlaybackPolicy.isChannelPlayable(news));
        // A null channel yields false rather than an exception.
        assertFalse(PlaybackPolicy.isChannelPlayable(null));
    }

    @Test
    public void aProgramWithAnAssetButNoProgramDataIsNotPlayableAndDoesNotFail() {
        ContentData program = new ContentData();
        program.type = ContentData.Type.PROGRAM;
        program.refType = "program";
        program.asset = new Object();
        // The asset is non-null but the program field is never set, and canPlayByType must answer
        // false here without throwing.
        assertFalse(PlaybackPolicy.HOME_WITH_RECORDINGS.canPlayByType(program));
    }

    @Test
    public void catchUpIsPlayedAsARecordingSessionAndAChannelLive() {
        long now = ApiEnvironment.now();
        ProgramData aired = new ProgramData();
        // Times are in seconds: with now = 10000 the program runs from 2800 to 6400 (two hours ago
        // to one hour ago) and its id is "ch-101-2800".
        aired.id = "ch-101-" + (now - 7200);
        aired.channel_id = "ch-101";
        aired.start_time = now - 7200;
        aired.end_time = now - 3600;
        aired.is_catchup_enabled = true;
        ContentData program = app.content.util.ContentUtils.fromProgram(aired);

        // A catch-up program is asked for as a RECORDING under its own program id, with
        // isCatchup=true.
        Uri catchup = PlaybackPolicy.getPlaybackUri(new PlaybackRequest(program, 0, true));
        assertEquals("RECORDING", catchup.getQueryParameter("mediaType"));
        assertEquals(aired.id, catchup.getQueryParameter("id"));
        assertEquals("true", catchup.getQueryParameter("isCatchup"));

        ContentData channel = app.ContentDataFactory.fromChannel(AppManager.getModels().channels().getChannel("ch-102"));
        // The request carries position 300, yet the live URI must carry seekPosition -1, so a LIVE
        // request ignores the given position.
        Uri live = PlaybackPolicy.getPlaybackUri(new PlaybackRequest(channel, 300, false));
        assertEquals("LIVE", live.getQueryParameter("mediaType"));
        assertEquals("ch-102", live.getQueryParameter("id"));
        assertEquals("-1", live.getQueryParameter("seekPosition"));
    }

    /**
     * Sets both type and refType so that checks by either one see a VOD, and adds exactly one
     * offer, named by offer, which the strict purchase check looks up.
     */
    private static ContentData vod(String id, String offer) {
        VideoOnDemandData data = new VideoOnDemandData();
        data.id = id;
        data.name = id;
        data.duration = 5400L;
        ContentData content = new ContentData();
        content.type = ContentData.Type.VOD;
        content.refType = "vod";
        content.id = id;
        content.vod = data;
        content.offerInfos.add(new OfferInfo(offer));
        return content;
    }

    private static JsonObject config() {
        return AppManager.configManager.getConfig();
    }

    /** The backend now says where the active profile is ("yes": at home); the app reloads its profiles. */
    private static void setHomeIndicator(String value) {
        ProfileManager profiles = ProfileManager.getInstance();
        // Only the server's profile property changes here; the app does not see it until the
        // reload below.
        StandInApp.server.setProfileProperty(profiles.getActiveProfileId(), "home_indicator", value);
        // await blocks until the reload finishes, so the very next policy call already sees the
        // new indicator.
        profiles.loadProfilesCompletable().await();
    }
}
