/*
 * Voice-search view helper: it finds the speech orb and hides the voice hint views inside the info
 * overlay. Query changes are not passed on to the search handler; they swap a visible no-results
 * message for the recent list or else refocus the search bar.
 */
package app.search.tv;

import android.view.View;

import androidx.leanback.widget.SpeechOrbView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

/** The search view helper for voice search, with a speech orb. */
public class SpeechSearchViewHelper extends SearchViewHelper {
  public SpeechOrbView speechOrb;

  public SpeechSearchViewHelper(View v, SearchHandler handler) {
    super(v, handler);
    speechOrb = v.findViewById(R.id.lb_search_bar_speech_orb);

    View view = infoOverlay.findViewById(R.id.textview_voice_overlay);
    view.setVisibility(View.INVISIBLE);
    view = infoOverlay.findViewById(R.id.imageview_voice_overlay);
    view.setVisibility(View.INVISIBLE);
  }

  @Override
  public void updateQuery(String query) {
    if (noResults.getVisibility() == View.VISIBLE) {
      hideNoResults();
      recentContainer.setVisibility(View.VISIBLE);
    } else {
      requestFocusSearchBar();
    }
  }

  @Override
  public void updateOverlays() {
    // When the overlay was already shown for the profile, or there is no profile, it stays hidden
    // and the bar is focused only if recent searches exist; otherwise it is shown unless
    // accessibility is on.
    if (shouldShowOverlay()) {
      infoOverlay.setVisibility(View.GONE);

      if (searchListener.recentSearchAdapter.getCount() > 0) {
        requestFocusSearchBar();
      }
    } else if (!AppManager.instance.getAccessibilityHelper().isEnabled()) {
      infoOverlay.setVisibility(View.VISIBLE);
      requestFocusSearchBar();
    }
  }
}
