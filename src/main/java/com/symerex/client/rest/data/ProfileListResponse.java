/*
 * Pairs the profiles with the slot counts; both fields start non-null, so an unset profile_stat
 * reads zeros rather than null.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/** The backend's answer to the profile list call: the profiles and the slot counts. */
public class ProfileListResponse {

    /** Registered, maximum and remaining profile slots of the account. */
    public static class ProfileStat {
        public int registered;
        public int max;
        public int remaining;
    }

    public List<Profile> profiles = new ArrayList<>();
    public ProfileStat profile_stat = new ProfileStat();
}
