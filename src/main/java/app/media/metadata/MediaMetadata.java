/*
 * The played item is fixed at construction; the following item is a mutable field left null until
 * a caller assigns it.
 */
package app.media.metadata;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * What is known about the media being played: the item and, for an episode or a recording, the
 * item that follows it (which the postroll offers).
 */
public class MediaMetadata {
    public final ContentData content;
    public ContentData nextContent;

    public MediaMetadata(ContentData content) {
        this.content = content;
    }
}
