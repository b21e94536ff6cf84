/*
 * Shows a content section as an auto-rotating, endless pager of full-bleed tiles with a page
 * indicator. One FullBleedItemPresenter, built with the listener, is shared by every row this
 * presenter binds. It receives the section's featured flag and subtitle before a
 * TVViewPagerItemAdapter wraps it with the section's items. Auto-rotation follows row selection: a
 * selected row moves focus to the pager layout and starts rotating, and a deselected row stops.
 */
package app.tv.presenters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.content.util.ConfigManager
import app.client.connect.platform.core.aggregator.model.ModuleRequest as ContentSection
import app.core.fullbleed.FullBleedActionListener
import com.amarillo.tv.platform.R
import com.symerex.client.connect.core.ui.AutoRotateViewPager
import com.symerex.client.connect.core.ui.EndlessCirclePageIndicator
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

class FullBleedRowPresenter(listener: FullBleedActionListener?) : RowPresenter() {
    /**
     * Read once from the config key max_items_in_featured_row and used as the pager's offscreen
     * page limit, which is the number of pages kept on each side of the current one.
     */
    val maxItems: Int
    val fullBleedPresenter: FullBleedItemPresenter

    /**
     * Row wrapper that carries one content section into onBindRowViewHolder, which casts the bound
     * item to it.
     */
    class FullBleedRowData(val moduleData: ContentSection) : Row()

    init {
        this.fullBleedPresenter = FullBleedItemPresenter(listener)
        this.maxItems = ConfigManager.getInstance().getInt("max_items_in_featured_row")
    }

    public override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder =
            FullBleedRowVH(LayoutInflater.from(parent.context).inflate(R.layout.tv_module_full_bleed, parent, false))

    class FullBleedRowVH(view: View) : RowPresenter.ViewHolder(view) {
        val pagerLayout: ViewGroup = view.findViewById(R.id.tv_full_bleed_pager_layout)
        val pager: AutoRotateViewPager = view.findViewById(R.id.tv_fb_module_viewpager)
        val pageIndicator: EndlessCirclePageIndicator = view.findViewById(R.id.tv_fb_module_page_indicator)
    }

    public override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)
        val vh = viewHolder as FullBleedRowVH
        val data = (item as FullBleedRowData).moduleData
        // Only a featured section writes to the shared item presenter; a non-featured section
        // leaves the flag and subtitle as they were.
        if (data.featured) {
            fullBleedPresenter.featured = true
            fullBleedPresenter.subtitle = data.subtitle
        }
        // A section with null items gets no adapter, and then the pager is neither shown nor
        // configured.
        val adapter = data.items?.let { TVViewPagerItemAdapter(fullBleedPresenter, it) }
        if (adapter != null) {
            vh.pager.visibility = View.VISIBLE
            vh.pager.adapter = adapter
            vh.pager.offscreenPageLimit = maxItems
            (vh.pager.adapter as TVViewPagerItemAdapter<*>).refresh()
            vh.pager.setAutoRotateEnabled(data.isAutoRotate)
            vh.pageIndicator.setIsEndlessIndicator(true)
            vh.pageIndicator.setViewPager(vh.pager)
            // The indicator and the pager both get the section's item count; for example, 4 items
            // set a count of 4 on each.
            val itemsCount = data.items?.size ?: 0
            vh.pageIndicator.setCount(itemsCount)
            vh.pager.setActualCount(itemsCount)
        }
    }

    public override fun onRowViewAttachedToWindow(b1: RowPresenter.ViewHolder) {
        super.onRowViewAttachedToWindow(b1)

    }

    public override fun onRowViewDetachedFromWindow(b1: RowPresenter.ViewHolder) {
        super.onRowViewDetachedFromWindow(b1)

    }

    /**
     * Selection drives rotation: the pager rotates only while its row is selected.
     */
    public override fun onRowViewSelected(b1: RowPresenter.ViewHolder, selected: Boolean) {
        super.onRowViewSelected(b1, selected)
        val vh = b1 as FullBleedRowVH
        if (selected) {
            vh.pagerLayout.requestFocus()
            vh.pager.startAutoRotate()
        } else {
            vh.pager.stopAutoRotate()
        }
    }

}
