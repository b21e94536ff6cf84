/*
 * Viewership-sharing consent: its preference key and feature flag share one name, and its
 * dictionary text uses that name with a _text suffix.
 */
package app.client.shared.core.common.consent;

/** The choice to share what the profile watches (viewership data) with partners. */
public class ViewershipConsent extends PrivacyConsent {
    public ViewershipConsent() {
        super("viewership_data_sharing", "viewership_data_sharing", "viewership_data_sharing_text");
    }
}
