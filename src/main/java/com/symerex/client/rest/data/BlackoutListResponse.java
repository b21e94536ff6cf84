/*
 * Wraps the blackout list, which has no initializer and stays null unless filled.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** The blackouts of a channel. */
public class BlackoutListResponse {
    public List<BlackoutRange> blackouts;
}
