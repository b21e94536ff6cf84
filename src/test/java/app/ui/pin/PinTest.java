/*
 * Exercises the parental PIN flows. On TV, creating a PIN takes two entries that must match before
 * it is saved on StandInApp.server for profile-1. A PIN that is already set must be verified
 * before the create screen is reached. On the phone, ParentalPinDialog reports its outcome to a
 * listener, and on TV a PIN challenge raised over live playback reports acceptance through a
 * callback. Keys are typed by clicking the keypad views of whichever fragment is current. Results
 * are awaited with AppDriver.runUntil because the flows finish asynchronously.
 */
package app.ui.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.MainActivity;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.content.util.parental.ParentalPinListener;
import app.playback.resume.TvDriver;
import app.ui.legal.SettingsMenuFragment;
import app.ui.parental.ParentalPinDialog;

/** The parental PIN: create and confirm, the check of a set PIN (TV), the phone's PIN dialog. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {

    /**
     * Indexed by digit value, so KEYS[3] is R.id.pin_key_3.
     */
    private static final int[] KEYS = {R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2, R.id.pin_key_3, R.id.pin_key_4,
            R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7, R.id.pin_key_8, R.id.pin_key_9};

    /** Types the PIN on the current screen's on-screen keypad. */
    private static void type(TvMainActivity tv, String pin) {
        // Each character's offset from '0' picks its key: '4' - '0' is 4. A non-digit character
        // would index outside the array.
        for (char digit : pin.toCharArray()) {
            TvDriver.current(tv).getView().findViewById(KEYS[digit - '0']).performClick();
        }
        // A condition that is never true makes runUntil just run the app for 300 ms, so the typed
        // PIN is handled before the caller checks anything.
        AppDriver.runUntil(() -> false, 300);
    }

    private static String dialogTexts() {
        return AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView()).toString();
    }

    /**
     * Stops after choosing the parental row. Which fragment opens next depends on whether a PIN is
     * set, so each test awaits its own.
     */
    private static TvMainActivity openParentalControls() {
        TvMainActivity tv = TvDriver.start();
        TvDriver.openSettings(tv);
        TvDriver.await(tv, SettingsMenuFragment.class);
        TvDriver.select(tv, R.id.tv_settings_menu_option_parental_text);
        return tv;
    }

    @Test
    @Config(qualifiers = "television")
    public void createAndConfirmAPinSavesItOnTheStandIn() {
        TvMainActivity tv = openParentalControls();
        TvDriver.await(tv, CreatePinFragment.class);
        type(tv, "1234");
        TvDriver.await(tv, ConfirmPinFragment.class);
        // A second entry that differs from the first brings the mismatch dialog, and closing it
        // returns to CreatePinFragment to start over.
        type(tv, "1235");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(dialogTexts(), dialogTexts().contains("The two PINs you entered are different. Please start again."));
        AppDriver.shownDialog().findViewById(R.id.alert_button_close).performClick();
        TvDriver.await(tv, CreatePinFragment.class);
        type(tv, "1234");
        TvDriver.await(tv, ConfirmPinFragment.class);
        type(tv, "1234");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(dialogTexts(), dialogTexts().contains("Your parental PIN has been saved."));
        // The saved value is read back from the server's record for profile-1.
        assertEquals("1234", StandInApp.server.parentalPin("profile-1"));
        // OK closes the PIN screen (the shell, told of the reloaded profile, starts over at its menu).
        AppDriver.shownDialog().findViewById(R.id.alert_button_close).performClick();
        assertTrue(AppDriver.runUntil(() -> !(TvDriver.current(tv) instanceof ConfirmPinFragment), 5000));
    }

    @Test
    @Config(qualifiers = "television")
    public void aSetPinIsAskedFirstAndAWrongOneIsRefused() {
        // Set before start, so parental controls open PinVerifyFragment rather than
        // CreatePinFragment.
        StandInApp.server.setParentalPin("profile-1", "4321");
        TvMainActivity tv = openParentalControls();
        PinVerifyFragment verify = TvDriver.await(tv, PinVerifyFragment.class);
        type(tv, "1111");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(dialogTexts(), dialogTexts().contains("That PIN is not correct. Please try again."));
        // A wrong PIN empties the entry field, so the next typing starts from nothing.
        assertEquals("", verify.pinEntryView.getText().toString());
        AppDriver.shownDialog().dismiss();
        type(tv, "4321");
        // The correct PIN leads on to creating a new one.
        TvDriver.await(tv, CreatePinFragment.class);
    }

    @Test
    public void phoneParentalPinDialogRefusesAWrongPinAndBackCancels() {
        StandInApp.server.setParentalPin("profile-1", "4321");
        // There is no TV qualifier here, so this test signs in and opens the phone's MainActivity.
        MainActivity main = AppDriver.signInAndOpenMain();
        // Each listener call is appended to outcome, so both the order and the count of calls show
        // in its string form.
        List<String> outcome = new ArrayList<>();
        ParentalPinListener listener = new ParentalPinListener() {
            @Override
            public void onPinVerified() {
                outcome.add("verified");
            }

            @Override
            public void onCancelled() {
                outcome.add("cancelled");
            }
        };
        ParentalPinDialog dialog = new ParentalPinDialog(main, listener, "TV-MA");
        dialog.show();
        assertTrue(AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains("Enter your PIN to watch content rated TV-MA."));
        // Setting the text is enough to trigger the check. The wrong PIN makes errorText visible
        // and leaves the dialog showing.
        dialog.pinInput.setText("1111");
        assertTrue(AppDriver.runUntil(() -> dialog.errorText.getVisibility() == View.VISIBLE, 5000));
        assertTrue(dialog.isShowing());
        // BACK cancels: outcome becomes exactly [cancelled], with no verified entry.
        dialog.onBackPressed();
        assertEquals("[cancelled]", outcome.toString());
        // A null rating is passed here. The correct PIN then closes the dialog and adds verified
        // after the earlier cancelled.
        ParentalPinDialog second = new ParentalPinDialog(main, listener, null);
        second.show();
        second.pinInput.setText("4321");
        assertTrue(AppDriver.runUntil(() -> !second.isShowing(), 5000));
        assertEquals("[cancelled, verified]", outcome.toString());
    }

    @Test
    @Config(qualifiers = "television")
    public void pinChallengeBeforeRatedContentAcceptsTheRightPin() {
        StandInApp.server.setParentalPin("profile-1", "4321");
        TvMainActivity tv = TvDriver.start();
        // The session is created over a bare FrameLayout in the activity, with a callback that
        // always returns true, and live playback of ch-101 is started on it.
        app.player.timeshift.PlaybackSession session = app.playback.policy.MediaSessionHolder.getInstance()
                .createSession(tv, new android.widget.FrameLayout(tv), "PinTest", () -> true).getSession();
        session.authorizeAndStartPlaybackForUri(app.deeplink.DeepLinks.getPlaybackUri(
                com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE.LIVE, "ch-101", 0), null);
        android.support.v4.media.session.MediaControllerCompat controller = app.playback.policy.MediaSessionHolder.getInstance().mediaController;
        // Polls for up to 15 seconds until the shared media controller reports STATE_PLAYING, so
        // the challenge is raised while playback runs.
        assertTrue(AppDriver.runUntil(() -> controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING, 15000));
        List<Boolean> accepted = new ArrayList<>();
        // requestPin puts PinChallengeFragment on screen through the TV navigator and passes its
        // Boolean result to accepted::add.
        app.playback.resume.StringUtils.requestPin("TV-MA", TvDriver.navigator(tv), accepted::add);
        TvDriver.await(tv, PinChallengeFragment.class);
        assertTrue(AppDriver.screenTexts(tv).contains("Enter your PIN to watch content rated TV-MA."));
        type(tv, "4321");
        // Waits both for the callback and for the challenge screen to leave. The list then holds a
        // single true.
        assertTrue(AppDriver.runUntil(() -> !accepted.isEmpty() && !(TvDriver.current(tv) instanceof PinChallengeFragment), 5000));
        assertEquals("[true]", accepted.toString());
    }
}
