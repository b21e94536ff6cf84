/*
 * A fixed pair of contents for the postroll. hasNext is false when the next content is null, and
 * the postroll then shows neither a title nor a button.
 */
package app.postroll;

import com.symerex.client.connect.core.datasources.ContentData;

/** What the postroll offers at the end of an item: the item that ended and the one to play next. */
public class PostrollModel {
    public final ContentData currentContent;
    public final ContentData nextContent;

    public PostrollModel(ContentData currentContent, ContentData nextContent) {
        this.currentContent = currentContent;
        this.nextContent = nextContent;
    }

    public boolean hasNext() {
        return nextContent != null;
    }
}
