/*
 * Binds one option's content and selected flag to a click; each click calls the row's updateOption
 * with those same values, fixed when the listener was made.
 */
package app.ui.overlay;

import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;

/** A click on an option row hands its content to the row's binder, which plays it. */
public class PlaybackOptionClickListener implements View.OnClickListener {
    public final PlaybackOptionRow row;
    public final ContentData content;
    public final boolean selected;

    public PlaybackOptionClickListener(PlaybackOptionRow row, ContentData content, boolean selected) {
        this.row = row;
        this.content = content;
        this.selected = selected;
    }

    @Override
    public void onClick(View view) {
        row.updateOption(content, selected);
    }
}
