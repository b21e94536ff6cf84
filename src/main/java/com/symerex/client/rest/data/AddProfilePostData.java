/*
 * Carries the partner id, nickname and avatar URL of a new profile, each field named as its JSON
 * key.
 */
package com.symerex.client.rest.data;

/** Body of the add-profile call. */
public class AddProfilePostData {
    public String partner_profile_id;
    public String user_nick_name;
    public String avatar_url;
}
