/*
 * A leanback Row holding one playback option's ContentData and a mutable active flag. The header
 * passed in goes straight to Row's constructor.
 */
package app.tv.presenters;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;

import com.symerex.client.connect.core.datasources.ContentData;

/** One playback option as a row of the TV options screen; the first row carries the screen's header. */
public class PlaybackOptionItem extends Row {
    public ContentData contentData;
    public boolean active;

    public PlaybackOptionItem(HeaderItem header, ContentData contentData, boolean active) {
        super(header);
        this.contentData = contentData;
        this.active = active;
    }
}
