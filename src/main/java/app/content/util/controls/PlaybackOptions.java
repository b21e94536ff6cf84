/*
 * The list starts empty and callers fill it; only the reference is final, and its contents can
 * change.
 */
package app.content.util.controls;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** The ways the item of a details page can be played (its VOD, catch-up, live and recording rows). */
public class PlaybackOptions {
    public final List<ContentData> options = new ArrayList<>();
}
