/*
 * Base for TV details screens. Arguments are read in onCreate, and onViewCreated wires the rows
 * fragment, the selection and click listeners, and the inline panel. onDestroyView releases that
 * panel. The navigator and router come through their setters, which must run before onViewCreated
 * because the panel is built from them. Subclasses supply the row adapter and the action listener
 * that gets content chosen from the panel. Selection keeps selectedRow current and closes the
 * panel when focus leaves its item.
 */
package app.client.core.tv.ui.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.PresenterSelector;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

import app.content.click.TileClickListener;
import app.playback.resume.FlowRouter;
import app.playback.resume.StringUtils;
import app.recording.ui.ContentActionHandler;
import app.tv.presenters.InlineRowPresenter;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.fragment.NavigationHost;
import e.a.a.a.a.browse.ContentActionListener;
import e.a.a.a.a.browse.ItemActionHandler;

/**
 * A TV details screen: rows (made by the subclass's adapter and presenter selector) in a rows
 * fragment placed in the layout's {@code details_rows}, for the content named by the navigator's
 * arguments (refid, reftype, contenttype, network). A click on a card opens its inline panel, whose
 * More Info opens the card's own details; remote keys go to {@link #handleKeyEvent} and, when down,
 * to {@link #onKeyDown}.
 */
public abstract class BaseDetailsFragment extends BaseTvFragment {
    public NavigationHost navigationHost;
    public FlowRouter flowRouter;
    public RowsSupportFragment rowsFragment;
    public ItemActionHandler inlinePanel;
    public ContentActionHandler actionHandler;
    /**
     * Set in onViewCreated from createActionListener; it receives the content picked in the inline
     * panel after the panel closes.
     */
    public ContentActionListener presenterConfig;
    /**
     * Updated on every selection change; it is null when the focused row is not a ListRow.
     */
    public ListRow selectedRow;
    public ContentData selectedContent;
    public String contentId;
    public String seriesId;
    public String seasonId;
    public String networkId;
    public ContentData.Type dataType;
    /** The name of the season whose episodes are shown. */
    public String selectedSeason;

    /**
     * Called in onViewCreated each time the view is created; the adapter it returns fills the rows
     * fragment.
     */
    public abstract ObjectAdapter createAdapter();

    public abstract PresenterSelector createPresenterSelector();

    public abstract ContentActionListener createActionListener();

    /** A remote key (down or up) before the screen's own handling; true when consumed. */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    /** A remote key pressed down; true when consumed. */
    public boolean onKeyDown(KeyEvent event) {
        return false;
    }

    /** The screen is shown again. */
    public void onScreenResumed() {
    }

    @Override
    public void setUiFragmentInterface(NavigationHost navigator) {
        super.setUiFragmentInterface(navigator);
        navigationHost = navigator;
    }

    @Override
    public void setOverlayController(FlowRouter router) {
        super.setOverlayController(router);
        flowRouter = router;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments count as an empty bundle, so every id below is null and the content
        // type falls back to -1.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        contentId = args.getString("refid");
        // seriesId mirrors contentId only when reftype is "series" in any letter case, e.g.
        // "SERIES". A missing or other reftype gives null.
        seriesId = "series".equalsIgnoreCase(args.getString("reftype")) ? contentId : null;
        seasonId = args.getString("seasonid");
        networkId = args.getString("network");
        // A missing type (-1) or an out-of-range type leaves dataType null. For example, 2 picks
        // the third enum constant, but only if the enum has at least three.
        int type = args.getInt("contenttype", -1);
        dataType = type >= 0 && type < ContentData.Type.values().length ? ContentData.Type.values()[type] : null;
        // handleKeyEvent sees every key first. onKeyDown runs only for ACTION_DOWN, and only when
        // handleKeyEvent returned false, so a consumed key is never handled twice.
        keyHandler = event -> handleKeyEvent(event) || event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reuses a rows fragment already in details_rows, such as one the child fragment manager
        // restored. Only when none exists is a new one added, and commitNow adds it before the
        // adapter and listeners below are set.
        rowsFragment = (RowsSupportFragment) getChildFragmentManager().findFragmentById(R.id.details_rows);
        if (rowsFragment == null) {
            rowsFragment = new RowsSupportFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.details_rows, rowsFragment).commitNow();
        }
        presenterConfig = createActionListener();
        // Built from navigationHost and flowRouter, so both setters must have run by now.
        inlinePanel = StringUtils.createRowSelector(navigationHost, flowRouter, null);
        rowsFragment.setAdapter(createAdapter());
        rowsFragment.setOnItemViewSelectedListener((itemViewHolder, item, rowViewHolder, row) -> {
            selectedRow = row instanceof ListRow ? (ListRow) row : null;
            // Closes the open panel when the focused item is not the one it shows. A non-content
            // item is passed to isSelected as null.
            if (inlinePanel.isShowing() && !inlinePanel.isSelected((ContentData) (item instanceof ContentData ? item : null))) {
                inlinePanel.reset();
            }
        });
        rowsFragment.setOnItemViewClickedListener((itemViewHolder, item, rowViewHolder, row) -> {
            // Only content cards in an inline row open the panel, anchored in that row's inline
            // container beside the clicked card; other clicks do nothing.
            if (item instanceof ContentData && rowViewHolder instanceof InlineRowPresenter.InlineViewHolder) {
                inlinePanel.select(((InlineRowPresenter.InlineViewHolder) rowViewHolder).inlineContainer, (ContentData) item,
                        itemViewHolder.view, new TileClickListener(getTitle()) {
                            @Override
                            public void onTileClicked(ContentData content, ContentActionHandler actions) {
                                // The panel closes first, then the subclass's listener gets the
                                // chosen content.
                                inlinePanel.reset();
                                presenterConfig.onContentClicked(content);
                            }
                        });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives subclasses a hook on every return to the screen, not only on the first show.
        onScreenResumed();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the panel's creation in onViewCreated and runs before the base tears down the
        // view.
        inlinePanel.release();
        super.onDestroyView();
    }

    @Override
    public String getScreenName() {
        return getTitle();
    }
}
