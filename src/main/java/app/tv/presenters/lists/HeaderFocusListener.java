/*
 * Built for each season header together with whether that header is the selected season. When the
 * selected header loses focus, its text is set to the pressed-state colour.
 */
package app.tv.presenters.lists;

import android.view.View;
import android.widget.TextView;

import com.amarillo.tv.platform.R;

import app.client.core.tv.common.model.series.Episode;

/** Focus on a season header: the chosen season keeps its own colour when the focus leaves it. */
public class HeaderFocusListener implements View.OnFocusChangeListener {
    public final SeasonHeaderPresenter presenter;
    public final boolean selected;
    public final Episode season;

    public HeaderFocusListener(SeasonHeaderPresenter presenter, boolean selected, Episode season) {
        this.presenter = presenter;
        this.selected = selected;
        this.season = season;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus changes nothing here, and neither does an unselected header losing focus.
        // The view must be a TextView, or the cast fails.
        if (!hasFocus && selected) {
            ((TextView) view).setTextColor(view.getResources().getColor(R.color.selected_text_color_pressed_state));
        }
    }
}
