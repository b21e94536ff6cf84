/*
 * Walks the TV profile screens through TvDriver: the settings menu, the Manage profiles page, the
 * details page of a new or an existing profile, and the avatar grid. It then checks what the
 * StandInApp server and ProfileManager hold. openManageProfiles and openDetails are the shared way
 * in, and each waits for data that loads after its screen appears (the Sam card, the avatar
 * content items) before the test acts. save types a name and selects the save button; the result
 * shows up as the details page closing and as the server's stored profile fields.
 */
package app.profile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.mobile.StandInApp;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.playback.resume.TvDriver;
import app.ui.legal.SettingsMenuFragment;

/** Manage profiles, create and edit a profile, pick an avatar (TV). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvProfilesTest {

    /** The avatar service is one per process; each test's app starts with its own. */
    @Before
    public void newAvatarLoader() {
        // Runs before every test, so no test starts from an instance that an earlier test left.
        e.a.a.a.b.avatars.AvatarLoader.instance = null;
    }

    /**
     * Waits for the Sam card because cards are filled in after the page appears, and later steps
     * click them.
     */
    private static TvMainActivity openManageProfiles() {
        TvMainActivity tv = TvDriver.start();
        TvDriver.openSettings(tv);
        TvDriver.await(tv, SettingsMenuFragment.class);
        TvDriver.select(tv, R.id.tv_settings_menu_option_profiles);
        TvDriver.await(tv, ManageProfilesPage.class);
        assertTrue(AppDriver.runUntil(() -> AppDriver.screenTexts(tv).contains("Sam"), 5000));
        return tv;
    }

    /** Opens the details of a new profile (add card) or of the named one, with the avatars loaded. */
    private static ProfileDetailsFragment openDetails(TvMainActivity tv, String card) {
        // A profile card takes the click on the card (its label's parent), the add card on its label.
        View label = AppDriver.find(tv.findViewById(R.id.manage_profiles_fragment_container), card);
        (label.hasOnClickListeners() ? label : (View) label.getParent()).performClick();
        // await returns the details fragment once it has become the current screen.
        ProfileDetailsFragment details = TvDriver.await(tv, ProfileDetailsFragment.class);
        // Waits until the avatar content items are non-null, so a later step does not use the
        // avatars before they have loaded.
        assertTrue(AppDriver.runUntil(() -> e.a.a.a.b.avatars.AvatarLoader.getInstance().contentItems != null, 5000));
        return details;
    }

    private static void save(TvMainActivity tv, ProfileDetailsFragment details, String name) {
        // Sets the field directly instead of typing, so a second save on the same page simply
        // replaces the earlier name.
        details.nameInput.setText(name);
        TvDriver.select(tv, R.id.save_button);
    }

    @Test
    public void manageProfilesShowsTheCardsAndTheAddCard() {
        TvMainActivity tv = openManageProfiles();
        List<String> texts = AppDriver.screenTexts(tv);
        assertTrue(texts.toString(), texts.contains("Manage profiles") && texts.contains("Alex") && texts.contains("+ Add profile"));
        // With these profiles the limit notice stays GONE.
        assertEquals(View.GONE, tv.findViewById(R.id.profile_limit_layout).getVisibility());
    }

    @Test
    public void createProfileRefusesATakenNameThenAddsItToTheStandIn() {
        TvMainActivity tv = openManageProfiles();
        ProfileDetailsFragment details = openDetails(tv, "+ Add profile");
        // Lowercase alex must be refused although the existing profile is Alex, so the taken-name
        // check ignores case.
        save(tv, details, "alex");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        assertTrue(AppDriver.visibleTexts(AppDriver.shownDialog().getWindow().getDecorView())
                .contains("Enter a name that no other profile uses, up to 15 characters."));
        // Dismissing leaves the details page open, so the second save reuses the same fragment.
        AppDriver.shownDialog().dismiss();
        save(tv, details, "Robin");
        // Success needs both the server holding Robin and the details page having been left.
        assertTrue(AppDriver.runUntil(() -> StandInApp.server.profileNames().contains("Robin")
                && !(TvDriver.current(tv) instanceof ProfileDetailsFragment), 10000));
        assertTrue(com.symerex.client.connect.core.login.ProfileManager.getInstance().getLoadedProfiles().stream()
                .anyMatch(p -> "Robin".equals(p.user_nick_name)));
    }

    @Test
    public void editProfileWithAPickedAvatarUpdatesTheStandIn() {
        TvMainActivity tv = openManageProfiles();
        ProfileDetailsFragment details = openDetails(tv, "Sam");
        assertEquals("Sam", details.nameInput.getText().toString());
        TvDriver.select(tv, R.id.profile_image);
        TvDriver.await(tv, SelectProfileImageFragment.class);
        ProfileImagesFragment grid = (ProfileImagesFragment) TvDriver.current(tv).getChildFragmentManager()
                .findFragmentByTag("profileImagesFragment");
        // The six avatars less the two the profiles use, five to a row.
        assertEquals(4, grid.getAdapter().size());
        assertEquals(5, grid.getGridPresenter().getNumberOfColumns());
        // Waits up to 3 s for the grid to lay out its children before the first one is clicked.
        AppDriver.runUntil(() -> ((VerticalGridView) grid.getView().findViewById(R.id.browse_grid)).getChildCount() > 0, 3000);
        ((VerticalGridView) grid.getView().findViewById(R.id.browse_grid)).getChildAt(0).performClick();
        details = TvDriver.await(tv, ProfileDetailsFragment.class);
        save(tv, details, "Samantha");
        assertTrue(AppDriver.runUntil(() -> !(TvDriver.current(tv) instanceof ProfileDetailsFragment), 10000));
        assertEquals("Samantha", StandInApp.server.profileField("profile-2", "user_nick_name"));
        // The first card in the grid maps to avatar.3 for profile-2.
        assertEquals("avatar.3", StandInApp.server.profileField("profile-2", "avatar_url"));
    }

    @Test
    public void aFailedSaveShowsTheNetworkDialogAndItsRetrySaves() {
        TvMainActivity tv = openManageProfiles();
        ProfileDetailsFragment details = openDetails(tv, "Sam");
        // Profile requests fail with 500 only for this first save; clearing before Retry lets the
        // retried save through.
        StandInApp.server.failPath("/profiles", 500);
        save(tv, details, "Sammy");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownDialog() != null, 5000));
        StandInApp.server.clearFailures();
        // The dialog's action button retries the save that carries the name Sammy.
        AppDriver.shownDialog().findViewById(R.id.alert_button_action).performClick();
        assertTrue(AppDriver.runUntil(() -> !(TvDriver.current(tv) instanceof ProfileDetailsFragment), 10000));
        assertEquals("Sammy", StandInApp.server.profileField("profile-2", "user_nick_name"));
    }
}
