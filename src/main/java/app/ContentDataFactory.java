/*
 * Static builders that turn backend channel and program data into ContentData items, plus the
 * channel number text shown on screen.
 */
package app;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.OfferInfo;

import app.channel.model.Channel;

/** Makes content items out of backend data. */
public final class ContentDataFactory {
    private ContentDataFactory() {}

    /** The channel as a CHANNEL item, with its offers. */
    public static ContentData fromChannel(Channel channel) {
        ContentData content = new ContentData();
        content.type = ContentData.Type.CHANNEL;
        content.id = channel.id;
        content.refId = channel.refId;
        content.name = channel.name;
        content.channel = channel;
        // A channel with null offers gets no OfferInfo entries. Otherwise each offer id becomes
        // one OfferInfo, in the channel's order, with duplicates kept.
        if (channel.offers != null) {
            for (String offerId : channel.offers) {
                content.offerInfos.add(new OfferInfo(offerId));
            }
        }
        return content;
    }

    /** The program as a PROGRAM item of its channel. */
    public static ContentData fromProgramData(com.symerex.client.rest.data.ProgramData program) {
        // Delegates entirely to ContentUtils.fromProgram, so any change to how program items are
        // built belongs there.
        return app.content.util.ContentUtils.fromProgram(program);
    }

    /** The channel's number as shown on screen. */
    public static String getChannelNumber(Channel channel) {
        // The number is converted as is, with no padding: channel number 7 gives "7".
        return String.valueOf(channel.number);
    }
}
