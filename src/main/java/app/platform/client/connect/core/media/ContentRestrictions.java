/*
 * A null item is never restricted and a blacked-out item always is. A locked item stops counting
 * once its unlocked flag is set.
 */
package app.platform.client.connect.core.media;

import com.symerex.client.connect.core.datasources.ContentData;

/** Whether an item may not be controlled (paused, sought) here: a blacked-out channel or a locked item. */
public final class ContentRestrictions {
    private ContentRestrictions() {
    }

    public static boolean isRestricted(ContentData content) {
        return content != null && (content.isBlocked() || (content.isLocked() && !content.unlocked));
    }
}
