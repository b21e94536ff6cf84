/*
 * Extends the Leanback list row presenter so every row view gets an extra inline container placed
 * behind the grid, and applies spacing, an initial selection and side margins each time a row is
 * bound. createRowViewHolder lets the parent build the normal row, then wraps its view and grid in
 * InlineViewHolder, which attaches the container and, when one was given, a shared recycled view
 * pool. All settings are public fields read at creation or bind time, so changing them affects
 * only rows created or bound afterwards.
 */
package app.tv.presenters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

public class InlineRowPresenter extends ListRowPresenter {

    /**
     * ViewHolder for the inline row
     */
    public class InlineViewHolder extends ListRowPresenter.ViewHolder {

        public SimpleInlineContainer inlineContainer;


        public InlineViewHolder(View rootView, HorizontalGridView grid, ListRowPresenter presenter, RecyclerView.RecycledViewPool recycledViewPool) {
            super(rootView, grid, presenter);

            inlineContainer = new SimpleInlineContainer(rootView.getContext());
            // A Z of -1 draws the container beneath its sibling views in the row, such as the
            // grid.
            inlineContainer.getView().setZ(-1);

            ((ViewGroup) rootView).addView(inlineContainer.getView());
            inlineContainer.setNegativeTopMargin(negativeTopPadding);

            // Sharing one pool across rows lets card views be reused between rows; a null pool
            // leaves the grid with its own pool.
            if(recycledViewPool != null) {
                grid.setRecycledViewPool(recycledViewPool);
            }


        }


    }

    /**
     * A value of -1 means unset: onBindRowViewHolder then skips the selection call, and for
     * horizontalSpacing falls back to the spacing dimension resource.
     */
    public int selectedPosition = -1;
    public int horizontalSpacing = -1;
    public RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Just the margin between the beginning of the screen and the row
     */
    public int marginStart;
    public int marginEnd = 0;

    /**
     * Returned by getRecycledPoolSize for every card presenter, so it caps the recycled views kept
     * per presenter type at this count.
     */
    public int visibleItems = 6;
    public int negativeTopPadding = R.dimen.tv_inline_negative_top_padding;


    public InlineRowPresenter(int focusZoomFactor, boolean useFocusDimmer, int horizontalSpacing, int selectedPosition) {
        super(focusZoomFactor, useFocusDimmer);
        this.horizontalSpacing = horizontalSpacing;
        this.selectedPosition = selectedPosition;
    }

    /**
     * Keeps the parent's default zoom and dimmer settings; only the shared pool is set.
     */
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
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        // The parent's holder is used only for its view, grid and presenter; the InlineViewHolder
        // returned below takes its place.
        ListRowPresenter.ViewHolder rootViewDraweeView = (ListRowPresenter.ViewHolder)super.createRowViewHolder(parent);

        InlineViewHolder inlineViewHolder = new InlineViewHolder(rootViewDraweeView.view, rootViewDraweeView.getGridView(), rootViewDraweeView.getListRowPresenter(), recycledViewPool);

        return inlineViewHolder;
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder viewHolder, Object item) {
        super.onBindRowViewHolder(viewHolder, item);
        if (viewHolder.getHeaderViewHolder() != null && viewHolder.getHeaderViewHolder().view != null) {
            // Header focusability follows the client config flag header_focus_enabled, false when
            // absent, and is set on every bind because row views are recycled.
            if (AppManager.getAppComponent().clientConfig().getBoolean("header_focus_enabled", false))
                viewHolder.getHeaderViewHolder().view.setFocusable(true);
            else {
                viewHolder.getHeaderViewHolder().view.setFocusable(false);
            }
        }

        ListRowPresenter.ViewHolder inlineViewHolder = (ListRowPresenter.ViewHolder) viewHolder;

        final HorizontalGridView grid = inlineViewHolder.getGridView();
        // For example, horizontalSpacing 0 gives no gap between cards, while the default -1 uses
        // the tv_horizontal_gridview_item_margin dimension.
        if (horizontalSpacing >= 0) {
            grid.setHorizontalSpacing(horizontalSpacing);
        }else {
            grid.setHorizontalSpacing(grid.getResources().getDimensionPixelSize(R.dimen.tv_horizontal_gridview_item_margin));

        }

        if(selectedPosition >= 0){
            grid.setSelectedPosition(selectedPosition);
        }

        // Margins are applied only when marginStart is positive, so marginEnd alone has no effect;
        // the cast requires the row view's layout params to be LinearLayout params.
        if(marginStart > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inlineViewHolder.view.getLayoutParams();
            layoutParams.setMargins(marginStart, 0, marginEnd, 0);
            inlineViewHolder.view.setLayoutParams(layoutParams);
        }




    }

    @Override
    public int getRecycledPoolSize(Presenter rowCardPresenter) {
        return visibleItems;
    }

}
