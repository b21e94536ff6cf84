/*
 * A single app-wide holder; the channel id is null until the first setChannelId.
 */
package app.tv.client.core.main.helpers;

/** The channel the user last picked in the guide on a phone, kept while the app runs. */
public final class ChannelSelection {
    private static final ChannelSelection INSTANCE = new ChannelSelection();

    /**
     * Volatile, so a value set on one thread is seen by reads on other threads.
     */
    private volatile String channelId;

    private ChannelSelection() {
    }

    public static ChannelSelection getInstance() {
        return INSTANCE;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
