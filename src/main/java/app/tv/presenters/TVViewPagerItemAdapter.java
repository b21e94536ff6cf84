/*
 * Adapts a leanback Presenter to a ViewPager. Each page is a fresh view holder, created and bound
 * for the item at that position, and the object the pager tracks is the holder's view itself. The
 * holder is stored in the view's tag so that destroyItem can unbind it before removing the view.
 * Every page reports POSITION_NONE, so refresh() makes the pager destroy and rebuild all live
 * pages.
 */
package app.tv.presenters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.leanback.widget.Presenter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/** The pages of a full-bleed row's pager: one page per item, built and bound by the item presenter. */
public class TVViewPagerItemAdapter<T> extends PagerAdapter {
    public final Presenter presenter;
    public final List<T> items;

    public TVViewPagerItemAdapter(Presenter presenter, List<T> items) {
        this.presenter = presenter;
        // The list is kept by reference; after changing it, call refresh() so that getCount and
        // the pages follow.
        this.items = items;
    }

    /** The items changed: the pager rebuilds its pages. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(container);
        presenter.onBindViewHolder(holder, items.get(position));
        // destroyItem reads this tag back and casts it, so nothing else may set the page view's
        // tag.
        holder.view.setTag(holder);
        container.addView(holder.view);
        return holder.view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        presenter.onUnbindViewHolder((Presenter.ViewHolder) view.getTag());
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
