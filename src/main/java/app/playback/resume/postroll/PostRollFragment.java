/*
 * Shows a single centred text view with the title argument and uses no layout file; missing
 * arguments or a missing title give empty text. On release, BACK resets the navigator and shows
 * the main UI, and every other key goes to the base fragment.
 */
package app.playback.resume.postroll;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.BaseTvFragment;

/**
 * The screen after a program ended (post roll): it names what ended ("title" argument); BACK
 * returns to the main menu.
 */
public class PostRollFragment extends BaseTvFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(24);
        Bundle args = getArguments();
        title.setText(args != null ? args.getString("title", "") : "");
        return title;
    }

    @Override
    public boolean handleKeyUp(KeyEvent event) {
        // BACK is handled here only when a uiFragmentInterface is set, and that object must be a
        // FragmentNavigator for the cast. Otherwise BACK also goes to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && uiFragmentInterface != null) {
            ((FragmentNavigator) uiFragmentInterface).resetAndShowUi();
            return true;
        }
        return super.handleKeyUp(event);
    }

    @Override
    public String getScreenName() {
        return "Post Roll";
    }
}
