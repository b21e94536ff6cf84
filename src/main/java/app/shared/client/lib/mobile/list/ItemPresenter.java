/*
 * ListAdapter creates holders through the first presenter it saw for a row's class, and binds
 * through each row's own presenter.
 */
package app.shared.client.lib.mobile.list;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Creates and binds the view of one kind of list row. */
public abstract class ItemPresenter<T> {
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T data);
}
