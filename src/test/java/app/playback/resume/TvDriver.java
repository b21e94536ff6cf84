/*
 * Static helpers that drive the TV UI in Robolectric tests. start signs in, launches the app,
 * follows the launcher's intent to TvMainActivity and waits for the main menu. The other helpers
 * read the current screen from the FragmentNavigator presenter of the TvControllerFragment in
 * android.R.id.content, send remote keys as down/up pairs followed by a short run of the app, and
 * wait until a given screen is current and resumed. select relies on press to leave touch mode
 * before it moves the focus.
 */
package app.playback.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.tv.TvMainActivity;

import org.robolectric.Robolectric;

import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.MainMenuFragment;

/** Drives the TV UI in tests: start from the launcher, the current screen, remote keys, menu tabs. */
public final class TvDriver {
    private TvDriver() {
    }

    /** Signs in with the stand-in's account, starts the app from its launcher on a TV and follows it to the main menu. */
    public static TvMainActivity start() {
        // Blocks on the login result so the account is already signed in when the app starts.
        com.symerex.client.connect.core.AppManager.getAppComponent().loginController()
                .login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(30000);
        // The launcher only starts another activity; Robolectric records that intent without
        // starting it, so the test builds TvMainActivity from the intent itself.
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertNotNull("the launcher hands over to a screen", next);
        assertEquals(TvMainActivity.class.getName(), next.getComponent().getClassName());
        TvMainActivity tv = Robolectric.buildActivity(TvMainActivity.class, next).setup().get();
        assertTrue(AppDriver.runUntil(() -> current(tv) instanceof MainMenuFragment, 15000));
        return tv;
    }

    public static BaseTvFragment current(Activity activity) {
        return navigator(activity).mCurrentFragment;
    }

    public static FragmentNavigator navigator(Activity activity) {
        // The casts assume the content container holds a TvControllerFragment whose presenter is a
        // FragmentNavigator; any other setup throws ClassCastException here.
        return (FragmentNavigator) ((TvControllerFragment) ((TvMainActivity) activity).getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).presenter;
    }

    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // The condition never holds, so this call serves only as a 300 ms wait that lets the app
        // handle the key.
        AppDriver.runUntil(() -> false, 300);
    }

    /** Waits until the current screen is of the class and returns it. */
    public static <T extends BaseTvFragment> T await(Activity activity, Class<T> screen) {
        assertTrue(current(activity) + " " + AppDriver.screenTexts(activity),
                AppDriver.runUntil(() -> screen.isInstance(current(activity)) && current(activity).isResumed(), 15000));
        return screen.cast(current(activity));
    }

    /** Opens the main menu's Settings tab. */
    public static void openSettings(Activity activity) {
        activity.findViewById(R.id.tv_settings_menu_tab).performClick();
    }

    /** Moves the focus to the view (a remote key first leaves touch mode) and presses CENTER on it. */
    public static void select(Activity activity, int viewId) {
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        View view = activity.findViewById(viewId);
        assertTrue("focus on " + view, view.requestFocus());
        // Robolectric answers getCurrentFocus() from its own record.
        shadowOf(activity).setCurrentFocus(view);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }
}
