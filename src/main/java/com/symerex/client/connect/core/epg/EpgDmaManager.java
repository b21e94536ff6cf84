package com.symerex.client.connect.core.epg;

import com.symerex.client.connect.core.login.ProfileManager;

import java.util.ArrayList;
import java.util.List;

import app.playback.resume.StringUtils;

/**
 * Which market's channel line-up the guide shows: the default one (the user's regions), the home
 * market's or the local market's, and whether the guide is the screen in use.
 */
public class EpgDmaManager {
    /** The line-up to use: the default one, the home market's or the local market's. */
    public enum EpgDmaMode {
        Default,
        HomeLineUp,
        LocalLineUp
    }

    /** Whether the guide is on screen. */
    public enum EpgState {
        Active,
        Inactive
    }

    private final ProfileManager profileManager;
    private EpgDmaMode mode = EpgDmaMode.Default;
    private EpgState state = EpgState.Inactive;
    private List<String> localLineupIds;

    public EpgDmaManager(ProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    public synchronized void setEpgState(EpgState state) {
        this.state = state;
    }

    public synchronized EpgState getEpgState() {
        return state;
    }

    public synchronized EpgDmaMode getMode() {
        return mode;
    }

    public synchronized void switchMode(EpgDmaMode mode) {
        this.mode = mode;
    }

    /** Forgets the local line-up read for the local mode, so the next use reads the location again. */
    public synchronized void release() {
        localLineupIds = null;
    }

    /**
     * The line-up ids of the current mode: the regions of the device's location for the local
     * line-up, else the user's regions (the profile's region and the config's default regions).
     */
    public synchronized List<String> getLineupIds() {
        if (mode == EpgDmaMode.LocalLineUp) {
            if (localLineupIds == null) {
                localLineupIds = StringUtils.split(profileManager.getDynamicSortedUserRegion());
            }
            return new ArrayList<>(localLineupIds);
        }
        return StringUtils.split(profileManager.getUserRegions());
    }
}
