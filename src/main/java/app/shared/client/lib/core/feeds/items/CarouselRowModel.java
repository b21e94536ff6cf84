/*
 * Plain holder for one carousel row. Title, subtitle, module id, cards and layout are fixed at
 * construction; showAll and sourceTag are set afterwards.
 */
package app.shared.client.lib.core.feeds.items;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.List;

/** A titled horizontal row of content cards (e.g. "You might like"). */
public class CarouselRowModel {
    public final String title;
    public final String subtitle;
    public final String moduleId;
    public final List<ContentData> items;
    public final String layout;
    public boolean showAll;
    public String sourceTag;

    public CarouselRowModel(String title, String subtitle, String moduleId, List<ContentData> items, String layout) {
        this.title = title;
        this.subtitle = subtitle;
        this.moduleId = moduleId;
        // The list is stored as given, so later changes to it show in the row.
        this.items = items;
        this.layout = layout;
    }
}
