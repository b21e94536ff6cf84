/*
 * Wraps the recordings; items has no initializer and stays null unless filled.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** The account's recordings as the backend lists them. */
public class RecordingListResponse {
    public List<Recording> items;
}
