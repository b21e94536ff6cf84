/*
 * Names one event and the channel that carries it, by id.
 */
package com.symerex.client.rest.data;

/** A live event (e.g. a game) on a channel as the backend describes it. */
public class EventData {
    public String id;
    public String channel_id;
    public String name;
}
