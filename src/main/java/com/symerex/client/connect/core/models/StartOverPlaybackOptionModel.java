/*
 * Holds the start-over choices for the program a session plays, as a mutable list that callers
 * fill and the options screen reads through getOptions.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** The ways the program a session plays can be started over (each option an item that plays it from its start). */
public class StartOverPlaybackOptionModel implements app.options.model.OptionModel {
    /** How the program can be played again: from its start while it airs, or as catch-up. */
    public enum ReplayType {
        START_OVER, CATCHUP
    }

    /**
     * getOptions returns this same list, so later changes show up in what callers already hold.
     */
    public final List<ContentData> options = new ArrayList<>();

    /** The start-over options, as the TV options screen lists them. */
    @Override
    public List<ContentData> getOptions() {
        return options;
    }
}
