package app.catchup.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.ImageData;

import app.content.util.ContentUtils;

import java.util.ArrayList;

import w.n.h.e0_2;
import w.n.h.h0_2;
import w.n.h.n0;
import w.n.h.t0;

/**
 * Row presenter that wraps each list row with a channel thumbnail, a channel number, a fade
 * overlay and an inline player container.
 */
public class CatchupRowPresenter extends w.n.h.d0_2 {

    public j0.j0.c<Integer, GuideRow> rowCallback;

    public class CatchupViewHolder extends w.n.h.d0_2.d
    {
        public final ViewGroup listContainer;
        public final SimpleDraweeView channelThumb;
        public final TextView channelIndex;
        public final View fadeOverlay;
        public final View separator;

        public SimpleInlineContainer inlineContainer;

        public CatchupViewHolder(View view, w.n.h.d0_2.d listViewHolder, w.n.h.d0_2 presenter) {
            // The inner list view holder's grid is reused, so this holder and the list holder
            // share the same grid.
            super(view, listViewHolder.o, presenter);

            // HACK
            o.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            listContainer = view.findViewById(R.id.list_row_presenter_container);
            channelThumb = view.findViewById(R.id.channel_thumb);
            channelIndex = view.findViewById(R.id.channel_index);

            fadeOverlay = view.findViewById(R.id.fade_overlay);
            separator = view.findViewById(R.id.separator);

            inlineContainer = new SimpleInlineContainer(view.getContext());
            ((ViewGroup)view.findViewById(R.id.inline_injection_container)).addView(inlineContainer.getView());
            // Takes a dimension resource id, not a pixel value.
            inlineContainer.setNegativeTopMargin(R.dimen.tv_inline_negative_top_padding_catchup);

        }

        final CatchupRowPresenter getOuterPresenter()
        {
            return CatchupRowPresenter.this;
        }

        public final e0_2.b observer = new e0_2.b() {
            @Override
            public void a()
            {
                // Runs whenever the row's adapter reports a change, so visibility follows the
                // current item count.
                getOuterPresenter().setViewsVisibility((GuideRow) CatchupViewHolder.this.d, CatchupViewHolder.this);
            }
        };

        public final h0_2 childAttachListener = new h0_2() {
            @Override
            public void a(RecyclerView parent, RecyclerView.a0_2 child,
                          int position,
                          int subPosition) {
                j0.j0.c<Integer, GuideRow> callback = getOuterPresenter().rowCallback;

                if (callback != null) {
                    // Reports the attached child's position together with this holder's row; the
                    // callback is optional.
                    callback.a(position, (GuideRow) CatchupViewHolder.this.d);
                }

                // The overlay is visible from the third child onwards, e.g. position 2 shows it
                // and positions 0 and 1 hide it.
                fadeOverlay.setVisibility(position >= 2 ? View.VISIBLE : View.GONE);
            }
        };


    }

    public final void setViewsVisibility(GuideRow row, CatchupViewHolder viewHolder) {

        int visibilitySet;

        // An empty row hides the whole row and makes it unfocusable, so focus skips rows without
        // programs.
        if ((row.listRow.d.c()) > 0) {
            visibilitySet = View.VISIBLE;
        } else {
            visibilitySet = View.GONE;
        }
        viewHolder.listContainer.setVisibility(visibilitySet);
        viewHolder.channelThumb.setVisibility(visibilitySet);
        viewHolder.channelIndex.setVisibility(visibilitySet);
        viewHolder.separator.setVisibility(visibilitySet);

        viewHolder.a_4.setVisibility(visibilitySet);
        viewHolder.a_4.setFocusable(visibilitySet == View.VISIBLE);
    }

    @Override
    public t0.b g(ViewGroup parent) {

        ViewGroup catchupParent = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_catchup_row, parent, false);

        ViewGroup programParent = catchupParent.findViewById(R.id.list_row_presenter_container);
        // The list holder is built inside the catch-up layout's container and then attached to it,
        // so it renders within the channel decoration.
        w.n.h.d0_2.d listViewHolder = (w.n.h.d0_2.d) super.g(programParent);
        programParent.addView(listViewHolder.a_4);

        return new CatchupViewHolder(catchupParent, listViewHolder, this);
    }

    @Override
    public void o(t0.b vh, Object item) {
        super.o(vh, item);

        CatchupViewHolder viewHolder = (CatchupViewHolder) vh;
        GuideRow row = (GuideRow) item;

        FrescoImage.Builder builder = new FrescoImage.Builder(viewHolder.channelThumb);
        builder.image(new ImageData(row.channel.imageId, row.channel.imageFormat, "thumbnail"));
        builder.size(R.integer.epg_channel_logo_width, R.integer.epg_channel_logo_height);
        builder.aspect = FrescoImage.ImageAspect.LOGO;

        builder.load();

        // Set channel number, if common flag is enabled
        if (FeatureFlags.isChannelNumberEnabled()) {
            // When the flag is off, the text is not cleared, so a recycled holder can keep an
            // earlier number.
            viewHolder.channelIndex.setText(ContentUtils.formatChannelNumber(row.channel));
        }

        setViewsVisibility(row, viewHolder);

        // Registered on every bind and removed in u; the two calls must stay paired or observers
        // build up across rebinds.
        row.listRow.d.a_4.registerObserver(viewHolder.observer);
        GridLayoutManager layoutManager = viewHolder.o.f;
        if (layoutManager.D == null) {
            // The listener list is created lazily, so u must handle a null list.
            layoutManager.D = new ArrayList<>();
        }
        layoutManager.D.add(viewHolder.childAttachListener);
    }

    @Override
    public void u(t0.b vh) {
        CatchupViewHolder viewHolder = (CatchupViewHolder) vh;

        GuideRow row = (GuideRow) viewHolder.d;
        row.listRow.d.a_4.unregisterObserver(viewHolder.observer);

        ArrayList<h0_2> listeners = viewHolder.o.f.D;
        if (listeners != null) {
            listeners.remove(viewHolder.childAttachListener);
        }
        // Cleanup runs before super.u, while the holder still refers to its row.
        super.u(vh);
    }

    @Override
    public int z(n0 row) {
        return 5;
    }
}
