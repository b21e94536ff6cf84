package com.symerex.client.rest.data;

/** A series as the backend describes it. */
public class SeriesData {
    public String id;
    public String name;
}
