package app.catchup.rows;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.producers.ThreadHandoffProducerQueue;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.core.ui.LocalizedTextView;

import app.client.lib.platform.tv.ActionHandlerFactory;
import app.playback.resume.FlowRouter;
import app.client.lib.platform.tv.ProgressHost;
import app.recording.ui.ContentActionHandler;
import app.tv.ui.fragment.NavigationHost;
import e.a.a.a.a.browse.ItemActionHandler;
import app.client.lib.platform.tv.presenters.cards.TypedPresenter;
import app.client.lib.platform.tv.tiles.TilePresenter;
import app.client.lib.platform.tv.tiles.items.TileItem;
import app.client.lib.platform.tv.util.Constants;
import app.client.lib.platform.tv.util.ImageScrollListener;
import app.client.lib.platform.core.images.LogoLoader;
import app.content.util.logging.Logger;
import app.channel.model.Channel;
import app.env.ApiEnvironment;

import java.util.HashMap;
import java.util.List;

import w.n.h.j0_2;
import w.n.h.r0;
import w.n.h.t0;

/**
 * Catch-up rows fragment: one row per channel, loaded through EpgUpdateCallback, with inline
 * playback of the selected item.
 */
public final class CatchupFragment extends w.n.c.k {

    public static final String TAG = CatchupFragment.class.getSimpleName();

    public EpgUpdateCallback epgUpdateCallback;

    public List<Channel> channels;
    public ContentData selectedContent;
    public Channel selectedChannel;

    public boolean isLoaded;
    public NavigationHost navigationHost;
    public FlowRouter flowRouter;
    public ItemActionHandler itemActionHandler;
    public CatchupRowPresenter rowPresenter;
    public w.n.h.i presenterSelector;
    public w.n.h.d rowsAdapter;
    public LocalizedTextView noProgramsView;
    // Adapter position of the last selected row item
    public int restoredRow = -1;

    public Handler handler;

    public LogoLoader logoLoader = new LogoLoader();
    public ReferrerInfo referrerInfo = new ReferrerInfo();

    public final int findCurrentRowIndex() {
        // Rows are assumed to be sorted by channel number; for example, looking for number 7 among
        // rows 5, 8 returns the row of 5.
        for (int i = 0; i < rowsAdapter.c(); ++i) {
            GuideRow row = (GuideRow) rowsAdapter.a(i);
            // A number of -1 means the channel has no number, so the match falls back to id
            // equality.
            if (selectedChannel.number != -1) {
                if (row.channel.number == selectedChannel.number) {
                    return i;
                } else if (row.channel.number > selectedChannel.number) {
                    // max keeps the result at 0 when the first row already has a higher number.
                    return Math.max(0, i - 1);
                }
            } else if (row.channel.id.equals(selectedChannel.id)) {
                return i;
            }
        }

        // With no match this returns the last row, or -1 when the adapter is empty.
        return rowsAdapter.c() - 1;
    }

    public final void selectChannel(Channel channel) {
        // A null argument keeps the current selection and simply re-selects it.
        if (channel != null) {
            selectedChannel = channel;
        }

        int index = findCurrentRowIndex();

        VerticalGridView grid = this.g;
        if (grid != null) {
            grid.requestFocus();
            // Focus is requested before the position is set, so the selection lands inside the
            // focused grid.
            grid.setSelectedPosition(index);

            CatchupRowPresenter.CatchupViewHolder vh = (CatchupRowPresenter.CatchupViewHolder) B0(index);
            if (vh != null) {
                // B0 returns null for rows that are not laid out; in that case the first item is
                // not pre-selected.
                vh.o.setSelectedPosition(0);
            }
        }
    }

    public final void stopPlayback() {
        // Stop and release only run while playing, so calling this repeatedly is harmless.
        if (itemActionHandler.isPlaying()) {
            itemActionHandler.stop();
            itemActionHandler.release();
        }
    }

    public final void loadContent() {
        if (rowsAdapter == null) {
            Constants.check(rowPresenter);
            rowsAdapter = new w.n.h.d(rowPresenter);
            y0(rowsAdapter);
        }

        // An existing callback together with a restored row means data is already present; only
        // the progress indicator is hidden instead of reloading.
        if (epgUpdateCallback != null && restoredRow != -1) {
            ((ProgressHost) flowRouter).hideProgress();
        } else {
            ((ProgressHost) flowRouter).showProgress();
            epgUpdateCallback = new EpgUpdateCallback(getContext(), channels,
                    ApiEnvironment.getServerTime(), rowsAdapter, selectedChannel, presenterSelector, new ChildFocusListener());
            // A fresh load always starts from the first row.
            epgUpdateCallback.setSelectedRow(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentActionHandler simpleActionHandler = new ContentActionHandler(navigationHost, flowRouter);

        // The presenter is built only once; a fragment that is recreated with a presenter already
        // set keeps its selector.
        if (rowPresenter == null) {
            this.rowPresenter = new CatchupRowPresenter();
            this.rowPresenter.b_3 = null;

            w.n.h.y_2 config = new w.n.h.y_2();
            w.n.h.y_2.a entry = new w.n.h.y_2.a();
            entry.a = R.id.catchup_row;
            // 50 is passed as a float; its meaning is defined by y_2.a.
            entry.a(50.0F);
            config.a = new w.n.h.y_2.a[]{entry};

            if (this.rowPresenter.a_4 == null) {
                this.rowPresenter.a_4 = new HashMap<>();
            }
            this.rowPresenter.a_4.put(w.n.h.y_2.class, config);
            this.rowPresenter.rowCallback = RowSelectedCallback.INSTANCE;

            this.presenterSelector = new w.n.h.i();

            TypedPresenter recordingPresenter = new TypedPresenter("recording");
            recordingPresenter.actionHandler = simpleActionHandler;
            presenterSelector.c(ContentData.class, recordingPresenter);
            presenterSelector.c(TileItem.class, new TilePresenter((int)getResources().getDimension(R.dimen.tv_catchup_tile_height)));
        }

        // Bound to the main looper, so posted work runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        noProgramsView = new LocalizedTextView(getContext());
        noProgramsView.setText(getResources().getText(R.string.no_programs_available_message));
        noProgramsView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        float fontSize = getResources().getDimension(R.dimen.replay_no_programs_text_size);
        noProgramsView.setTextSize(fontSize);
        noProgramsView.setFocusable(false);
        noProgramsView.setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Assumes the container is non-null; the message is added to the parent container, not to
        // this fragment's view.
        container.addView(noProgramsView, params);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The view is going away, so any image pause left by an unfinished scroll is lifted.
        Fresco.getImagePipeline().resume();

        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            if (itemActionHandler != null && itemActionHandler.isPlaying()) {
                itemActionHandler.stop();
                itemActionHandler.release();
            }
            // Hiding clears the adapter; showing again goes through loadContent.
            rowsAdapter.g();
            noProgramsView.setVisibility(View.GONE);
            ((ProgressHost) flowRouter).hideProgress();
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
        // Pending EPG work is cancelled on stop; onStart reloads it.
        if (epgUpdateCallback != null) {
            epgUpdateCallback.cancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VerticalGridView grid = this.g;
        if (grid != null) {
            // Bottom padding is cleared so the last row can reach the screen edge.
            grid.setPadding(grid.getPaddingLeft(), grid.getPaddingTop(), grid.getPaddingRight(), 0);
            grid.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

            grid.setAnimateChildLayout(false);

            grid.addOnScrollListener(new ImageScrollListener() {
                @Override
                public void onScrollStateChanged(int newState) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                        // Pause image requests to improve scroll performance
                        ThreadHandoffProducerQueue queue = Fresco.getImagePipeline().mThreadHandoffProducerQueue;
                        synchronized (queue) {
                            // Written under the queue lock, the same way resume synchronises.
                            queue.mQueueing = true;
                        }
                    }
                    else {
                        // Restore image requests
                        Fresco.getImagePipeline().resume();
                    }
                }
            });
        }

        if (itemActionHandler == null) {
            itemActionHandler = ActionHandlerFactory.create(navigationHost, flowRouter, new ItemCallbackImpl(this));
        }

        J0(new j0_2() {
            public int previousRow = -1;

            @Override
            public void R(
                w.n.h.n0.a itemViewHolder,
                Object item,
                t0.b rowViewHolder,
                Object row) {

                r0 listRow = (r0) row;

                // The index is read from the fragment, not taken from the row argument.
                final int currentRow = CatchupFragment.this.i;

                referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.mValue;
                // The referrer row is based on the previous row and is 1-based; it is set before
                // previousRow is updated.
                referrerInfo.ReferrerRowPosition = String.valueOf(previousRow + 1);

                if (previousRow != currentRow) {
                    Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE, "Row selected: row position {}, row {}", new Object[]{currentRow, listRow});
                    // epgUpdateCallback is assumed to exist here; selection only happens after
                    // loadContent.
                    epgUpdateCallback.setSelectedRow(currentRow);

                    selectedChannel = ((GuideRow)rowsAdapter.a(currentRow)).channel;

                    if (selectedChannel != null) {
                        referrerInfo.ReferrerSourceTitle = selectedChannel.name;
                    }
                }

                if (itemViewHolder != null) {
                    // Any inline playback state is reset on each item selection, before a new item
                    // may be handled.
                    itemActionHandler.resetState();
                }

                if (item instanceof ContentData) {
                    selectedContent = (ContentData) item;
                } else {
                    selectedContent = null;
                }

                if (selectedContent != null && itemViewHolder != null && itemActionHandler.canHandle(selectedContent)) {
                    // Playback is injected into the selected row's inline container and anchored
                    // to the item's view.
                    itemActionHandler.handle(((CatchupRowPresenter.CatchupViewHolder) rowViewHolder).inlineContainer, selectedContent, itemViewHolder.a_4);
                }

                previousRow = currentRow;

                // Restore scroll position.
                int position = ((CatchupRowPresenter.CatchupViewHolder) rowViewHolder).u();

                // Only positive positions are stored, so a return to item 0 keeps the earlier
                // restoredRow.
                if (position > 0) {
                    restoredRow = position;
                }

                // The item position is logged 1-based.
                referrerInfo.ReferrerSourceListItemPosition = String.valueOf(position + 1);
                Logger.getInstance().referrerLogger.fillWith(referrerInfo);
            }
        });

        I0(new FocusCallback(this));
    }

    public final class ChildFocusListener implements EpgUpdateCallback.Listener {

        public boolean enabled = true;
    }
}
