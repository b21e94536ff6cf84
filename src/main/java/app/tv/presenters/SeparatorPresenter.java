/*
 * A RowPresenter for a spacer row with no header and no select dimming. Each row is a plain View
 * as wide as its parent and poster_row_margin tall.
 */
package app.tv.presenters;

import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.RowPresenter;

import com.amarillo.tv.platform.R;

/** Draws a {@link PlaceholderItem}: an empty space that takes no focus. */
public class SeparatorPresenter extends RowPresenter {
    public SeparatorPresenter() {
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        View space = new View(parent.getContext());
        space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.poster_row_margin)));
        // Because the spacer is not focusable, focus search passes over it and it never takes the
        // selection.
        space.setFocusable(false);
        return new ViewHolder(space);
    }
}
