/*
 * Carries the action with an optional message and url; the getters return the public fields
 * unchanged.
 */
package com.symerex.client.rest.data;

/** The backend's answer to the upgrade check: action "allow", "deny" or an upgrade with a url. */
public class UpgradeCheck {
    public String action;
    public String message;
    public String url;

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
