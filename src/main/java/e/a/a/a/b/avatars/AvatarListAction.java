/*
 * Marks every fetched item as an avatar and stores the list on the loader. It sends no change
 * signal itself.
 */
package e.a.a.a.b.avatars;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

import rx.functions.Action1;

/** Keeps the fetched avatar images (as avatar items) in the loader. */
public class AvatarListAction implements Action1<List<ContentData>> {
    private final AvatarLoader loader;

    public AvatarListAction(AvatarLoader loader) {
        this.loader = loader;
    }

    @Override
    public void call(List<ContentData> items) {
        for (ContentData item : items) {
            // The items are changed in place, and the loader keeps this same list object, not a
            // copy.
            item.type = ContentData.Type.AVATAR;
        }
        loader.contentItems = items;
    }
}
