/*
 * Implementations receive a Context and do their set-up in initialize.
 */
package app.client.connect.platform.core;

import android.content.Context;

/** Set-up that only Fire TV devices need, started once the user is signed in. */
public interface FireTvDependency {
    void initialize(Context context);
}
