/*
 * Picks the text a screen shows as an item's title by trying several sources in a fixed order and
 * returning the first usable one.
 */
package app.util;

import com.symerex.client.connect.core.datasources.ContentData;

/** The primary text a screen shows as the title of an item. */
public final class ClientDictionaryTitle {
    private ClientDictionaryTitle() {
    }

    /**
     * The series name of an episode, else the item's title, else its name (a channel shows its
     * program's name when it has one).
     */
    public static String getPrimaryTextForTitle(ContentData content) {
        if (content == null) {
            return null;
        }
        // An empty series name is skipped just like a missing one, so the episode falls through to
        // its title.
        if (content.program != null && content.program.series_name != null && !content.program.series_name.isEmpty()) {
            return content.program.series_name;
        }
        if (content.title != null && !content.title.isEmpty()) {
            return content.title;
        }
        // This is reached only when the title is null or empty, and unlike the series name an
        // empty program name is still returned here.
        if (content.type == ContentData.Type.CHANNEL && content.program != null && content.program.name != null) {
            return content.program.name;
        }
        return content.name;
    }
}
