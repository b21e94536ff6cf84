/*
 * Wraps the providers; vids has no initializer and stays null unless filled.
 */
package com.symerex.client.rest.data;

import java.util.List;

/** The backend's providers (VIDs) of a product group. */
public class VidListResponse {
    public List<Vid> vids;
}
