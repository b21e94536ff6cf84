/*
 * Swaps in a speech view helper and routes the speech orb to the system recognizer through
 * startActivityForResult, reading the result back in onActivityResult. On resume it refreshes the
 * overlays and enters a handed-in query once, as the typed search does.
 */
package app.search.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;

import java.util.List;

/**
 * The TV search by voice: the speech orb asks the system recognizer for the query, and the
 * recognized text arrives as a spoken query.
 */
public class VoiceSearchFragment extends SearchFragment {
  /**
   * The request code that links the recognizer's result to this fragment in onActivityResult.
   */
  public static final int REQUEST_SPEECH = 16;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Without the search fragment, no speech callback is set.
    if (searchSupportFragment != null) {
      searchSupportFragment.setSpeechRecognitionCallback(
          () -> startActivityForResult(searchSupportFragment.getRecognizerIntent(), REQUEST_SPEECH));
    }
  }

  @Override
  public SearchViewHelper createSearchView(View view, SearchHandler handler) {
    return new SpeechSearchViewHelper(view, handler);
  }

  @Override
  public void onResume() {
    super.onResume();
    searchViewHelper.updateOverlays();
    // A query handed in (a search link's) is entered once, after the search has taken its provider.
    if (flowAction != null) {
      getView().post(() -> {
        applyPendingQuery();
        flowAction = null;
      });
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK && data != null) {
      List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      if (results != null && !results.isEmpty()) {
        // The recognizer lists its matches best first, so only the top one is searched. An empty
        // or missing list searches nothing.
        onSpeechResult(results.get(0));
      }
    } else {
      // Also reached by a speech request that was cancelled or returned no data, since only a
      // successful one is handled above.
      super.onActivityResult(requestCode, resultCode, data);
    }
  }
}
