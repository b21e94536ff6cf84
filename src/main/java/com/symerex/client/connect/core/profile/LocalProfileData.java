/*
 * A plain record of one remembered profile, with its fields named as they are stored; copy gives a
 * field-by-field duplicate.
 */
package com.symerex.client.connect.core.profile;

/** What the device remembers of a profile it was signed in with (kept by LocalProfileStore). */
public class LocalProfileData {
    public String profile_id;
    public String account_id;
    public String user_regions;
    public boolean is_active_profile;
    public boolean has_overlay_been_shown_on_search_screen;

    /**
     * The strings are shared, being immutable, so changing the copy's fields never touches the
     * original.
     */
    public LocalProfileData copy() {
        LocalProfileData copy = new LocalProfileData();
        copy.profile_id = profile_id;
        copy.account_id = account_id;
        copy.user_regions = user_regions;
        copy.is_active_profile = is_active_profile;
        copy.has_overlay_been_shown_on_search_screen = has_overlay_been_shown_on_search_screen;
        return copy;
    }
}
