/*
 * Static helpers that drive the app under Robolectric. launch builds the launcher activity with
 * the full setup, and runUntil advances the main looper in 20 ms steps while real time passes, so
 * background threads can post their results. follow builds whichever activity a screen started
 * last. awaitStartup waits on the startup sequence state held by AppManager.appLifecycle.
 * shownDialog, find, visibleTexts and screenTexts read what the visible views and the latest
 * showing dialog display. Tests call launch or signInAndOpenMain, then awaitStartup, before they
 * read any screen.
 */
package com.symerex.client.connect.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app in Robolectric as Android would: starts the launcher, lets the main looper and
 * the background work run, follows the screens the app starts and reads what a screen shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the launcher activity, with the deep link as its data when one is given. */
    public static Activity launch(String deepLink) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        ActivityController<MainShellActivity> controller = Robolectric.buildActivity(MainShellActivity.class, intent);
        // setup runs create, start, post-create, resume and visible, so the activity is fully
        // shown when it is returned.
        controller.setup();
        return controller.get();
    }

    /** Builds the activity that the given one started last, as Android would start it. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the next started intent off the shadow's queue, so a second follow for the same
        // start fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        String started = null;
        // An explicit intent names its class; an implicit one is resolved below.
        if (next != null && next.getComponent() != null) {
            started = next.getComponent().getClassName();
        } else if (next != null) {
            // An app link (VIEW with a URL) starts the screen whose intent filter takes it.
            android.content.pm.ResolveInfo info = from.getPackageManager().resolveActivity(next, 0);
            started = info != null ? info.activityInfo.name : null;
        }
        // When nothing was started or nothing resolves, started is null and the check fails with
        // the intent in the message.
        if (!screen.getName().equals(started)) {
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, was " + next);
        }
        // The new activity gets the very intent that was started, so it reads the same data and
        // extras.
        T activity = Robolectric.buildActivity(screen, next).setup().get();
        // 300 ms of looper time lets the screen's first loads post their results.
        runUntil(() -> false, 300);
        return activity;
    }

    /** Signs in with the stand-in's account, launches the app and follows it to its main screen. */
    public static MainActivity signInAndOpenMain() {
        // Logs in synchronously before launch, so startup runs with a signed-in user.
        com.symerex.client.connect.core.AppManager.getAppComponent().loginController()
                .login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = launch(null);
        awaitStartup(20000);
        // Marks a profile as selected; follow then expects MainActivity to be the screen the shell
        // started last.
        com.symerex.client.connect.core.AppManager.getAppComponent().profileManager().setProfileSelected(true);
        return follow(shell, MainActivity.class);
    }

    /** Runs the main looper until the condition holds or the time is up; true if it held. */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time. Each round idles 20 ms of looper time and sleeps 20 ms,
        // so runUntil(() -> false, 300) runs about seven rounds and returns false, which callers
        // use as a plain wait.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 20 ms and runs everything that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to post work for the next round.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, reporting the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // After the deadline, all queued work runs once more, so a result posted at the last
        // moment still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    public static AppStartupSequence.SequenceState startupState() {
        return AppManager.appLifecycle.getStartupSequence$platform().getState();
    }

    /** Runs until the startup sequence has finished, failed, or a dialog waits for the user. */
    public static void awaitStartup(long timeoutMs) {
        // ERROR and a shown dialog also end the wait, so a failing startup returns to the test
        // instead of using the whole timeout.
        runUntil(() -> startupState() == AppStartupSequence.SequenceState.INITIALIZED
                || startupState() == AppStartupSequence.SequenceState.ERROR
                || shownDialog() != null, timeoutMs);
        // A further 200 ms lets the screens that startup triggers begin.
        runUntil(() -> false, 200);
    }

    /** The dialog on screen, or null. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so a dialog is returned only while it is
        // showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The first visible TextView under the view that shows the text, or null. */
    public static View find(View view, String text) {
        // A view that is not visible hides its whole subtree. The search goes depth first in child
        // index order, and the first match wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters with the view's CharSequence, so styled text matches
        // by its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible views under the root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A null view is skipped, as is any view that is not visible together with everything
        // under it.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty labels are left out, so only text a user could read appears in the list.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** What the activity and any dialog over it show. */
    public static List<String> screenTexts(Activity activity) {
        // The decor view is the root of the activity's window, so every view in it is read.
        List<String> texts = visibleTexts(activity.getWindow().getDecorView());
        Dialog dialog = shownDialog();
        // A dialog has its own window, so its texts are added after the activity's.
        if (dialog != null && dialog.getWindow() != null) {
            texts.addAll(visibleTexts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }
}
