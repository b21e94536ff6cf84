/*
 * Shows catch-up programmes as one GuideRow per channel in a leanback rows list, each row drawn by
 * CatchupRowPresenter with ContentData and TileItem cards. Fields such as channels, navigationHost
 * and flowRouter are never assigned in this file and must be set before the fragment is created.
 * loadContent creates the rows adapter once and hands it, with the channels, current time and
 * selected channel, to an EpgUpdateCallback. The selection listener reports row changes to that
 * callback, tracks the selected channel and content, fills referrer info for logging and lets
 * itemActionHandler select inline content. Hiding clears the rows, showing or starting reloads
 * them, and stopping cancels the callback.
 */
package app.catchup.rows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.ItemAlignmentFacet;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import app.content.click.TileClickListener;
import app.playback.resume.StringUtils;
import app.playback.resume.FlowRouter;
import app.playback.resume.TvControllerFragment;
import app.recording.ui.ContentActionHandler;
import app.tv.ui.fragment.NavigationHost;
import e.a.a.a.a.browse.ItemActionHandler;
import app.client.lib.platform.tv.presenters.cards.TypedPresenter;
import app.client.lib.platform.tv.tiles.TilePresenter;
import app.client.lib.platform.tv.tiles.items.TileItem;
import app.client.tv.platform.ui.util.Constants;
import app.client.lib.platform.tv.util.ImageScrollListener;
import app.logo.ChannelLogoLoader;
import app.content.util.logging.Logger;
import app.channel.model.Channel;
import app.env.ApiEnvironment;

import java.util.List;

public final class CatchupFragment extends RowsSupportFragment {

    public static final String TAG = CatchupFragment.class.getSimpleName();

    /**
     * Created by loadContent and kept while a row position is restored; onStop cancels it, and the
     * selection listener reports each row change to it.
     */
    public EpgUpdateCallback epgUpdateCallback;

    public List<Channel> channels;
    public ContentData selectedContent;
    public Channel selectedChannel;

    public boolean isLoaded;
    public NavigationHost navigationHost;
    public FlowRouter flowRouter;
    public ItemActionHandler itemActionHandler;
    public CatchupRowPresenter rowPresenter;
    public ClassPresenterSelector presenterSelector;
    public ArrayObjectAdapter rowsAdapter;
    public LocalizedTextView noProgramsView;
    // Adapter position of the last selected row item
    public int restoredRow = -1;

    public Handler handler;

    public ChannelLogoLoader.LogoHelper logoLoader = new ChannelLogoLoader.LogoHelper();
    public Logger.ReferrerInfo referrerInfo = new Logger.ReferrerInfo();

    /**
     * Scans rows in adapter order. For a numbered channel it returns the row with the same number,
     * or the row before the first larger number, which gives the intended row only if rows ascend
     * by number: rows 1, 5, 9 with selected 6 give index 1, and selected 0 gives max(0, -1) = 0. A
     * channel numbered -1 is matched by id instead. With no match the last index is returned,
     * which is -1 for an empty adapter. Needs rowsAdapter and selectedChannel to be non-null.
     */
    public final int findCurrentRowIndex() {
        for (int i = 0; i < rowsAdapter.size(); ++i) {
            GuideRow row = (GuideRow) rowsAdapter.get(i);
            if (selectedChannel.number != -1) {
                if (row.channel.number == selectedChannel.number) {
                    return i;
                } else if (row.channel.number > selectedChannel.number) {
                    return Math.max(0, i - 1);
                }
            } else if (row.channel.id.equals(selectedChannel.id)) {
                return i;
            }
        }

        return rowsAdapter.size() - 1;
    }

    /**
     * A null channel keeps the current selection and only refocuses and reselects it.
     */
    public final void selectChannel(Channel channel) {
        if (channel != null) {
            selectedChannel = channel;
        }

        int index = findCurrentRowIndex();

        VerticalGridView grid = getVerticalGridView();
        if (grid != null) {
            grid.requestFocus();
            grid.setSelectedPosition(index);

            CatchupRowPresenter.CatchupViewHolder vh = (CatchupRowPresenter.CatchupViewHolder) findRowViewHolderByPosition(index);
            if (vh != null) {
                // The lookup returns null for rows not laid out; in that case the first item is
                // not pre-selected.
                vh.getGridView().setSelectedPosition(0);
            }
        }
    }

    public final void stopPlayback() {
        // Hides and releases only when the handler reports it is showing; otherwise nothing
        // happens.
        if (itemActionHandler.isShowing()) {
            itemActionHandler.hide();
            itemActionHandler.release();
        }
    }

    public final void loadContent() {
        // The adapter is built once and reused across hide and show; onHiddenChanged only clears
        // it.
        if (rowsAdapter == null) {
            Constants.check(rowPresenter);
            rowsAdapter = new ArrayObjectAdapter(rowPresenter);
            setAdapter(rowsAdapter);
        }

        // A surviving callback plus a restored row position means the rows are already present, so
        // only the spinner is hidden. Otherwise the spinner shows while a new callback is built
        // from the current channels, time and selection. Both casts require flowRouter to be a
        // TvControllerFragment.
        if (epgUpdateCallback != null && restoredRow != -1) {
            ((TvControllerFragment) flowRouter).hideSpinner();
        } else {
            ((TvControllerFragment) flowRouter).showSpinner();
            epgUpdateCallback = new EpgUpdateCallback(getContext(), channels,
                    ApiEnvironment.now(), rowsAdapter, selectedChannel, presenterSelector, new ChildFocusListener());
            // Each new callback starts with row 0 selected; after that the selection listener in
            // onViewCreated updates it.
            epgUpdateCallback.setSelectedRow(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads navigationHost and flowRouter, so both must be set before onCreate runs.
        ContentActionHandler simpleActionHandler = new ContentActionHandler(navigationHost, flowRouter);

        // Presenters are built only when no row presenter was set from outside, so an injected
        // presenter is kept as is.
        if (rowPresenter == null) {
            this.rowPresenter = new CatchupRowPresenter();
            this.rowPresenter.setHeaderPresenter(null);

            ItemAlignmentFacet config = new ItemAlignmentFacet();
            ItemAlignmentFacet.ItemAlignmentDef entry = new ItemAlignmentFacet.ItemAlignmentDef();
            entry.setItemAlignmentViewId(R.id.catchup_row);
            // 50 is passed as a float: the item's alignment offset percent.
            entry.setItemAlignmentOffsetPercent(50.0F);
            config.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{entry});

            this.rowPresenter.setFacet(ItemAlignmentFacet.class, config);
            // The row presenter calls this with the card position and its GuideRow whenever a card
            // in a row is selected.
            this.rowPresenter.rowCallback = RowSelectedCallback.INSTANCE;

            this.presenterSelector = new ClassPresenterSelector();

            TypedPresenter recordingPresenter = new TypedPresenter("recording");
            recordingPresenter.actionHandler = simpleActionHandler;
            presenterSelector.addClassPresenter(ContentData.class, recordingPresenter);
            // getDimension returns a float pixel size, and the cast truncates it.
            presenterSelector.addClassPresenter(TileItem.class, new TilePresenter((int)getResources().getDimension(R.dimen.tv_catchup_tile_height)));
        }

        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The empty-state message is added to the container passed in, not to the fragment's own
        // view, centred and hidden until needed; container must be non-null here.
        noProgramsView = new LocalizedTextView(getContext());
        noProgramsView.setText(getResources().getText(R.string.no_programs_available_message));
        noProgramsView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        float fontSize = getResources().getDimension(R.dimen.replay_no_programs_text_size);
        noProgramsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        // Not focusable, so D-pad focus never lands on the message.
        noProgramsView.setFocusable(false);
        noProgramsView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        container.addView(noProgramsView, params);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Resumes in case the scroll listener left the pipeline paused when the view goes away.
        Fresco.getImagePipeline().resume();

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (itemActionHandler != null && itemActionHandler.isShowing()) {
                itemActionHandler.hide();
                itemActionHandler.release();
            }
            // Clearing the rows and resetting restoredRow makes the next loadContent build a fresh
            // callback; rowsAdapter must already exist, so loadContent must have run before the
            // first hide.
            rowsAdapter.clear();
            restoredRow = -1;
            noProgramsView.setVisibility(View.GONE);
            ((TvControllerFragment) flowRouter).hideSpinner();
        }
        else {
            loadContent();
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (epgUpdateCallback != null) {
            epgUpdateCallback.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VerticalGridView grid = getVerticalGridView();
        if (grid != null) {
            grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop(), grid.getPaddingRight(), 0);
            grid.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            grid.setAnimateChildLayout(false);

            grid.addOnScrollListener(new ImageScrollListener() {
                @Override
                public void onScrollStateChanged(int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        // Pause image requests to improve scroll performance
                        Fresco.getImagePipeline().pause();
                    }
                    else {
                        // Restore image requests
                        Fresco.getImagePipeline().resume();
                    }
                }
            });
        }

        // Built only once; later view creations reuse the same handler.
        if (itemActionHandler == null) {
            itemActionHandler = StringUtils.createRowSelector(navigationHost, flowRouter, new ItemCallbackImpl(this));
        }

        setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
            // Kept per listener instance; starting at -1 makes the first selection count as a row
            // change.
            public int previousRow = -1;

            @Override
            public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {

                Row listRow = row;

                final int currentRow = CatchupFragment.this.getSelectedPosition();

                referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
                // Reads previousRow before it is updated below, so this is the 1-based position of
                // the row selected before this one: a previous row of 2 gives "3", and the first
                // selection gives "0".
                referrerInfo.ReferrerRowPosition = String.valueOf(previousRow + 1);

                // Row-change work runs only when the selected row differs from the last one, so
                // moving between cards in one row skips it.
                if (previousRow != currentRow) {
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Row selected: row position {}, row {}", new Object[]{currentRow, listRow});
                    epgUpdateCallback.setSelectedRow(currentRow);

                    // Every adapter item is assumed to be a GuideRow, and currentRow indexes the
                    // adapter directly.
                    selectedChannel = ((GuideRow)rowsAdapter.get(currentRow)).channel;

                    if (selectedChannel != null) {
                        referrerInfo.ReferrerSourceTitle = selectedChannel.name;
                    }
                }

                if (itemViewHolder != null) {
                    itemActionHandler.reset();
                }

                if (item instanceof ContentData) {
                    selectedContent = (ContentData) item;
                } else {
                    selectedContent = null;
                }

                // Inline selection happens only for ContentData cards that the handler reports as
                // selected; tiles and null items skip it.
                if (selectedContent != null && itemViewHolder != null && itemActionHandler.isSelected(selectedContent)) {
                    itemActionHandler.select(((CatchupRowPresenter.CatchupViewHolder) rowViewHolder).inlineContainer, selectedContent, itemViewHolder.view, new TileClickListener(TAG));
                }

                previousRow = currentRow;

                // Restore scroll position.
                int position = ((CatchupRowPresenter.CatchupViewHolder) rowViewHolder).getSelectedPosition();

                // Only positions above 0 are stored, so returning to the first card keeps the
                // earlier value; only hiding resets it to -1.
                if (position > 0) {
                    restoredRow = position;
                }

                // Card position in 1-based form, so card 0 is logged as "1".
                referrerInfo.ReferrerSourceListItemPosition = String.valueOf(position + 1);
                // Copies the assembled referrer fields into the logger's shared referrer info.
                Logger.getInstance().referrerInfo.fillWith(referrerInfo);
            }
        });

        setOnItemViewClickedListener(new FocusCallback(this));
    }

    /**
     * Passed to each new EpgUpdateCallback built in loadContent; its enabled flag starts true.
     */
    public final class ChildFocusListener implements EpgUpdateCallback.Listener {

        public boolean enabled = true;
    }
}
