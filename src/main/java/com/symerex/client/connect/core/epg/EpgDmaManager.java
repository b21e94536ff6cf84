/*
 * Holds the guide's line-up mode and screen state under the object's lock and turns mode changes
 * into events on dmaSwitches. switchMode swaps the mode inside the lock but emits outside it, so
 * subscribers never run holding the lock and hear only real changes. getLineupIds reads region
 * lists from the ProfileManager on each call, except that the local line-up is cached until
 * release.
 */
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
        Inactive,
        /** Another screen was pushed over the guide. */
        BackStack
    }

    /** A change of the market the app plays for, with the line-up it leads to. */
    public enum EpgDmaSwitch {
        /**
         * OOM_TO_IM and OUT_OF_HOME both lead to the default line-up. switchMode emits OOM_TO_IM
         * for that mode, never OUT_OF_HOME.
         */
        OOM_TO_IM(EpgDmaMode.Default),
        OUT_OF_HOME(EpgDmaMode.Default),
        OUT_OF_MARKET(EpgDmaMode.LocalLineUp),
        IN_MARKET(EpgDmaMode.HomeLineUp);

        public final EpgDmaMode mode;

        EpgDmaSwitch(EpgDmaMode mode) {
            this.mode = mode;
        }
    }

    /** Each change of line-up as a market switch (the phone player stops what the new market can't play). */
    public final rx.subjects.PublishSubject<EpgDmaSwitch> dmaSwitches = rx.subjects.PublishSubject.create();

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

    public void switchMode(EpgDmaMode mode) {
        EpgDmaMode previous;
        synchronized (this) {
            previous = this.mode;
            this.mode = mode;
        }
        if (previous != mode) {
            // Example: Default to LocalLineUp emits OUT_OF_MARKET, and HomeLineUp to Default emits
            // OOM_TO_IM. Switching to the mode already set emits nothing.
            dmaSwitches.onNext(mode == EpgDmaMode.LocalLineUp ? EpgDmaSwitch.OUT_OF_MARKET
                    : mode == EpgDmaMode.HomeLineUp ? EpgDmaSwitch.IN_MARKET : EpgDmaSwitch.OOM_TO_IM);
        }
    }

    /** Forgets the local line-up read for the local mode, so the next use reads the location again. */
    public synchronized void release() {
        // The mode is left as it is, so in the local mode the next getLineupIds reads the location
        // again.
        localLineupIds = null;
    }

    /**
     * The line-up ids of the current mode: the regions of the device's location for the local
     * line-up, else the user's regions (the profile's region and the config's default regions).
     */
    /** Whether the device's market (local line-up) differs from the user's home one. */
    public synchronized boolean isDmaEnabled() {
        List<String> local = StringUtils.split(profileManager.getDynamicSortedUserRegion());
        // An empty device list gives false whatever the user's regions are. List.equals compares
        // in order, so the same regions in another order count as different.
        return !local.isEmpty() && !local.equals(StringUtils.split(profileManager.getUserRegions()));
    }

    public synchronized List<String> getLineupIds() {
        if (mode == EpgDmaMode.LocalLineUp) {
            if (localLineupIds == null) {
                // Read once per release; later calls reuse it even if the device's location has
                // changed.
                localLineupIds = StringUtils.split(profileManager.getDynamicSortedUserRegion());
            }
            // Returns a copy, so callers can't change the cached list.
            return new ArrayList<>(localLineupIds);
        }
        // Not cached: each call reads the user's regions again.
        return StringUtils.split(profileManager.getUserRegions());
    }
}
