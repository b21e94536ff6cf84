/*
 * Holds one viewer profile with the Account state it shares and its extended properties. The copy
 * constructor makes a deep copy: the Account and every ExtendedProperty are new objects, so
 * editing the copy leaves the source untouched.
 */
package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/** A viewer profile of the account as the backend sends it (profile list, current, add, update). */
public class Profile {

    /** Account state shared by the profiles of one account. */
    public static class Account {
        public String status;
        public boolean parental_control_enabled;
        public boolean pin_enabled;

        public Account() {}

        /**
         * Copies the three fields one by one; other must not be null, which the Profile copy
         * constructor checks before calling it.
         */
        public Account(Account other) {
            status = other.status;
            parental_control_enabled = other.parental_control_enabled;
            pin_enabled = other.pin_enabled;
        }
    }

    public String profile_id;
    public String account_id;
    public String partner_profile_id;
    public String user_nick_name;
    public String avatar_url;
    public String email;
    public String is_admin_profile;
    public String eula_accepted;
    public String carrier;
    public String address_postal_code;
    /**
     * Both start non-null, and the copy constructor keeps that true even when the source's are
     * null.
     */
    public Account account = new Account();
    public List<ExtendedProperty> extended_property = new ArrayList<>();

    public Profile() {}

    /** Deep copy. */
    public Profile(Profile other) {
        profile_id = other.profile_id;
        account_id = other.account_id;
        partner_profile_id = other.partner_profile_id;
        user_nick_name = other.user_nick_name;
        avatar_url = other.avatar_url;
        email = other.email;
        is_admin_profile = other.is_admin_profile;
        eula_accepted = other.eula_accepted;
        carrier = other.carrier;
        address_postal_code = other.address_postal_code;
        // A null source account becomes a fresh Account rather than null.
        account = other.account == null ? new Account() : new Account(other.account);
        extended_property = new ArrayList<>();
        // A null source list yields an empty list; each property is rebuilt, so later edits to
        // either profile's properties stay apart.
        if (other.extended_property != null) {
            for (ExtendedProperty p : other.extended_property) {
                extended_property.add(new ExtendedProperty(p.name, p.value));
            }
        }
    }
}
