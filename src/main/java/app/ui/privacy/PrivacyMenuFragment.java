/*
 * Shows the two privacy choices with their current status and rebinds both rows on every resume,
 * so a choice changed on the agreement screen appears once the user comes back. A row is hidden
 * when its consent says the section is not offered, and a click pushes the matching
 * PrivacyAgreementFragment.
 */
package app.ui.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;

import app.client.shared.core.common.consent.AdsConsent;
import app.client.shared.core.common.consent.PrivacyConsent;
import app.client.shared.core.common.consent.ViewershipConsent;
import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.BaseTvFragment;
import app.util.dictionary.ClientDictionary;

/**
 * TV privacy settings: viewership data sharing and personalized ads (each shown when offered) with
 * the current choice; a row opens its allow/decline agreement.
 */
public class PrivacyMenuFragment extends BaseTvFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        keyEventsEnabled = false;
        return inflater.inflate(R.layout.privacy_menu_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // New consent objects on each resume, so the status shown is read afresh.
        bind(R.id.viewership_data_sharing_section, R.id.viewership_sharing_status, new ViewershipConsent(), PrivacyAgreementFragment.VIEWERSHIP);
        bind(R.id.personalized_ads_section, R.id.personalized_ads_status, new AdsConsent(), PrivacyAgreementFragment.ADS);
    }

    private void bind(int sectionId, int statusId, PrivacyConsent consent, String kind) {
        // getView is not null here, since onCreateView returned a view.
        View section = getView().findViewById(sectionId);
        TextView status = getView().findViewById(statusId);
        section.setVisibility(consent.isSectionVisible() ? View.VISIBLE : View.GONE);
        // The status text comes from the dictionary: allow or do-not-allow, by the consent's
        // isAllowed.
        status.setText(ClientDictionary.getInstance().getString(consent.isAllowed() ? R.string.allow : R.string.do_not_allow));
        section.setOnClickListener(v -> ((FragmentNavigator) uiFragmentInterface).pushFragment(PrivacyAgreementFragment.create(kind), true));
    }

    @Override
    public String getTitle() {
        return "Privacy";
    }
}
