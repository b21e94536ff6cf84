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
        if (channel.offers != null) {
            for (String offerId : channel.offers) {
                content.offerInfos.add(new OfferInfo(offerId));
            }
        }
        return content;
    }
}
