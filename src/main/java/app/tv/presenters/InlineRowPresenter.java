package app.tv.presenters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;

import w.n.h.d0_2;
import w.n.h.n0;
import w.n.h.t0;

public class InlineRowPresenter extends d0_2 {

    /**
     * ViewHolder for the inline row
     */
    public class InlineViewHolder extends d0_2.d {

        public SimpleInlineContainer inlineContainer;


        public InlineViewHolder(View rootView, HorizontalGridView grid, d0_2 presenter, RecyclerView.RecycledViewPool recycledViewPool) {
            super(rootView, grid, presenter);

            inlineContainer = new SimpleInlineContainer(rootView.getContext());
            inlineContainer.getView().setZ(-1);

            ((ViewGroup) rootView).addView(inlineContainer.getView());
            inlineContainer.setNegativeTopMargin(negativeTopPadding);

            if(recycledViewPool != null) {
                grid.setRecycledViewPool(recycledViewPool);
            }


        }


    }

    public int selectedPosition = -1;
    public int horizontalSpacing = -1;
    public RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Just the margin between the beginning of the screen and the row
     */
    public int marginStart;
    public int marginEnd = 0;

    public int visibleItems = 6;
    public int negativeTopPadding = R.dimen.tv_inline_negative_top_padding;


    public InlineRowPresenter(int focusZoomFactor, boolean useFocusDimmer, int horizontalSpacing, int selectedPosition) {
        super(focusZoomFactor, useFocusDimmer);
        this.horizontalSpacing = horizontalSpacing;
        this.selectedPosition = selectedPosition;
    }

    public InlineRowPresenter(RecyclerView.RecycledViewPool recycledViewPool){
        this.recycledViewPool = recycledViewPool;
    }

    public InlineRowPresenter(){

    }


    public InlineRowPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    public InlineRowPresenter(int focusZoomFactor) {
        super(focusZoomFactor, false);
    }

    @Override
    public t0.b g(ViewGroup parent) {
        d0_2.d rootViewDraweeView = (d0_2.d)super.g(parent);

        InlineViewHolder inlineViewHolder = new InlineViewHolder(rootViewDraweeView.a_4, rootViewDraweeView.o, rootViewDraweeView.n, recycledViewPool);

        return inlineViewHolder;
    }

    @Override
    public void o(t0.b viewHolder, Object item) {
        super.o(viewHolder, item);
        if (viewHolder.c != null && viewHolder.c.a_4 != null) {
            if (AppManager.instance.getUiConfig().isHeaderFocusEnabled())
                viewHolder.c.a_4.setFocusable(true);
            else {
                viewHolder.c.a_4.setFocusable(false);
            }
        }

        d0_2.d inlineViewHolder = (d0_2.d) viewHolder;

        final HorizontalGridView grid = inlineViewHolder.o;
        if (horizontalSpacing >= 0) {
            grid.setHorizontalSpacing(horizontalSpacing);
        }else {
            grid.setHorizontalSpacing(grid.getResources().getDimensionPixelSize(R.dimen.tv_horizontal_gridview_item_margin));

        }

        if(selectedPosition >= 0){
            grid.setSelectedPosition(selectedPosition);
        }

        if(marginStart > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inlineViewHolder.a_4.getLayoutParams();
            layoutParams.setMargins(marginStart, 0, marginEnd, 0);
            inlineViewHolder.a_4.setLayoutParams(layoutParams);
        }




    }

    @Override
    public int z(n0 rowCardPresenter) {
        return visibleItems;
    }

}
