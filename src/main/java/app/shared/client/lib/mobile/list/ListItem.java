/*
 * Pairs a row's data with the presenter typed for it, so ListAdapter can bind without knowing the
 * type. Both are fixed at construction.
 */
package app.shared.client.lib.mobile.list;

/** One row of a details list: its data and the presenter that shows it. */
public class ListItem<T> {
    public final T data;
    public final ItemPresenter<T> presenter;

    public ListItem(T data, ItemPresenter<T> presenter) {
        this.data = data;
        this.presenter = presenter;
    }
}
