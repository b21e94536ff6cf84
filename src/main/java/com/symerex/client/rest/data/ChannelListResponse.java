/*
 * Wraps the line-up; channels has no initializer and stays null unless filled.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** The channel line-up the backend sends. */
public class ChannelListResponse {
    public List<ChannelData> channels;
}
