/*
 * Checks that an account with several profiles is sent to the profile selection after a signed-in
 * start, and that tapping a profile makes it the active one. The test signs in through the app
 * component's login controller, then launches and waits for startup through AppDriver. It takes
 * the profiles deep link from the intents MainActivity started and builds ProfileActivity from
 * that intent itself. choose lays out the selection's list by hand and clicks the matching row,
 * after which ProfileManager must report the chosen id.
 */
package com.symerex.client.connect.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.mobile.profile.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** With more than one profile, the profile selection lists them and a tap switches. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSelectionTest {

    @Test
    public void severalProfilesAreListedAndATapMakesThatProfileActive() {
        // Blocking on the login's single means the session already exists when the app is launched
        // on the next line.
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(20000);
        MainActivity main = AppDriver.follow(shell, MainActivity.class);

        // The account has two profiles and none is chosen yet: the main screen opens the selection.
        Intent next = shadowOf(main).getNextStartedActivity();
        // MainActivity may start other activities first, so the queue is drained until one's data
        // starts with the profiles link; String.valueOf turns a null data string into "null",
        // which never matches. If the queue runs out, next is null and the test fails at the next
        // line.
        while (next != null && !String.valueOf(next.getDataString()).startsWith("amarillotv://app/profiles")) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("amarillotv://app/profiles?isDeepLink=false", next.getDataString());
        ProfileActivity selection = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        // The condition is never true, so this only keeps the loopers running for 300 ms while the
        // profile list loads.
        AppDriver.runUntil(() -> false, 300);
        List<String> texts = AppDriver.screenTexts(selection);
        assertTrue(texts.toString(), texts.containsAll(List.of("Alex", "Sam")));

        choose(selection, "Sam");
        ProfileManager profiles = AppManager.getAppComponent().profileManager();

        // After the tap on Sam, profile-2 must be stored as active, no selection may be pending
        // any more, and the selection screen must be closing.
        assertEquals("profile-2", profiles.getActiveProfileId());
        assertFalse(profiles.isProfileSelectionNeeded());
        assertTrue(selection.isFinishing());
    }

    /** Taps the named profile in the selection and waits for the screen to close. */
    static void choose(ProfileActivity selection, String name) {
        // A RecyclerView creates its row views only during layout, so the list is measured and
        // laid out by hand at 800 by 600; without this getChildCount is 0 and nothing is clicked,
        // and rows beyond 600 px are never created.
        RecyclerView list = selection.findViewById(R.id.profile_selection_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 600);
        // Rows are matched by content description, not by visible text, and every matching row is
        // clicked, not only the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.contentEquals(list.getChildAt(i).getContentDescription())) {
                list.getChildAt(i).performClick();
            }
        }
        // Waits up to 5000 ms for the tap to finish the screen.
        AppDriver.runUntil(selection::isFinishing, 5000);
    }
}
