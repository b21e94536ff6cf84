/*
 * Holds constants only; the private constructor blocks instances.
 */
package app.mobile.client.core.ui.drawer;

/** Log tag of the side menu's profile and sign-out work. */
public final class ProfileTags {
    public static final String TAG = "ProfileMenu";

    private ProfileTags() {
    }
}
