/*
 * Builds the postroll view in code as a vertical, centred layout. When the back handler's model
 * has a next item, the layout shows that item's primary title and a button. The button logs an
 * event through the handler and opens the next-episode dialog with the fragment's UI interface and
 * overlay controller. With no handler, no model or no next item, the layout stays empty.
 */
package app.postroll;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symerex.client.connect.core.ui.AnimatedButton;

import app.tv.ui.fragment.BaseTvFragment;
import app.util.ClientDictionaryTitle;

/** The postroll screen at the end of an item: what comes next, and a button that plays it. */
public class PostrollFragment extends BaseTvFragment {
    public app.client.connect.platform.tv.postroll.PostrollBackHandler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // handler is a public field set from outside. If it is still unset when the view is
        // created, no model is read.
        PostrollModel model = handler != null ? handler.model : null;
        if (model != null && model.hasNext()) {
            TextView title = new TextView(inflater.getContext());
            title.setTextSize(24f);
            title.setText(ClientDictionaryTitle.getPrimaryTextForTitle(model.nextContent));
            root.addView(title);
            AnimatedButton play = new AnimatedButton(inflater.getContext());
            // The button shows the platform's standard OK text.
            play.setText(android.R.string.ok);
            // The click lambda uses handler, which was not null when the view was built. model is
            // captured as it was then, so a later change to the handler's model is not seen.
            play.setOnClickListener(view -> {
                handler.logEvent("Play next from postroll");
                // The next episode is named as a season's program: its on-demand item plays.
                app.loading.dialog.ContentDialogHelper.showNextEpisode(new app.loading.dialog.NextEpisodeRequest(model.nextContent), uiFragmentInterface, overlayController);
            });
            root.addView(play);
        }
        return root;
    }
}
