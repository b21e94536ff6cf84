/*
 * Extends the leanback list row so each GuideRow's horizontal card list sits inside a
 * tv_catchup_row layout with the channel logo, an optional channel number, a fade overlay, a
 * separator and an inline container. Binding loads the logo, sets visibility from the row's item
 * count, and registers an adapter observer and a child-selection listener, both of which unbinding
 * removes again. The observer re-runs setViewsVisibility when the row's items change, so a row
 * that empties collapses. The selection listener forwards each selected card position and its row
 * to rowCallback and toggles the fade overlay.
 */
package app.catchup.rows;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.ImageData;

import app.content.util.ContentUtils;


public class CatchupRowPresenter extends ListRowPresenter {

    /**
     * Shared by every view holder of this presenter; when null, child selection only updates the
     * fade overlay.
     */
    public rx.functions.Action2<Integer, GuideRow> rowCallback;

    public class CatchupViewHolder extends ListRowPresenter.ViewHolder
    {
        public final ViewGroup listContainer;
        public final SimpleDraweeView channelThumb;
        public final TextView channelIndex;
        public final View fadeOverlay;
        public final View separator;

        public SimpleInlineContainer inlineContainer;

        public CatchupViewHolder(View view, ListRowPresenter.ViewHolder listViewHolder, ListRowPresenter presenter) {
            // Passes the inner list holder's grid view to super, so this holder and the inner list
            // drive the same horizontal grid.
            super(view, listViewHolder.getGridView(), presenter);

            // HACK
            getGridView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            listContainer = view.findViewById(R.id.list_row_presenter_container);
            channelThumb = view.findViewById(R.id.channel_thumb);
            channelIndex = view.findViewById(R.id.channel_index);

            fadeOverlay = view.findViewById(R.id.fade_overlay);
            separator = view.findViewById(R.id.separator);

            // Each holder gets its own inline container inside inline_injection_container;
            // CatchupFragment hands it to the item action handler when a card is selected.
            inlineContainer = new SimpleInlineContainer(view.getContext());
            ((ViewGroup)view.findViewById(R.id.inline_injection_container)).addView(inlineContainer.getView());
            inlineContainer.setNegativeTopMargin(R.dimen.tv_inline_negative_top_padding_catchup);

        }

        final CatchupRowPresenter getOuterPresenter()
        {
            return CatchupRowPresenter.this;
        }

        /**
         * Registered on the row's adapter at bind time, so any item change re-runs
         * setViewsVisibility for this holder.
         */
        public final ObjectAdapter.DataObserver observer = new ObjectAdapter.DataObserver() {
            @Override
            public void onChanged()
            {
                getOuterPresenter().setViewsVisibility((GuideRow) CatchupViewHolder.this.getRow(), CatchupViewHolder.this);
            }
        };

        public final OnChildViewHolderSelectedListener childAttachListener = new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child,
                          int position,
                          int subPosition) {
                rx.functions.Action2<Integer, GuideRow> callback = getOuterPresenter().rowCallback;

                if (callback != null) {
                    callback.call(position, (GuideRow) CatchupViewHolder.this.getRow());
                }

                // The overlay shows from the third card on: positions 0 and 1 hide it, and
                // position 2 and beyond show it.
                fadeOverlay.setVisibility(position >= 2 ? View.VISIBLE : View.GONE);
            }
        };


    }

    public final void setViewsVisibility(GuideRow row, CatchupViewHolder viewHolder) {

        int visibilitySet;

        // An empty row becomes GONE and unfocusable, so it takes no space and D-pad navigation
        // skips it; a single item makes it visible and focusable again.
        if ((row.getAdapter().size()) > 0) {
            visibilitySet = View.VISIBLE;
        } else {
            visibilitySet = View.GONE;
        }
        viewHolder.listContainer.setVisibility(visibilitySet);
        viewHolder.channelThumb.setVisibility(visibilitySet);
        viewHolder.channelIndex.setVisibility(visibilitySet);
        viewHolder.separator.setVisibility(visibilitySet);

        viewHolder.view.setVisibility(visibilitySet);
        viewHolder.view.setFocusable(visibilitySet == View.VISIBLE);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {

        // The outer row layout is inflated without attaching; the base list row holder is built
        // against the inner container and then added to it by hand.
        ViewGroup catchupParent = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tv_catchup_row, parent, false);

        ViewGroup programParent = catchupParent.findViewById(R.id.list_row_presenter_container);
        ListRowPresenter.ViewHolder listViewHolder = (ListRowPresenter.ViewHolder) super.createRowViewHolder(programParent);
        programParent.addView(listViewHolder.view);

        return new CatchupViewHolder(catchupParent, listViewHolder, this);
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);

        CatchupViewHolder viewHolder = (CatchupViewHolder) vh;
        GuideRow row = (GuideRow) item;

        FrescoImage.Builder builder = new FrescoImage.Builder(viewHolder.channelThumb);
        builder.setImageData(new ImageData(row.channel.id, row.channel.logo, "thumbnail"));
        builder.setSize(R.integer.epg_channel_logo_width, R.integer.epg_channel_logo_height);
        builder.aspect = FrescoImage.ImageAspect.LOGO;

        builder.load();

        // Set channel number, if common flag is enabled
        if (FeatureFlags.isChannelNumberEnabled()) {
            // With the flag off, the text is not set here.
            viewHolder.channelIndex.setText(ContentUtils.formatChannelNumber(row.channel));
        }

        // Visibility is set once at bind time, and the observer keeps it current while the row
        // stays bound.
        setViewsVisibility(row, viewHolder);

        // Registered on every bind and removed on unbind; the two calls must stay paired or observers
        // build up across rebinds.
        row.getAdapter().registerObserver(viewHolder.observer);
        viewHolder.getGridView().addOnChildViewHolderSelectedListener(viewHolder.childAttachListener);
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder vh) {
        CatchupViewHolder viewHolder = (CatchupViewHolder) vh;

        GuideRow row = (GuideRow) viewHolder.getRow();
        row.getAdapter().unregisterObserver(viewHolder.observer);

        viewHolder.getGridView().removeOnChildViewHolderSelectedListener(viewHolder.childAttachListener);
        // Cleanup runs before super.onUnbindRowViewHolder, while the holder still refers to its row.
        super.onUnbindRowViewHolder(vh);
    }

    @Override
    public int getRecycledPoolSize(Presenter row) {
        // Returns 5 for whatever presenter is passed in.
        return 5;
    }
}
