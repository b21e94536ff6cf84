/*
 * Row presenters here send ids 1 to 4, with ContentData or a SeasonSelection as data.
 */
package app.shared.client.lib.mobile.list;

/** Told when the user acts on a row of a details list (id: what was done, data: on what). */
public interface ItemActionListener {
    void onItemAction(int id, Object data);
}
