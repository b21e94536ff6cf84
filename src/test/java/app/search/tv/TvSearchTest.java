/*
 * Tests the TV search screen, both typed and spoken, against the backend's catalogue. openSearch
 * signs in, launches the app, follows into TvMainActivity, waits for the main menu and presses
 * SEARCH, then returns the SearchFragment once its searchViewHelper exists. The static helpers
 * current, press, rows and type are also used by TvDeepLinkTest. Tests feed a query through the
 * helper's editor or a faked speech recognizer result, then read the rows adapter, the no-results
 * text, the recent list and the overlays.
 */
package app.search.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import androidx.leanback.widget.ListRow;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.AppDriver;
import com.symerex.client.connect.tv.TvMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.playback.resume.FragmentNavigator;
import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.MainMenuFragment;

/** The TV search screen (text and voice) against the backend stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvSearchTest {

    /** Signs in, starts the app on a TV and opens search with the remote's SEARCH key. */
    static SearchFragment openSearch() {
        AppManager.getAppComponent().loginController().login("viewer@example.test", "Stand-in-2024").toBlocking().value();
        Activity shell = AppDriver.launch(null);
        AppDriver.awaitStartup(30000);
        AppManager.getAppComponent().profileManager().setProfileSelected(true);
        // Follows the activity the launch activity started into TvMainActivity. Unlike
        // TvDeepLinkTest.startTv, no link or feature flag is involved.
        TvMainActivity tv = AppDriver.follow(shell, TvMainActivity.class);
        AppDriver.runUntil(() -> current(tv) instanceof MainMenuFragment, 15000);
        press(tv, KeyEvent.KEYCODE_SEARCH);
        // Waits for searchViewHelper as well as the fragment, since every test uses the helper
        // straight away.
        AppDriver.runUntil(() -> current(tv) instanceof SearchFragment && ((SearchFragment) current(tv)).searchViewHelper != null, 10000);
        return (SearchFragment) current(tv);
    }

    static BaseTvFragment current(Activity activity) {
        // Assumes the activity is a TvMainActivity hosting TvControllerFragment at
        // android.R.id.content, and that its presenter is a FragmentNavigator. The result is its
        // mCurrentFragment, which can be null before the first screen shows.
        TvControllerFragment shell = (TvControllerFragment) ((TvMainActivity) activity).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        return ((FragmentNavigator) shell.presenter).mCurrentFragment;
    }

    static void press(Activity activity, int keyCode) {
        // A key down followed by its key up, as a remote sends them, then 300 ms for the screen to
        // react.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        AppDriver.runUntil(() -> false, 300);
    }

    /** The result rows as "HEADER: item, item". */
    static List<String> rows(SearchFragment search) {
        // Assumes every row is a ListRow of ContentData. A "CHANNELS" row holding one channel
        // named City News gives "CHANNELS: City News", and an empty row gives just "HEADER:".
        List<String> out = new ArrayList<>();
        for (int i = 0; i < search.rowsAdapter.size(); i++) {
            ListRow row = (ListRow) search.rowsAdapter.get(i);
            StringBuilder line = new StringBuilder(row.getHeaderItem().getName()).append(":");
            for (int j = 0; j < row.getAdapter().size(); j++) {
                line.append(' ').append(((ContentData) row.getAdapter().get(j)).name);
            }
            out.add(line.toString());
        }
        return out;
    }

    static void type(SearchFragment search, String text) {
        // Sets the editor's text directly, as typing would, then gives the search 200 ms to react
        // to the change.
        search.searchViewHelper.editor.setText(text);
        AppDriver.runUntil(() -> false, 200);
    }

    @Test
    public void aTypedQueryShowsRowsOfEachKind() {
        SearchFragment search = openSearch();
        // With no speech recognizer installed, the screen is the text search.
        assertTrue(search instanceof TextSearchFragment);
        type(search, "city");
        assertTrue(AppDriver.runUntil(() -> rows(search).size() >= 3, 10000));
        List<String> rows = rows(search);
        assertTrue(rows.toString(), rows.contains("CHANNELS: City News"));
        // Each row holds at most max_search_items (read when the screen's class loads).
        assertTrue(rows.toString(), rows.contains("EPISODES: City News Report City Desk"));
        assertTrue(SearchFragment.MAX_SEARCH_ITEMS >= 2);
        // The second row is the TV row, so rows keep their kind order with channels first.
        assertTrue(rows.toString(), rows.get(1).startsWith("TV: City Desk"));
        assertEquals(View.INVISIBLE, search.searchViewHelper.noResults.getVisibility());
    }

    @Test
    public void aQueryWithoutResultsSaysSo() {
        SearchFragment search = openSearch();
        type(search, "zzzz");
        assertTrue(AppDriver.runUntil(() -> search.searchViewHelper.noResults.getVisibility() == View.VISIBLE, 10000));
        // The no-results message repeats the query that found nothing.
        assertTrue(search.searchViewHelper.noResults.getText().toString().contains("zzzz"));
        assertEquals(0, search.rowsAdapter.size());
    }

    @Test
    public void recentSearchesShowForAnEmptyQueryAndTheClearButtonEmptiesThem() {
        SearchFragment search = openSearch();
        type(search, "desk");
        AppDriver.runUntil(() -> rows(search).size() > 0, 10000);
        // Clearing the query brings back the recent searches, with the last one, "desk", first.
        type(search, "");
        assertTrue(AppDriver.runUntil(() -> search.searchViewHelper.recentContainer.getVisibility() == View.VISIBLE, 5000));
        ListView list = search.getView().findViewById(R.id.recent_search_list);
        assertEquals("desk", list.getAdapter().getItem(0));
        search.searchViewHelper.clearButton.performClick();
        AppDriver.runUntil(() -> false, 300);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, search.searchViewHelper.recentContainer.getVisibility());
    }

    @Test
    public void theInfoOverlayShowsOncePerProfile() {
        SearchFragment search = openSearch();
        assertEquals(View.VISIBLE, search.searchViewHelper.infoOverlay.getVisibility());
        // Any key dismisses it, and the profile remembers that it was shown.
        press(search.getActivity(), KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.GONE, search.searchViewHelper.infoOverlay.getVisibility());
        // Asking the helper to update its overlays again keeps the overlay hidden, because the
        // profile has recorded it as shown.
        search.searchViewHelper.updateOverlays();
        assertEquals(View.GONE, search.searchViewHelper.infoOverlay.getVisibility());
    }

    @Test
    public void aDigitKeyTypesIntoTheQuery() {
        SearchFragment search = openSearch();
        search.searchViewHelper.dismissOverlay();
        // Focus is moved off the editor first; the digit must still land in the query and bring
        // focus back to the editor.
        search.getView().findViewById(R.id.btn_clear_recent).requestFocus();
        press(search.getActivity(), KeyEvent.KEYCODE_5);
        assertEquals("5", search.searchViewHelper.editor.getText().toString());
        assertTrue(search.searchViewHelper.editor.isFocused());
    }

    @Test
    public void aResultOpensItsContent() {
        SearchFragment search = openSearch();
        type(search, "city");
        AppDriver.runUntil(() -> rows(search).size() >= 3, 10000);
        // The last row is the episodes row, as asserted next.
        ListRow episodes = (ListRow) search.rowsAdapter.get(rows(search).size() - 1);
        assertEquals("EPISODES", episodes.getHeaderItem().getName());
        Activity tv = search.getActivity();
        // What the rows do on a click (CENTER) of the first card.
        search.searchSupportFragment.getRowsSupportFragment().getOnItemViewClickedListener()
                .onItemClicked(null, episodes.getAdapter().get(0), null, episodes);
        AppDriver.runUntil(() -> !(current(tv) instanceof SearchFragment), 5000);
        assertFalse(current(tv) instanceof SearchFragment);
    }

    @Test
    public void aSpokenQueryGivesResults() {
        // A device with speech recognition gets the voice search.
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        // The recognizer is registered with the RecognitionService filter, so the app sees a
        // speech recognizer on the device and picks the voice search.
        shadowOf(AppManager.getContext().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(AppManager.getContext().getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        SearchFragment search = openSearch();
        assertTrue(search instanceof VoiceSearchFragment);
        // The speech orb asked the system recognizer; it answers with the words heard.
        Activity tv = search.getActivity();
        // The voice search starts the system recognizer for a result. The test takes that request
        // and answers it with "city desk" as the words heard.
        assertTrue(AppDriver.runUntil(() -> shadowOf(tv).peekNextStartedActivityForResult() != null, 5000));
        Intent asked = shadowOf(tv).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent result = new Intent();
        result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("city desk")));
        shadowOf(tv).receiveResult(asked, Activity.RESULT_OK, result);
        assertTrue(AppDriver.runUntil(() -> rows(search).size() > 0, 10000));
        assertTrue(rows(search).toString(), rows(search).toString().contains("City Desk"));
    }
}
