/*
 * Grid fragment that hosts the module rows and, every time it starts, sets its rows fragment's
 * content alignment from the type of the first row. A full-bleed first row gets 0 and a button row
 * gets the action-button offset. The details content offset is used otherwise, including for an
 * empty or missing adapter. It also inflates a full-view title view with the title and grid
 * paddings and keeps that view's adapter in viewAdapter.
 */
package e.a.a.a.a.browse;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.tv.modules.FullViewTitleView;

import app.browse.CatchupDetailsFragment;
import app.client.connect.platform.tv.presenters.ButtonHorizontalRow;
import app.tv.presenters.FullBleedRowPresenter;

import androidx.leanback.widget.ObjectAdapter;

public class ModuleGridFragment extends CatchupDetailsFragment {
    public FullViewTitleView.TitleAdapter viewAdapter;

    /**
     * Does nothing until the rows fragment exists.
     */
    public void applyActionButtonOffset() {
        if (getRowsSupportFragment() != null) {
            getRowsSupportFragment().setAlignment(getContext().getResources().getDimensionPixelSize(R.dimen.action_button_row_content_offset));
        }
    }

    /**
     * Left padding comes from title_padding_left; top, right and bottom share the grid padding
     * value.
     */
    public void applyTitlePadding(View view) {
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.browse_grid_padding_left_right);
        view.setPadding(getResources().getDimensionPixelSize(R.dimen.title_padding_left), dimensionPixelSize, dimensionPixelSize, dimensionPixelSize);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getRowsSupportFragment() != null) {
            ObjectAdapter adapter = getRowsSupportFragment().getAdapter();
            // A missing or empty adapter falls through to the default details offset below.
            if (adapter != null && adapter.size() > 0) {
                if (adapter.get(0) instanceof FullBleedRowPresenter.FullBleedRowData) {
                    if (getRowsSupportFragment() != null) {
                        getRowsSupportFragment().setAlignment(0);
                    }
                    return;
                } else if (adapter.get(0) instanceof ButtonHorizontalRow) {
                    applyActionButtonOffset();
                    return;
                }
            }
            getRowsSupportFragment().setAlignment(getContext().getResources().getDimensionPixelSize(R.dimen.tv_details_content_offset));
        }
    }

    @Override
    public View onInflateTitleView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        FullViewTitleView fullViewTitleView = new FullViewTitleView(getContext());
        applyTitlePadding(fullViewTitleView);
        viewAdapter = fullViewTitleView.getViewAdapter();
        return fullViewTitleView;
    }
}
