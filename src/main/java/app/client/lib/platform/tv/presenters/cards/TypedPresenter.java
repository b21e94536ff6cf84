/*
 * Leanback presenter that draws a content item as a focusable text card. The first line is the
 * item's name; the second is the program's start time in the device's short time format, shown
 * only when the item has a program.
 */
package app.client.lib.platform.tv.presenters.cards;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.symerex.client.connect.core.datasources.ContentData;

import java.text.DateFormat;
import java.util.Date;

import app.recording.ui.ContentActionHandler;

/**
 * A card of a content item of one kind (e.g. "recording": a past program): its title and air
 * time; the action handler acts on the card's item.
 */
public class TypedPresenter extends Presenter {
    public final String type;
    public ContentActionHandler actionHandler;

    public TypedPresenter(String type) {
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        // Focusable in touch mode as well, so the card can hold focus without a D-pad.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        ContentData content = (ContentData) item;
        // start_time is multiplied by 1000 into the milliseconds Date expects. Without a program
        // the second line is empty, leaving the name and a trailing line break.
        String time = content.program != null
                ? DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(content.program.start_time * 1000)) : "";
        ((TextView) viewHolder.view).setText(content.name + "\n" + time);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
