/*
 * Both answers come from elsewhere: the location flag from the config override, and the filter
 * result from the item's own blocked state.
 */
package app.tv.client.core.platform.content;

import com.symerex.client.connect.core.datasources.ContentData;

import app.config.overrides.ConfigOverrides;

/**
 * Content rules of the app component: the location check before playability is decided, and the
 * content filter (items whose channel is blacked out here are filtered out).
 */
public class ContentComponent {
    /** Runs the dynamic location check (when the override turns it on) before a location rule is read. */
    public Boolean applyDynamicLocationCheck() {
        return ConfigOverrides.Location2.applyDynamicLocationCheck();
    }

    /** Whether the item is filtered out of what the user may play. */
    public boolean isFiltered(ContentData content) {
        // A null item counts as filtered, so callers need no separate null check before playing
        // it.
        return content == null || content.isBlocked();
    }
}
