/*
 * A holder of predicates over stored profiles that cannot be instantiated. Each predicate is a
 * Function1, so it can be used wherever Kotlin expects a (LocalProfileData) -> Boolean.
 */
package com.symerex.client.connect.core.profile;

import kotlin.jvm.functions.Function1;

/** Rules for the locally remembered profiles. */
public final class LocalProfileDataManager {

    private LocalProfileDataManager() {}

    /** Matches the stored entries that setting {@code active} as the active profile replaces: same profile id. */
    public static final class SetActiveProfilePredicate implements Function1<LocalProfileData, Boolean> {
        private final LocalProfileData active;

        public SetActiveProfilePredicate(LocalProfileData active) {
            this.active = active;
        }

        @Override
        public Boolean invoke(LocalProfileData stored) {
            // Null entries and entries without an id never match. Ids compare ignoring case, so
            // "AB12" matches "ab12". A null active throws once an entry with an id is tested.
            return stored != null && stored.profile_id != null
                    && stored.profile_id.equalsIgnoreCase(active.profile_id);
        }
    }
}
