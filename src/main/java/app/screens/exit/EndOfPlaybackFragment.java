/*
 * Builds a screen from a single centred line of dictionary text, with no layout file.
 */
package app.screens.exit;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;

import app.tv.ui.fragment.BaseTvFragment;
import app.util.dictionary.ClientDictionary;

/** Shown over the splash art when playback ended and nothing follows it. */
public class EndOfPlaybackFragment extends BaseTvFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The text view is the whole view; no layout is inflated and the container is not used.
        TextView message = new TextView(inflater.getContext());
        message.setGravity(Gravity.CENTER);
        // setTextSize(float) takes scaled pixels, so the text follows the user's font scale.
        message.setTextSize(24f);
        message.setText(ClientDictionary.getInstance().getString(R.string.end_of_playback_message));
        return message;
    }
}
