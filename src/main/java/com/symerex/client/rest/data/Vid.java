/*
 * Adds a description to the provider's vid and display name.
 */
package com.symerex.client.rest.data;

/** A provider (VID) the app can run for: its id and the name shown to the user. */
public class Vid {
    public String vid;
    public String name;
    public String description;
}
