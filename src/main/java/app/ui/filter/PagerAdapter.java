/*
 * Builds the pages of a tabbed pager from tab data. Each tab's path gives the page's class name,
 * its link path gives the deep-link lookup, and its title resource gives the dictionary title.
 * Pages are instantiated by class name when needed. instantiateItem and destroyItem keep a
 * position-to-fragment map of live pages, which getFragments reads. getPositionOf and indexOfPath
 * turn a deep-link path into a page index, falling back to the first page or to -1.
 */
package app.ui.filter;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.dictionary.ClientDictionary;
import shared.tv.client.app.mobile.tabs.TabsComponent;

/**
 * The pages of a pager screen, one per tab: each page is created from its fragment class name;
 * a page is found by its deep-link path.
 */
public class PagerAdapter<T extends Fragment> extends FragmentPagerAdapter {
    public final Context context;
    private final List<TabsComponent.TabData> tabs;
    /** The page fragments' class names, by position. */
    public final List<String> paths = new ArrayList<>();
    /** Deep-link path to position. */
    public final Map<String, Integer> pagePaths = new HashMap<>();
    /** Further deep-link paths that open a page, to its position. */
    public final Map<String, Integer> extraPaths = new HashMap<>();
    /** The created pages by position. */
    public final SparseArray<Fragment> fragments = new SparseArray<>();

    public PagerAdapter(Context context, FragmentManager fragmentManager, List<TabsComponent.TabData> tabs) {
        // Only the current page reaches the resumed state; the other live pages stay at most
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.tabs = tabs;
        for (int i = 0; i < tabs.size(); i++) {
            paths.add(tabs.get(i).path);
            // If two tabs share a link path, the later tab's position overwrites the earlier one.
            pagePaths.put(tabs.get(i).linkPath, i);
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The base class calls this only when the fragment manager holds no fragment for this
        // position. The class name must name a Fragment with a public empty constructor, or
        // instantiation throws.
        return Fragment.instantiate(context, paths.get(position));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The base may return a fragment restored by the fragment manager without calling getItem.
        // Recording the fragment here, and not in getItem, also catches restored pages.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page is dropped from the map before the base detaches it, so getFragments stops
        // returning it.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ClientDictionary.getInstance().getString(tabs.get(position).titleRes);
    }

    public TabsComponent.TabData getTab(int position) {
        return tabs.get(position);
    }

    /** The created pages, in position order. */
    @SuppressWarnings("unchecked")
    public List<T> getFragments() {
        List<T> list = new ArrayList<>();
        // Positions without a live fragment are skipped, so the list can be shorter than the tab
        // count and its indexes need not match positions.
        for (int i = 0; i < getCount(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null) {
                list.add((T) fragment);
            }
        }
        return list;
    }

    /** The position of the page a deep-link path opens. */
    public int getPositionOf(String path) {
        Integer position = pagePaths.get(path);
        if (position == null) {
            position = extraPaths.get(path);
        }
        // An unknown path opens the first page. Example: with link paths "a" and "b" at 0 and 1,
        // "b" gives 1 and "c" gives 0.
        return position != null ? position : 0;
    }

    /** The position of the page with this deep-link path, or -1. */
    public int indexOfPath(String path) {
        Integer position = pagePaths.get(path);
        // Unlike getPositionOf, this ignores extraPaths and returns -1 on a miss, so a caller can
        // tell a known page from the fallback.
        return position != null ? position : -1;
    }
}
