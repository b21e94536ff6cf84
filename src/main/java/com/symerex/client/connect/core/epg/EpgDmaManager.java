package com.symerex.client.connect.core.epg;

/** Which market's channel line-up the guide shows. */
public class EpgDmaManager {
    /** The line-up to use: the default one, the home market's or the local market's. */
    public enum EpgDmaMode {
        Default,
        HomeLineUp,
        LocalLineUp
    }
}
