package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** The ways the program a session plays can be started over (each option an item that plays it from its start). */
public class StartOverPlaybackOptionModel implements app.options.model.OptionModel {
    public final List<ContentData> options = new ArrayList<>();

    /** The start-over options, as the TV options screen lists them. */
    @Override
    public List<ContentData> getOptions() {
        return options;
    }
}
