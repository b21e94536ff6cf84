/*
 * Gives each row's presenter class a view type number the first time getItemViewType sees it, and
 * keeps that first presenter for creating holders of that type. Binding goes through each row's
 * own presenter instead. So two presenters of one class with different settings share holders, but
 * each binds with its own fields. Numbers are never removed, even when the caller's list drops
 * every row of a type.
 */
package app.shared.client.lib.mobile.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of {@link ListItem}s, each through its own presenter; rows of the same presenter
 * class share a view type. The list is the caller's: it changes it and notifies the adapter.
 */
public class ListAdapter<T extends ListItem> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List<T> items;
    public final ItemActionListener listener;
    private final List<Class<?>> viewTypes = new ArrayList<>();
    private final List<ItemPresenter> typePresenters = new ArrayList<>();

    public ListAdapter(List<T> items, ItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        ItemPresenter presenter = items.get(position).presenter;
        // Example: rows header, carousel, carousel get types 0, 1, 1, numbered in first-seen
        // order.
        int type = viewTypes.indexOf(presenter.getClass());
        if (type < 0) {
            viewTypes.add(presenter.getClass());
            typePresenters.add(presenter);
            type = viewTypes.size() - 1;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView takes viewType from getItemViewType, so the list already holds an entry at
        // this index.
        return typePresenters.get(viewType).onCreateViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        // The unchecked call relies on ListItem pairing data and presenter of the same T.
        item.presenter.onBindViewHolder(holder, item.data);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
