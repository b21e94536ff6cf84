/*
 * Keeps the filter presenter's focus flag in step with the rating button, and shows the genre
 * button background on the button while it is focused.
 */
package app.tv.presenters;

import android.view.View;

import com.amarillo.tv.platform.R;

import app.util.ChannelBlackoutUtils;

/** Highlights the TV filter row's rating button while it has focus. */
public class RatingFocusListener implements View.OnFocusChangeListener {
    private final FilterPresenter presenter;

    public RatingFocusListener(FilterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        presenter.setFocused(hasFocus);
        // Setting null on focus loss removes the whole background, including any background the
        // layout gave the button.
        view.setBackground(hasFocus ? ChannelBlackoutUtils.getDrawable(view.getContext(), R.drawable.background_genre_button) : null);
    }
}
