/*
 * FullBleedClickListener calls onContentSelected with the clicked tile's item on each tap.
 */
package app.core.fullbleed;

import com.symerex.client.connect.core.datasources.ContentData;

/** Told of a tile chosen on a module page (a full-bleed tile or a card), with the network it belongs to. */
public interface FullBleedActionListener {
    void onContentSelected(ContentData contentData, String networkName);
}
