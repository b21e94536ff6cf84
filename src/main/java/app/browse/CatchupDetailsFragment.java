/*
 * Drives a leanback details screen: focus moving between children of the root frame slides the
 * rows grid in or out and shows or hides the title, and Fresco's image pipeline is paused while
 * the rows grid scrolls. onStart applies the content offset and grid spacing and adds the scroll
 * listener, and onStop resumes the pipeline. Title visibility survives view recreation:
 * onDestroyView saves instance state into savedState, and onViewCreated falls back to it when the
 * framework gives no bundle.
 */
package app.browse;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.symerex.client.connect.tv.modules.FullViewTitleView;

import app.client.tv.platform.ui.util.Constants;
import app.client.lib.platform.tv.util.ImageScrollListener;

import androidx.leanback.app.DetailsSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.Presenter;

public class CatchupDetailsFragment extends DetailsSupportFragment {

    /**
     * Dimension resource id that onStart reads for the rows alignment offset, so a change only
     * takes effect on the next start.
     */
    public int contentOffsetRes = R.dimen.browse_all_content_offset;

    /**
     * Returns null while there is no rows fragment, so every caller has to null-check the result.
     */
    private VerticalGridView getGridView() {
        RowsSupportFragment grid = getRowsSupportFragment();
        if (grid == null) {
            return null;
        }

        return grid.getVerticalGridView();
    }

    @Override
    public void setupPresenter(Presenter row) {
        Constants.check(row);
        super.setupPresenter(row);
    }

    public void slideInGridView() {
        // Each check and each call look up the rows fragment again; with no rows fragment nothing
        // animates.
        if (getGridView() != null) {
            getGridView().animateIn();
        }
    }

    public void slideOutGridView() {
        if (getGridView() != null) {
            getGridView().animateOut();
        }
    }

    /**
     * Returns -1 with no rows fragment, so callers can tell "no rows" apart from row 0.
     */
    public int getSelectedRowIndex() {
        RowsSupportFragment rowsFragment = getRowsSupportFragment();
        if (rowsFragment != null) {
            return rowsFragment.getSelectedPosition();
        }
        return -1;
    }

    public void setTitleVisible(boolean visible) {
        View titleView = getTitleView();
        if (titleView != null) {
            // INVISIBLE rather than GONE keeps the title's layout space, so hiding it does not
            // shift the views below.
            titleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle)
    {
        // The cast requires the superclass view to be a BrowseFrameLayout, or a ClassCastException
        // is thrown; a null view skips listener setup and is returned as is.
        final BrowseFrameLayout layout = (BrowseFrameLayout) super.onCreateView(inflater,
                container, bundle);

        if (layout != null)
        {
            layout.setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
                @Override
                public void onRequestChildFocus(View recipient, View requestor) {
                    // Reacts only when focus moves into a different direct child of the frame;
                    // focus changes within the already focused child leave the grid and the title
                    // alone.
                    if (recipient != layout.getFocusedChild())
                    {
                        if (recipient.getId() == R.id.details_fragment_root)
                        {
                            slideInGridView();
                        }
                        else if (recipient.getId() == R.id.video_surface_container)
                        {
                            // Focus on the video surface slides the grid out and then hides the
                            // title; the root branch only slides it in.
                            slideOutGridView();
                            showTitle(false);
                        }
                        else
                        {
                            // Any other child brings the title back; the root branch above leaves
                            // the title as it was.
                            showTitle(true);
                        }
                    }
                }

                @Override
                public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                    // Returning false hands the descendant focus search back to the frame's
                    // default handling.
                    return false;
                }
            });
        }

        return layout;
    }

    // State saved when the view is destroyed, used to restore the title visibility.
    public Bundle savedState;

    @Override
    public void onDestroyView() {
        // Each destroy builds a new bundle that replaces the previous one, so onViewCreated sees
        // only the latest state.
        savedState = new Bundle();
        onSaveInstanceState(savedState);

        super.onDestroyView();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStart() {
        super.onStart();

        RowsSupportFragment rowsSupport = getRowsSupportFragment();
        if (rowsSupport == null) {
            return;
        }

        // The rows fragment exists only after super.onStart, so the offset is set here, not at
        // creation.
        rowsSupport.setAlignment(getContext().getResources().getDimensionPixelSize(contentOffsetRes));

        // Assumes the rows fragment already has its grid view; a null grid would throw on the next
        // line.
        VerticalGridView grid = rowsSupport.getVerticalGridView();
        grid.setHorizontalSpacing(0);

        grid.addOnScrollListener(new ImageScrollListener() {
            @Override
            public void onScrollStateChanged(int newState) {
                // Any non-idle state, whether dragging or settling, pauses loading; only
                // SCROLL_STATE_IDLE resumes it.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    // Pause image requests to improve scroll performance
                    Fresco.getImagePipeline().pause();

                } else {
                    // Restore image requests
                    Fresco.getImagePipeline().resume();
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resumes unconditionally so a pause left by an unfinished scroll does not carry past the
        // stop.
        Fresco.getImagePipeline().resume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the saved title visibility
        if (savedInstanceState == null) {
            // Uses the bundle from onDestroyView when the framework passes none, as when the view
            // is recreated without instance state.
            savedInstanceState = savedState;
        }
        // Bundle.getBoolean returns false for a missing key, so a bundle without "titleShow" also
        // hides the title; only a null bundle leaves it unchanged.
        if (savedInstanceState != null && !savedInstanceState.getBoolean("titleShow")) {
            setTitleVisible(false);
        }
    }

    @Override
    public View onInflateTitleView(LayoutInflater inflater, ViewGroup parent,
                   Bundle savedInstanceState) {
        FullViewTitleView view = new FullViewTitleView(getContext(), false);

        final Resources resources = getResources();
        final int paddingLeftRight = resources.getDimensionPixelSize(R.dimen.browse_grid_padding_left_right);
        // Left padding comes from title_padding_left, while top, right and bottom all share
        // browse_grid_padding_left_right.
        view.setPadding(resources.getDimensionPixelSize(R.dimen.title_padding_left),
                        paddingLeftRight,
                        paddingLeftRight,
                        paddingLeftRight);

        return view;
    }
}
