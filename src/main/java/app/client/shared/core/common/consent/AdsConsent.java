/*
 * Personalized-ads consent: its preference key and feature flag share one name, and its dictionary
 * text uses that name with a _text suffix.
 */
package app.client.shared.core.common.consent;

/** The choice to get ads based on what the profile watches (personalized ads). */
public class AdsConsent extends PrivacyConsent {
    public AdsConsent() {
        super("personalized_ads", "personalized_ads", "personalized_ads_text");
    }
}
