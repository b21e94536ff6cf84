/*
 * Passes the layout id and the select-animation flag to RowHeaderPresenter;
 * setNullItemVisibilityGone makes rows without a header take no space.
 */
package app.tv.options;

import androidx.leanback.widget.RowHeaderPresenter;

/** The header above the rows of an options screen (the layout holds a RowHeaderView, id row_header); rows without a header hide it. */
public class OptionsHeaderPresenter extends RowHeaderPresenter {
    public final BaseOptionsFragment fragment;

    public OptionsHeaderPresenter(BaseOptionsFragment fragment, int layoutId, boolean animateSelect) {
        super(layoutId, animateSelect);
        this.fragment = fragment;
        setNullItemVisibilityGone(true);
    }
}
